/*
 * Checks on each start command whether the AlarmSet flag in PREFERENCE is true; if so, it
 * registers a repeating wake-up alarm that broadcasts to ShortTimeEntryReceiver, then stops
 * itself.
 */
package com.normelin.wotcw;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class StartAfterBoot extends Service {
	boolean AlarmSet;

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("Service Started==");

		SharedPreferences prf1= getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		// Defaults to false, so nothing is scheduled until the flag has been stored as true; the
		// commit below writes back the same true value.
		AlarmSet = prf1.getBoolean("AlarmSet", false);

			if(AlarmSet){
			try {
				AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				Intent alarmIntent = new Intent(StartAfterBoot.this,ShortTimeEntryReceiver.class);
				// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
				// start, so setRepeating replaces any earlier alarm for this receiver instead of
				// adding another.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						StartAfterBoot.this,0,alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);

				//Start alarm from now() and repeat it every 5 min
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, 
						System.currentTimeMillis(), 300000, pendingIntent);

				//set AlarmSet to "TRUE" in "PREFERENCE"
				getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("AlarmSet", true).commit();

				System.out.println("Starting WOT Alarm>>>>>>>>>>>");
			}	catch (Exception e) {	e.printStackTrace();	}	
			}
		// With START_NOT_STICKY the system does not recreate the stopped service, while the alarm
		// stays registered with AlarmManager.
		stopSelf();
		return START_NOT_STICKY;
	}

}
