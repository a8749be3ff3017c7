// Stand-in for Google's mobile ads SDK, which is not rebuilt here.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
