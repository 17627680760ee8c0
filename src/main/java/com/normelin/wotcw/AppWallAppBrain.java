/*
 * Counts starts of a screen that closes itself at once, in the private "PREFERENCE" store, and
 * shows an AppBrain interstitial when the count reaches 5, then resets it to 0.
 */
package com.normelin.wotcw;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.appbrain.AppBrain;

public class AppWallAppBrain extends ActionBarActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 System.out.println("Starting AppBrain");
		 AppBrain.init(this);
		 int appBrainNumber = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt( "appBrainNumber", 0);
		 
		 // finish() does not return, so a count of 0 is stored as 1 and then as 2 in the else
		 // branch; the ad shows on every fifth start.
		 if(appBrainNumber == 0){
			 appBrainNumber += 1;
			 getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("appBrainNumber", appBrainNumber).commit();
			 finish();
		 }
		 
		 if(appBrainNumber == 5){
			 AppBrain.getAds().showInterstitial(this);
			 appBrainNumber = 0;
			 getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("appBrainNumber", appBrainNumber).commit();
			 finish();
		 }else{
			 if(appBrainNumber != 0){
				 appBrainNumber +=1;
				 getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("appBrainNumber", appBrainNumber).commit();
				 System.out.println("Number is >>>>>>>>>>>" );
			 }
			 finish();
			 
		 }
	}

	
}
