/*
 * Shows one player's rating statistics. onCreate reads the clan and player values from the
 * launching intent and draws the clan emblem, the colored bar and a [tag] clan-name title. It then
 * calls GetData with the player's account_ratings URL. The background step fetches the JSON and
 * copies the values and ranks of the first user_rating entry into fields. onPostExecute then calls
 * AddItem, which writes them into one formatted text view. Back opens Interstitial and closes this
 * screen.
 */
package com.normelin.wotcw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayerInfo extends ActionBarActivity {
	/**
	 * Values and ranks from the first user_rating entry, kept as text. Each stays null until a
	 * successful fetch, and string concatenation in AddItem then shows it as "null".
	 */
	String battles_count;
	String battles_count_rank;
	String hits_ratio;
	String hits_ratio_rank;
	String frags_count;
	String frags_count_rank;
	String wins_ratio;
	String wins_ratio_rank;
	String damage_dealt;
	String damage_dealt_rank;
	String xp_max;
	String xp_max_rank;
	String xp_avg;
	String xp_avg_rank;
	JSONObject jObj = null;
	JSONObject jData = null;
	TextView title;
	String clanName;
	String name;
	String id;
	String url;
	String tag;
	String color;
	TextView text;
	WebView webview;
	String imgUrl;
	int count = 0;
	String server;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.players_info);
		AppBrain.init(this);
		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest); 
	    Bundle bundle = getIntent().getExtras();
		SharedPreferences sharedPref = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		// 0 when the preference was never saved; the value sets both sides of the emblem view.
		final int imgSize = sharedPref.getInt("ImageSize", 0);
		clanName = bundle.getString("clanName");
		name = bundle.getString("name");
		id = bundle.getString("id");
		tag = bundle.getString("tag");
		color = bundle.getString("color");
		server = bundle.getString("server");
		imgUrl = bundle.getString("imgUrl");
		url = "http://worldoftanks." + server + "/community/accounts/" + id + "-/account_ratings/?timerange=all&group=all";
		setTitle("Statistics for " + name);
		View view1 = this.findViewById(R.id.view1);
		// parseColor throws unless the "color" extra is a string such as "#RRGGBB".
		view1.setBackgroundColor(Color.parseColor(color));
		webview = (WebView) this.findViewById(R.id.webView1);
	    webview.setWebViewClient(new WebViewClient()); 
	    webview.getSettings().setJavaScriptEnabled(true);
	    // Reuses the layout's params and sets both sides to imgSize, so the emblem view is square.
	    ViewGroup.LayoutParams  lp = webview.getLayoutParams();
	    lp.width = imgSize;
	    lp.height = imgSize;
	    webview.setLayoutParams(lp);
	    webview.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html><body><img src=\"" + TextUtils.htmlEncode(imgUrl == null ? "" : imgUrl) + "\" style=\"width: 100%\"></body></html>";
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		title = (TextView) this.findViewById(R.id.title);
        String text = "<font color=" + color + ">[</font> <font color=#FFFFFF>" + tag + "</font><font color=" + color + ">] </font><font color=#FFFF00>" + clanName + "</font><br />";	        
		title.setText(Html.fromHtml(text));
		 // The stats text view keeps its layout content until the background request finishes.
		 GetData(url);
		}
	public void GetData(final String fullUrl){
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

		@Override
        protected Void doInBackground(Void... params) {
			
			try {
				URL obj = new URL(fullUrl);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
 
				con.setRequestMethod("GET");
 
				// Sends the headers a browser's XMLHttpRequest for JSON would send, with Host set
				// to the same host name the URL uses.
				con.setRequestProperty("Host", "worldoftanks." + server);
				con.setRequestProperty("Connection", "keep-alive");
				con.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
				con.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36");
 
				// getResponseCode sends the request. An error status (4xx or 5xx) makes
				// getInputStream throw an IOException, which is printed, and the stat fields stay
				// unset.
				int responseCode = con.getResponseCode();
				System.out.println("\nSending 'GET' request to URL : " + url);
				System.out.println("Response Code : " + responseCode);
 
				BufferedReader in = new BufferedReader(
				        new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
 
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				System.out.println("DATA >>>>>>>>> " + response);
 
				try {
					count = 0;
					jObj = new JSONObject(response.toString());
					// A missing user_rating array, or an empty one, throws a JSONException at this
					// call or the next. The exception is printed and the stat fields stay unset.
					JSONArray contacts = jObj.getJSONArray("user_rating");
					System.out.println("CONTACTS >>>>>>>>> " + contacts);
						JSONObject c = contacts.getJSONObject(0);
						// Fields are read in order, so if one key is missing, that field and every
						// field after it stay unset.
						battles_count = c.getString("battles_count");
						battles_count_rank = c.getString("battles_count_rank");
						damage_dealt = c.getString("damage_dealt");
						damage_dealt_rank = c.getString("damage_dealt_rank");
						frags_count = c.getString("frags_count");
						frags_count_rank = c.getString("frags_count_rank");
						hits_ratio = c.getString("hits_ratio");
						hits_ratio_rank = c.getString("hits_ratio_rank");
						wins_ratio = c.getString("wins_ratio");
						wins_ratio_rank = c.getString("wins_ratio_rank");
						xp_avg = c.getString("xp_avg");
						xp_avg_rank = c.getString("xp_avg_rank");
						xp_max = c.getString("xp_max");
						xp_max_rank = c.getString("xp_max_rank");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        } catch (IOException e) {
				e.printStackTrace();
		}
        return null;
		}

		@Override
        protected void onPostExecute(Void result) {
			super.onPostExecute(result);     
			try { 
				// Runs on the UI thread after the request, whether or not the request succeeded.
				AddItem();
			} catch (Exception e) {
				e.printStackTrace();
			}       
		}                               
		};             
		mTask.execute();
	}
		/**
		 * Fills the text view with seven stats. Each has a yellow heading, its value in green and
		 * its rank in gray below. Win rate and hit ratio get "%" appended, so a wins_ratio of
		 * "52.3" shows as 52.3%.
		 */
		private void AddItem() {
		    text = (TextView) findViewById(R.id.text);
			text.setText(Html.fromHtml("<font color=#FFFF00>Battles Fought: </font><br /><HR WIDTH=\"90%\"><font color=#00FF00>&nbsp;&nbsp;" + battles_count + "</font><br />" +
					"<font color=#808080>Position: </font><br /><font color=#C0C0C0>&nbsp;&nbsp;" + battles_count_rank + "</font><br /><br />" +
					"<font color=#FFFF00>Win Rate: </font><br /><font color=#00FF00>&nbsp;&nbsp;" + wins_ratio + "%</font><br />" +
					"<font color=#808080>Position: </font><br /><font color=#C0C0C0>&nbsp;&nbsp;" + wins_ratio_rank + "</font><br /><br />" +
					"<font color=#FFFF00>Hit Ratio: </font><br /><font color=#00FF00>&nbsp;&nbsp;" + hits_ratio + "%</font><br />" +
					"<font color=#808080>Position: </font><br /><font color=#C0C0C0>&nbsp;&nbsp;" + hits_ratio_rank + "</font><br /><br />" +
					"<font color=#FFFF00>Maximum Experience per Battle: </font><br /><font color=#00FF00>&nbsp;&nbsp;" + xp_max + "</font><br />" +
					"<font color=#808080>Position: </font><br /><font color=#C0C0C0>&nbsp;&nbsp;" + xp_max_rank + "</font><br /><br />" +
					"<font color=#FFFF00>Average Experience per Battle: </font><br /><font color=#00FF00>&nbsp;&nbsp;" + xp_avg + "</font><br />" +
					"<font color=#808080>Position: </font><br /><font color=#C0C0C0>&nbsp;&nbsp;" + xp_avg_rank + "</font><br /><br />" +
					"<font color=#FFFF00>Total Damage Dealt: </font><br /><font color=#00FF00>&nbsp;&nbsp;" + damage_dealt + "</font><br />" +
					"<font color=#808080>Position: </font><br /><font color=#C0C0C0>&nbsp;&nbsp;" + damage_dealt_rank + "</font><br /><br />" +
					"<font color=#FFFF00>Vehicles Destroyed: </font><br /><font color=#00FF00>&nbsp;&nbsp;" + frags_count + "</font><br />" +
					"<font color=#808080>Position: </font><br /><font color=#C0C0C0>&nbsp;&nbsp;" + frags_count_rank + "</font><br /><br />"));

		}
		@Override
		public void onBackPressed() {
		  // Back always opens Interstitial, then releases the ad view and finishes this activity.
		  Intent intent = new Intent(getBaseContext(), Interstitial.class);
		  startActivity(intent);
		  adView.pause();
		  adView.destroy();
		  // Cleared so that onDestroy does not destroy the ad view again.
		  adView = null;
		  finish();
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
