/*
 * Lets the user toggle background battle checks and battle reminders, stored as booleans in the
 * PREFERENCE shared preferences, and open GetServer to pick a default clan. Turning checks on
 * schedules a five-minute repeating broadcast to ShortTimeEntryReceiver. Turning them off cancels
 * that broadcast, cancels each stored reminder alarm and clears the stored reminder entries. The
 * field stari, loaded once in onCreate, is the number of stored entries, indexed 0 to stari-1,
 * that StopNotification and CleanUpAlarm walk.
 */
package com.normelin.wotcw;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class Settings extends ActionBarActivity
{

	TextView txt1, txt2;
	ToggleButton newBattles, reminder;
	String tag;
	ImageButton imgButton;
	/**
	 * Count of stored reminder entries, whose keys end in an index from 0 to stari-1.
	 */
	int stari;
	boolean CheckForBattles, BattleReminder, AlarmSet;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		setTitle("Settings");
		
		txt1 = (TextView)findViewById(R.id.textView5);
		txt2 = (TextView)findViewById(R.id.textView6);
		
		tag = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Tag","");
		txt2.setText("Current Default Clan: " + tag);
		stari = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("stari", 0);
		// Both flags default to true when never stored, so a first run shows both toggles on.
		CheckForBattles = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("CheckForBattles", true);
		BattleReminder = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("BattleReminder", true);
		
		newBattles = (ToggleButton)findViewById(R.id.toggleButton1);
		reminder = (ToggleButton)findViewById(R.id.toggleButton2);
		imgButton = (ImageButton)findViewById(R.id.imageButton1);
		imgButton.setBackgroundColor(Color.TRANSPARENT);
		
		if(CheckForBattles)
		{
			newBattles.setChecked(true);
		}
		else
		{
			newBattles.setChecked(false);
			// Reminders depend on battle checks, so the reminder toggle is disabled while checks
			// are off.
			reminder.setEnabled(false);
		}
		
		if(BattleReminder)
		{
			reminder.setChecked(true);
		}
		else
		{
			reminder.setChecked(false);
		}
		
	    newBattles.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
            {
				// Read on each click so StartAlarm is skipped when a repeating alarm is already
				// recorded as set.
				AlarmSet = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("AlarmSet", false);
				if(newBattles.isChecked())
				{
					getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("CheckForBattles", true).commit();
					// Turning checks on also turns reminders on, both in preferences and on the
					// reminder toggle below.
					getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("BattleReminder", true).commit();
					if(!AlarmSet)
					{
						System.out.println("Starting Alarm >>>>>>>>>>>");
						StartAlarm();
					}
					reminder.setChecked(true);
					reminder.setEnabled(true);
					newBattles.setChecked(true);
				}
				else
				{
					getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("CheckForBattles", false).commit();
					getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("BattleReminder", false).commit();
					System.out.println("Stoping Alarm >>>>>>>>>>>");
					// StopAlarm runs before CleanUpAlarm because its StopNotification call reads
					// the BattleTimeSimplified keys that CleanUpAlarm then clears.
					StopAlarm();
					CleanUpAlarm();
					reminder.setChecked(false);
					reminder.setEnabled(false);
				}
            } 
		});
	    
	    reminder.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
            {
				if(reminder.isChecked())
				{
					getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("BattleReminder", true).commit();
				}
				else
				{
					getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("BattleReminder", false).commit();
					// Cancels the scheduled reminder alarms but leaves the repeating check alarm
					// running.
					StopNotification();
				}
            } 
		});
	    
		imgButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
            {
				// The image and both text views all open GetServer and close this screen.
				Intent intent = new Intent(getBaseContext(), GetServer.class);
				startActivity(intent);
				finish();
            }
           });
		
		txt1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
            {
				Intent intent = new Intent(getBaseContext(), GetServer.class);
				startActivity(intent); 
				finish();
            }
           });
		
		txt2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
            {
				Intent intent = new Intent(getBaseContext(), GetServer.class);
				startActivity(intent);   
				finish();
            }
           });
	}
	
	/**
	 * Putting a null string through SharedPreferences.Editor removes that key, so this deletes the
	 * three keys stored for each entry.
	 */
	protected void CleanUpAlarm()
	{
		for(int i=0; i<stari; i++)
		{
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("ProvinceName" + i, null).commit();
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("BattleTimeSimplified" + i, null).commit();
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("BattleTime" + i, null).commit();
		}
		// The keys are gone, so a later pass on this screen must not read them.
		stari = 0;
	}

	private void StartAlarm()
	{		
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, ShortTimeEntryReceiver.class);
		// Request code 0 and the ShortTimeEntryReceiver target identify this alarm; StopAlarm
		// rebuilds the same pair to cancel it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The first broadcast fires right away, then every 1000 * 60 * 5 = 300000 ms, waking the
		// device if needed.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(),
				1000 * 60 * 5,
				pendingIntent);
		
		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("AlarmSet", true).commit();
	}
	
	private void StopAlarm()
	{
		// Stop Alarms
		Intent intent = new Intent(getBaseContext(), ShortTimeEntryReceiver.class);
		// PendingIntent matching ignores extras and flags, so this matches the broadcast
		// StartAlarm scheduled and lets cancel remove that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), 0, intent, 0);
		AlarmManager alarmManager= (AlarmManager) getBaseContext().getSystemService(ALARM_SERVICE);
		alarmManager.cancel(sender);
		sender.cancel();
		
		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("AlarmSet", false).commit();
		// Turning checks off also cancels any pending reminders.
		StopNotification();
		
	}

	private void StopNotification()
	{
		// Stop Notifications
		if(stari !=0)
		{
			for(int x=0; x<stari; x++)
			{
				// The request code comes from the stored time with its colons removed, so "18:30"
				// gives 1830.
				String time = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("BattleTimeSimplified" + x, "");
				time = time.replaceAll(":", "");
				int code = Integer.parseInt(time);
				
				Intent intent2 = new Intent(getBaseContext(), BattleReminderReciever.class);
				// Rebuilt with that request code and the BattleReminderReciever target, so the
				// alarm cancelled is the one registered under the same pair.
				PendingIntent sender2 = PendingIntent.getBroadcast(getBaseContext(), code, intent2, 0);
				AlarmManager alarmManager2= (AlarmManager) getBaseContext().getSystemService(ALARM_SERVICE);
				alarmManager2.cancel(sender2);
				sender2.cancel();
			}
		}
		
		// Only the stored count is reset here; CleanUpAlarm resets the field once the keys are gone.
		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("stari", 0).commit();
	}
}
