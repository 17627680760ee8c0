/*
 * Counts its own launches in the shared "PREFERENCE" store under "number". When the stored count
 * reaches 10, the next launch shows a full-screen interstitial ad and resets the count to 0. Every
 * other launch increments the count and closes at once with no UI. Tracing from 0, the first ad
 * appears on the eleventh launch and then on every eleventh launch after that.
 */
package com.normelin.wotcw;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Interstitial extends Activity {

	private InterstitialAd interstitialAd;
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings1 = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
		int num = settings1.getInt("number", 0);

		// For example, a stored 9 is raised to 10 and the activity closes; the following launch
		// sees 10 and shows the ad.
		if (num == 10) {

			ShowIntersitial();
			SharedPreferences settings = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
			settings.edit().putInt("number", 0).commit();
		} else {
			num++;
			System.out.println("ADD NUMBERRR >>>>>>>>>>> " + num);
			SharedPreferences settings = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
			settings.edit().putInt("number", num).commit();
			// The count is committed before finishing, so it survives the quick close.
			finish();
		}
	}
 
	private void ShowIntersitial() {

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.interstitial);
		
		// AppBrain init
        AppBrain.init(this);
        
        // Create the interstitial.
		String id = getResources().getString(R.string.interstitial_unit_id);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(id);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		// Set the Listener
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				interstitialAd.show();
				finish();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				
				// Closing on failure keeps the user from being left on an empty screen.
				finish();
			}
		});
	}
}
