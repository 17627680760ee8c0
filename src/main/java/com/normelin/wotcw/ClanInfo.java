/*
 * Shows one clan's profile. onCreate builds the clan page URL from the launching intent's server,
 * id and tag, and tints dividers with its color. An AsyncTask fetches the page with Jsoup,
 * rewrites the profile block into the data field, and onPostExecute shows it in a WebView and only
 * then attaches button listeners. Setting the clan as default stores it in "PREFERENCE", clears
 * stored battle alarms, re-arms a five-minute ShortTimeEntryReceiver alarm and closes the screen.
 */
package com.normelin.wotcw;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

@SuppressWarnings("deprecation")
public class ClanInfo extends ActionBarActivity{
	
	TextView propertyText, winsText, membersText, ownerText ;
	TextView mottoText, title; 
	WebView webview2;
	Button button; 
	Button noob;
	TextView statusText;
	AdView adView;
	/**
	 * data is written by the background task and read by onPostExecute; if the fetch throws
	 * IOException it keeps its initial null, which the page then shows as the text "null".
	 */
	String clan_status,members,name,motto,owner,owner_id,wins,tag,property,data=null, clanUrl, server, color, imgUrl;
	/**
	 * From the "def" extra; when true, onCreate removes the set-default button and its divider and
	 * AddButtonOnClick attaches no listener to it.
	 */
	Boolean def;
	/**
	 * Number of stored battle entries, indexed 0 to stari-1, read once at create time and used by
	 * CleanUpAlarm.
	 */
	int stari;
	boolean BattleReminder,CheckForBattles;
	String id;
	View linija;
	ProgressBar progress;
	//onCreate
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clan_info);
		button = (Button) findViewById(R.id.button1); 
		button.setBackgroundColor(Color.TRANSPARENT);
		noob = (Button) findViewById(R.id.button2); 
		noob.setBackgroundColor(Color.TRANSPARENT);
		
    	AppBrain.init(this);
    	 
    	adView = (AdView) this.findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	adView.loadAd(adRequest);
    	
		setTitle("Clan Info");
		stari = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt( "stari", 0);
		CheckForBattles = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("CheckForBattles", true);
		progress = (ProgressBar) findViewById(R.id.progress);
		// The launching intent must carry extras, or getExtras returns null and the next line
		// throws; "url" is read but overwritten below.
		Bundle bundle = getIntent().getExtras();     
		clanUrl = bundle.getString("url"); 
		name = bundle.getString("name");
		id = bundle.getString("id");
		tag = bundle.getString("tag");
		color = bundle.getString("color");
		def = bundle.getBoolean("def");
		server = bundle.getString("server");
		imgUrl = bundle.getString("imgUrl");
		// Color.parseColor throws IllegalArgumentException for an unrecognized string, so the
		// "color" extra must be a form it accepts such as "#RRGGBB".
		ChangeColor(color);
		if(def){
			setTitle("Clan Details");
			View linija = findViewById(R.id.view1);
			LinearLayout parent1 = (LinearLayout)button.getParent();
			LinearLayout parent = (LinearLayout)linija.getParent();
			parent1.removeView(button);		
			parent.removeView(linija);
		}
		
		clanUrl = "http://worldoftanks."+server+"/community/clans/"+id+"-"+tag+"/";
		
		System.out.println("Clan URL : "+clanUrl);
		System.out.println("Image URL : "+imgUrl);
		
		// Network and parsing run in doInBackground; onPostExecute runs on the UI thread
		// afterwards, so every view change happens there.
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
			
				protected Void doInBackground(Void... params) {  
					try {
						
						Document doc= Jsoup.connect(clanUrl).execute().parse();
				        
		        		// Only the b-clan-profile block is kept, and the clans_info_content and
		        		// b-ondate elements are removed from it before it is serialized.
		        		Elements masthead = doc.select("div.b-clan-profile");
		        		Elements changedStatus_span = masthead.select("div#clans_info_content");
		        		changedStatus_span.remove();
		        		Elements changedStatus2_span = masthead.select("span.b-ondate");
		        		changedStatus2_span.remove();
		        		
		        		// Elements.attr gives the first matching element's value, or an empty
		        		// string when none has it; an empty string fails the pattern below and
		        		// leaves date null.
		        		String vreme = masthead.select("span.js-date-format").attr("data-timestamp");
	        			// Seconds such as "1400000000.0", ×1000 for Date's milliseconds. A page
	        			// without a numeric date keeps its "---".
	        			Date date = vreme.matches("\\d+(\\.\\d*)?") ? new Date((long) (Double.parseDouble(vreme) * 1000)) : null;
				        
	        			System.out.println("VREME >>>>>>>>> "+vreme);
	        			
				        data = masthead.toString();
				        
				        // Both replacements need the exact markup, trailing space included; if the
				        // page differs, data passes through unchanged.
				        data = data.replace("<div class=\"b-clan-victory-points_ico\"></div> ", "<div><img src=\"http://worldoftanks."+server+"/static/3.16.0.2/common/css/scss/content/victory-points/img/victory-points.png\"/></div>");
				        data = data.replace("<form method=\"POST\" onsubmit=\"return false;\"> ", "<img src=\"http://worldoftanks."+server+"/static/3.16.0.2/common/css/scss/content/clan/img/faces.png\"/>");
				        // Every "---" becomes Date.toString, in the device's default time zone.
				        if (date != null) data = data.replace("---", date.toString());
				        // Sanitizing runs after the rewrites, so the inserted img tags must
				        // survive the relaxed whitelist, which keeps img with an http src.
				        data = Jsoup.clean(data, Whitelist.relaxed());
				        
				        
					} catch (IOException e) {
						// The trace is printed and data stays null; onPostExecute still runs.
						e.printStackTrace();
					} 
					
					return null;
				}
				  
				protected void onPostExecute(Void result) {  

					super.onPostExecute(result);
					progress.setVisibility(View.INVISIBLE);
	
					// Listeners are attached only here, so both buttons do nothing until the fetch
					// has finished.
					AddButtonOnClick();
					
		        	// webview2 stays null until this point, which is why onBackPressed checks it.
		        	webview2=(WebView)findViewById(R.id.WebView2);
		        	webview2.setWebViewClient(new WebViewClient());
		        	webview2.getSettings().setJavaScriptEnabled(true);
		        	webview2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		        	webview2.setBackgroundColor(Color.TRANSPARENT);
		        	
		        	String html = "<html><body><font color=#FFFFFF>"+data+"</font></body></html>";
		        	
		        	webview2.loadData(html, "text/html; charset=UTF-8", null);
		        	
		        	System.out.println("DATA>>>>>>>>> "+data);
				}  
			};  
			mTask.execute(); 
				
	}
	
	
	//Change Background Color
	private void ChangeColor(String color2) {
		// Tints the three divider views using the color field, which at the only call holds the
		// same value as color2.
		View linija = findViewById(R.id.view1);
		linija.setBackgroundColor(Color.parseColor(color));
		View linija1 =  findViewById(R.id.view2);
		linija1.setBackgroundColor(Color.parseColor(color));
		View linija2 =  findViewById(R.id.view3);
		linija2.setBackgroundColor(Color.parseColor(color));
	}

	//Click handlers for the noobmeter and default clan buttons
	public void AddButtonOnClick() {
		
		// The server maps to a noobmeter region: eu, ru and kr keep their code, com becomes na and
		// asia becomes sea; any other value starts nothing.
		noob.setOnClickListener(new OnClickListener() {
           	@Override
			public void onClick(View arg0) {
           		Intent intent = new Intent(getBaseContext(), MyWebView.class);
           		intent.putExtra("title",tag+" - on noobmeter.com");
        		if(server.equals("eu")){
        			intent.putExtra("url", "http://www.noobmeter.com/clan/eu/"+tag);
        			startActivity(intent);
        		}
        		if(server.equals("ru")){
        			intent.putExtra("url", "http://www.noobmeter.com/clan/ru/"+tag);
        			startActivity(intent);
        		}
        		if(server.equals("com")){
        			intent.putExtra("url", "http://www.noobmeter.com/clan/na/"+tag);
        			startActivity(intent);
        		}
        		if(server.equals("kr")){
        			intent.putExtra("url", "http://www.noobmeter.com/clan/kr/"+tag);
        			startActivity(intent);
        		}
        		if(server.equals("asia")){
        			intent.putExtra("url", "http://www.noobmeter.com/clan/sea/"+tag);
        			startActivity(intent);
        		}
				}
           });
		
		
		if(!def){ 
			button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {
	          @Override
	          public void onClick(View arg0) {
	          	// Each key is committed on its own editor; StopAndStart runs only after all six
	          	// are stored, then the screen closes.
	          	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("Name", name).commit();
	        	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("Tag", tag).commit();
	        	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("Color", color).commit();
	        	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("Id", id).commit();
	        	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("Server", server).commit();
	        	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("Img", imgUrl).commit();
	        	StopAndStart();
	        	Toast.makeText(getApplicationContext(), "Default Clan Set", Toast.LENGTH_LONG).show();
	          	finish();
	          	}
	          });
		}
	}

	//stop and Start all Alarms after changing default Clan
	protected void StopAndStart() {
		
	        // cancel matches by receiver and request code 0, the same as the repeating alarm set
	        // below, so a previous one is removed first.
	        Intent intent = new Intent(getBaseContext(), ShortTimeEntryReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), 0, intent, 0);							
	 		AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
	 		alarmManager.cancel(sender);
	 		sender.cancel();
	 		
	 		System.out.println("Stariiiiii>>   "+stari);
	 		
	 		// CleanUpAlarm loops stari times, so with 0 there is nothing to clear.
	 		if(stari != 0){
	 			CleanUpAlarm();
	 		}
	 		
			AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	         Intent intent1 = new Intent(this, ShortTimeEntryReceiver.class);
	         PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
	         // First fire is immediate, then every 1000*60*5 = 300000 ms; RTC_WAKEUP wakes the
	         // device for each.
	         alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000*60*5, pendingIntent); // Millisec * Second * Minute

			// Both reminder switches are forced back on, whatever was stored before.
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("CheckForBattles", true).commit();
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("BattleReminder", true).commit();
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("AlarmSet", true).commit();
	}

	//Clean up all battle alarms on clan change
		protected void CleanUpAlarm() {
			
			int i;
			int id;
			for(i=0;i<stari;i++){
				// The request code is the stored time with colons stripped, e.g. "18:15" gives
				// 1815; a missing key yields "" and parseInt throws NumberFormatException.
				id = Integer.parseInt(getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("BattleTimeSimplified"+i, "").replaceAll(":", ""));
				
		        Intent intent2 = new Intent(getBaseContext(), BattleReminderReciever.class);
				// The cancel matches only an alarm registered with this same request code and
				// receiver.
				PendingIntent sender2 = PendingIntent.getBroadcast(getBaseContext(), id, intent2, 0);							
		 		AlarmManager alarmManager2 = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
		 		alarmManager2.cancel(sender2);
		 		sender2.cancel();
				
		 		// putString with null removes the key.
		 		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("ProvinceName"+i, null).commit();
		 		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("BattleTimeSimplified"+i, null).commit();
		 		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("BattleTime"+i, null).commit();
			}
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt( "stari", 0).commit();
		}
	
	
	//Action back button
	@Override
	public void onBackPressed() {
		// webview2 is only set once the clan page has loaded
		if (webview2 != null && webview2.copyBackForwardList().getCurrentIndex() > 0) {
			webview2.goBack();
	    }
		else{
			
			// Leaving starts Interstitial, then pauses and destroys the banner and nulls adView
			// before finishing.
			Intent intent = new Intent(getBaseContext(), Interstitial.class);
        	startActivity(intent);
        	
        	adView.pause();
        	adView.destroy();
        	adView=null;
        	
			finish();
			}

	}	

	@Override
	protected void onDestroy() {
		// Released here unless Back already did.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
