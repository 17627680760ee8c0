/*
 * Stand-in for the AppBrain ad SDK, which is not available to this build. It keeps the calls the
 * app makes and never shows an ad.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {

	private static final Ads ADS = new Ads();

	public static void init(Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}

	/** The ad calls the app uses. There is no ad service here, so no interstitial is shown. */
	public static class Ads {

		public boolean showInterstitial(Context context) {
			return false;
		}
	}
}
