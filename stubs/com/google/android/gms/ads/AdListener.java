/*
 * Stand-in for the Google Mobile Ads listener, which is not available to this build.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
