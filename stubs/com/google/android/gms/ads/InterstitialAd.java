// Stand-in for Google's mobile ads SDK, which is not rebuilt here. A loaded ad is ready to show;
// show() uses it up, and the ad is closed on the main thread at once, as by a user.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public class InterstitialAd {
	private final Handler handler;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});
	}
}
