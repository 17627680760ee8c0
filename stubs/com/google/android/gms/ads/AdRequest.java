/*
 * Stand-in for the Google Mobile Ads request, which is not available to this build. It carries
 * nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
