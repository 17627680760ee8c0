/*
 * Fetches a clan's scheduled battles from the World of Tanks web API in the background, compares
 * them with the battles stored by the previous run in the "PREFERENCE" shared preferences, and
 * posts a notification, and optionally a reminder alarm, for each battle it does not find there.
 * Each start command resets battleCount, reads the clan id and server suffix, builds the request
 * URL and passes it to GetData. Its AsyncTask fills three parallel lists off the main thread, then
 * onPostExecute calls ExtractData, which notifies, rewrites the stored list and stops the service.
 * Index i in all three lists describes the same battle.
 */
package com.normelin.wotcw;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WotService extends Service {
	String tag;
	String url;
	String server;
	String id;
	ArrayList<String> ProvincesNames;
	ArrayList<String> BattleTimesSimplified;
	ArrayList<String> BattleTimes;
	boolean BattleReminder;
	JSONObject jObj;
	JSONObject jData;	
	/**
	 * Number of battles added to the lists; ExtractData loops up to this value rather than the
	 * list sizes, so it must be reset before each fetch, as StartAction does.
	 */
	int battleCount = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {		
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)	{
		System.out.println("Service Started==");   	  		  		
		StartAction();				
		// With START_NOT_STICKY the system does not recreate the service after killing it, so each
		// check needs a fresh start command.
		return START_NOT_STICKY;
	}

	private void StartAction() {		
		battleCount = 0;
		BattleReminder = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("BattleReminder", true);		
		id = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Id", "");
		server = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Server", "");			
		// The server value is appended directly after "api.worldoftanks.", so it must hold the
		// domain suffix; id and server default to empty strings when nothing is stored.
		url = "http://api.worldoftanks." + server + "/wot/clan/battles/?application_id=demo&clan_id=" + id;	
		GetData(url);
	}
	
	public void GetData(final String fullUrl)	{		
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
				       URL url = new URL(fullUrl);
				       HttpURLConnection con = (HttpURLConnection) url.openConnection();
				       con.setRequestMethod("GET");

				       BufferedReader in = new BufferedReader(
				               new InputStreamReader(con.getInputStream()));
				       String inputLine;
				       StringBuffer response = new StringBuffer();
				       while ((inputLine = in.readLine()) != null) {
				       	response.append(inputLine);				       	
				       }
				       in.close();			
							try {
								jObj = new JSONObject(response.toString());		
								jData	= jObj.getJSONObject("data");												    							    
								// The battle array sits under "data", keyed by the clan id; a
								// missing key throws JSONException, which is handled below.
								JSONArray contacts = jData.getJSONArray(id);								
								if(contacts.length() == 0) {
									stopSelf();	
								}
								ProvincesNames = new ArrayList<String>();
								BattleTimesSimplified = new ArrayList<String>();
								BattleTimes = new ArrayList<String>();
								for(int i = 0; i < contacts.length(); i++){
									JSONObject c = contacts.getJSONObject(i);			
									// Flattens the province array by stripping brackets and quotes
									// from its JSON text, so ["a","b"] becomes a,b; this local id
									// hides the clan id field inside the loop.
									String id = c.getJSONArray("provinces").toString().replace("[", "").replace("]", "").replace("\"", "");
									String battleTime = c.getString("time");									
									// Entries whose time is "0" are left out, so only timed
									// battles reach the lists and battleCount.
									if(!battleTime.equals("0")){
										ProvincesNames.add(id);
										BattleTimesSimplified.add(GetTime(battleTime));
										BattleTimes.add(battleTime);
										battleCount ++;
									}
								}							
							} catch (JSONException e) {
								// A null list is the failure signal that onPostExecute checks
								// before calling ExtractData.
								ProvincesNames = null;
								e.printStackTrace();
							}		
				   } catch (IOException e) {				
					ProvincesNames = null;
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);																
				try {
					// This runs on the main thread after the fetch. A failed fetch or parse keeps
					// the stored battles, so the next run does not notify them again.
					if (ProvincesNames == null) {
						stopSelf();
						return;
					}
					ExtractData();
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}			
		};
		mTask.execute();			
	}
	
	/**
	 * Converts Unix seconds to a device-local hour and minute; hours are not padded and minutes
	 * are, so 9:05 or 14:30.
	 */
	protected String GetTime(String battleTime) {
		String time = "";
		long timestamp = Long.parseLong(battleTime);	
		Date date = new Date(timestamp*1000);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);		
		int minutes = calendar.get(Calendar.MINUTE);
		if(minutes < 10)
			time = hours + ":0" + minutes;
		else
		    time = hours + ":" + minutes;
		return time;
	}

	/**
	 * Notifies each fetched battle that has no match among the stored battles, then replaces the
	 * stored set with the fetched one and stops the service.
	 */
	public void ExtractData() {
		Boolean postoi = false;
		int stari = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("stari", 0);		
		for(int i = 0; i < battleCount; i++){			
			postoi = false;
			String name = ProvincesNames.get(i);
			String battleTimeSimplified = BattleTimesSimplified.get(i);
			String battleTime = BattleTimes.get(i);
			// stari is the count saved by the last run; a battle counts as known when both its
			// province text and its H:MM time equal a stored pair, so the date is not part of the
			// comparison.
			if(stari > 0) {
				for(int b = 0; b < stari; b++) {
					String Names = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("ProvinceName" + b, "");
					String TimesSimplified = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("BattleTimeSimplified"+ b, "");
					if(name.equals(Names) && battleTimeSimplified.equals(TimesSimplified)){
						postoi = true;
					}
				}	
				if (!postoi){			
					AddItem(i,name, battleTime, battleTimeSimplified);
					postoi = false;												
				}														
			} else {
				AddItem(i,name, battleTime, battleTimeSimplified);
				postoi = false;
			}			
		}
		// Putting null removes a key in SharedPreferences, so old slots beyond the new battleCount
		// do not remain after the rewrite below.
		if(stari > 0){
		    for (int i = 0; i < stari; i++) {
			    getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("ProvinceName"+i, null).commit();
			 	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("BattleTimeSimplified"+i, null).commit();
			 	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("BattleTime"+i, null).commit();
			}
		}
		for(int i = 0; i < battleCount; i++){
			String name = ProvincesNames.get(i);
			String battleTimeSimplified = BattleTimesSimplified.get(i);
			String battleTime = BattleTimes.get(i);
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("ProvinceName"+i, name).commit();
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("BattleTime"+i, battleTime).commit();
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("BattleTimeSimplified"+i, battleTimeSimplified).commit();
		}	
		// Saving battleCount as stari lets the next run read exactly the slots written here.
		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("stari", battleCount).commit();	
		stopSelf();		
	}
	
	/**
	 * Builds the Calendar for the battle's start from Unix seconds, posts the notification for
	 * list index ID, then hands the Calendar to the reminder step.
	 */
	private void AddItem(int ID, String name, String battleTime, String battleTimeSimplified) {
		long timestamp = Long.parseLong(battleTime);	
		Date date = new Date(timestamp*1000);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		SendNotification(name, battleTimeSimplified, ID);
		Battlereminder(calendar, battleTimeSimplified);
	}
	
	/**
	 * Runs only when the BattleReminder preference, which defaults to true, is set.
	 */
	private void Battlereminder(Calendar calendar, String battleTimeSimplified) {		
		if(BattleReminder) {
			// The request code comes from the H:MM digits, so "14:05" gives 1405; with
			// FLAG_UPDATE_CURRENT, battles at the same clock time share one PendingIntent and one
			// alarm slot.
			int id = Integer.parseInt(battleTimeSimplified.replaceAll(":", ""));
			AlarmManager alarmMgr2 = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent intent = new Intent(WotService.this, BattleReminderReciever.class);					
			PendingIntent pendingIntent = PendingIntent.getBroadcast
				(WotService.this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);					
			// fire 20 minutes before the battle starts
			alarmMgr2.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() - 1200000, pendingIntent);
		}
	}
	
	private void SendNotification(String name, String time, int ID) {		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle("World of Tanks CW") .setContentText("New Battle Scheduled in " + time)
	    .setAutoCancel(true)
	    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);		 
		// The notification id is derived from the list index, so each battle in a run gets its own
		// notification, and the same index on a later run replaces it.
		int NOTIFICATION_ID = ID + 1234;				
		Intent targetIntent = new Intent(this, MainActivity.class);
		// Every notification opens MainActivity through a PendingIntent with request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	@Override
	public void onDestroy()	{				
		System.out.println("Service Stoped==");    	             
	     super.onDestroy();
	}
	
}
