// Stand-in for Google's mobile ads SDK, which is not rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
