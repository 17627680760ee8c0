/*
 * Shows one clan's scheduled battles. onCreate reads the clan details from the launching intent,
 * draws the emblem and title, and builds the request URL that GetData fetches on a background
 * task. That task parses each battle into parallel lists counted by battleCount. onPostExecute
 * then calls ExtractData, which hands each index to AddItem to append a row. The refresh menu item
 * clears the rows and fetches the same URL again, and tapping a row opens ShowMap.
 */
package com.normelin.wotcw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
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

public class GetBattles extends ActionBarActivity {

	JSONObject jObj, jData;
	ProgressBar progress;
	WebView webview;
	AdView adView;
	TextView title;
	String imgUrl, color, clanName, tag, id, server, url;
	/**
	 * Number of battles parsed by the last fetch. The lists below hold at least this many entries,
	 * and AddItem compares its index with battleCount - 1 to decide where the trailing spacer
	 * goes.
	 */
	int battleCount = 0;
	ArrayList<String> Provinces;
	/**
	 * Parallel lists, replaced on each fetch. Index i of each list describes the same battle.
	 */
	ArrayList<String> ProvincesId;
	ArrayList<String> ProvincesName;
	ArrayList<String> BattleArena;
	ArrayList<String> Type;
	ArrayList<String> BattleTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battles);

		// Advertisement
		AppBrain.init(this);
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Set title
		setTitle("Battle Schedule");

		// The launching intent must carry extras, since the getString calls below use this bundle
		// directly.
		Bundle bundle = this.getIntent().getExtras();

		SharedPreferences pref = getSharedPreferences("PREFERENCE",
				Activity.MODE_PRIVATE);
		// Emblem side length in pixels; it is 0 when never stored.
		int imgSize = pref.getInt("ImageSize", 0);

		// Retrieve selected clan information
		clanName = bundle.getString("name");
		id = bundle.getString("id");
		tag = bundle.getString("tag");
		color = bundle.getString("color");
		server = bundle.getString("server");
		imgUrl = bundle.getString("imgUrl");
		// server becomes the host suffix and id the clan_id parameter; every refresh reuses this
		// exact string.
		url = "http://api.worldoftanks." + server
				+ "/wot/clan/battles/?application_id=demo&clan_id=" + id;

		// Add a line
		View view1 = findViewById(R.id.view1);
		// parseColor throws IllegalArgumentException unless the color extra is in a form it
		// accepts, such as #RRGGBB.
		view1.setBackgroundColor(Color.parseColor(color));

		// Progress bar
		progress = (ProgressBar) findViewById(R.id.progress);

		// Show clan picture
		webview = (WebView) findViewById(R.id.webView1);
		webview.setWebViewClient(new WebViewClient());
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.setBackgroundColor(Color.TRANSPARENT);
		android.view.ViewGroup.LayoutParams lp = webview.getLayoutParams();
		// The params object is edited in place before the first layout, which makes the emblem an
		// imgSize square.
		lp.width = imgSize;
		lp.height = imgSize;
		// Escaping keeps quotes in the URL from ending the src attribute; a null URL becomes the
		// text null.
		String summary = "<html><body><img src=\""
				+ (imgUrl == null ? "null" : TextUtils.htmlEncode(imgUrl))
				+ "\" style=\"width: 100%\"></body></html>";
		webview.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

		// Set clan title
		title = (TextView) findViewById(R.id.title);
		// Renders [TAG] Name with the brackets in the clan color, the tag in white and the name in
		// yellow.
		String source = "<font color=" + color + ">[" + "</font> "
				+ "<font color=#FFFFFF>" + tag + "</font>" + "<font color="
				+ color + ">] " + "</font>" + "<font color=#FFFF00>"
				+ clanName + "</font>";
		title.setText(Html.fromHtml(source));

		GetData(url);
	}

	/**
	 * Each call runs a new AsyncTask. doInBackground downloads the response and parses it into the
	 * fields, then onPostExecute on the UI thread hides the progress bar and builds the rows.
	 */
	public void GetData(final String fullUrl) {

		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {

					URL wotTankUrl = new URL(fullUrl);
					HttpURLConnection con = (HttpURLConnection) wotTankUrl
							.openConnection();

					// optional default is GET
					con.setRequestMethod("GET");

					// getResponseCode sends the request. The code is only logged, and on an error
					// status getInputStream throws an IOException, which the outer catch takes.
					int responseCode = con.getResponseCode();
					System.out.println("\nSending 'GET' request to URL : "
							+ url);
					System.out.println("Response Code : " + responseCode);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();

					try {
						// Reset before parsing, so a response that fails to parse yields no rows.
						battleCount = 0;
						jObj = new JSONObject(response.toString());
						jData = jObj.getJSONObject("data");
						// Battles are an array under data, keyed by the clan id.
						JSONArray contacts = jData.getJSONArray(id);

						System.out.println("DATA >>>>>>>>> " + jData);

						ProvincesId = new ArrayList<String>();
						ProvincesName = new ArrayList<String>();
						BattleArena = new ArrayList<String>();
						Type = new ArrayList<String>();
						BattleTime = new ArrayList<String>();

						for (int i = 0; i < contacts.length(); i++) {
							JSONObject c = contacts.getJSONObject(i);

							System.out.println("DATA od Procesot >>>>>>>>> "
									+ id);

							// This local id shadows the clan id field for the rest of the loop and
							// holds the battle's province ids. A provinces array printed as
							// ["p1","p2"] becomes p1,p2 once the brackets and quotes are stripped.
							String id = c.getJSONArray("provinces").toString();
							id = id.replace("[", "");
							id = id.replace("]", "");
							id = id.replace("\"", "");

							System.out
									.println("DATA od Procesot >>>>>>>>> " + id);

							// Only the first arena is kept. An empty arenas array throws
							// JSONException, which ends the loop and keeps the battles already
							// added.
							JSONObject arena = c.getJSONArray("arenas")
									.getJSONObject(0);
							String battleArena = arena.getString("name_i18n");
							String battleType = c.getString("type");
							String battleTime = c.getString("time");
							
							// A time of 0 is shown as --:-- instead of being converted.
							if (battleTime.equals("0")){
								BattleTime.add("--:--");
							}
							else{
								System.out.println("Vremee>>>>>>>>> " + battleTime);
								// Other times are Unix seconds, scaled to milliseconds for Date
								// and read in the device's default time zone.
								long unixSeconds = Long.parseLong(battleTime);
								Date date = new java.util.Date(unixSeconds*1000L); 
								Calendar mCal = Calendar.getInstance();
								mCal.setTime(date);
								int h = mCal.get(Calendar.HOUR_OF_DAY);
								int m = mCal.get(Calendar.MINUTE);
								// Minutes are zero-padded but hours are not: 9 h 5 m gives 9:05,
								// and 21 h 30 m gives 21:30.
								if (m < 10){
									BattleTime.add(String.valueOf(h)+":0"+String.valueOf(m));
								}
								else{
									BattleTime.add(String.valueOf(h)+":"+String.valueOf(m));
								}
							}
							
							// These are added in step with BattleTime above, so all four lists
							// stay aligned with battleCount.
							ProvincesId.add(id);
							BattleArena.add(battleArena);
							Type.add(battleType);
							
							battleCount++;
						}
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
				// The catch also covers ExtractData, including the case where the lists were never
				// created because the first fetch failed.
				try {
					progress.setVisibility(View.INVISIBLE);
					ExtractData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mTask.execute();
	}

	public void ExtractData() {
		// An empty result shows a toast instead of rows.
		if (ProvincesId.size() > 0) {
			String id, battleArena, battleType, battleTime;

			for (int b = 0; b < battleCount; b++) {
				id = ProvincesId.get(b);
				battleArena = BattleArena.get(b);
				battleType = Type.get(b);
				battleTime = BattleTime.get(b);

				System.out.println("ID >>>>>>>>> " + id);
				System.out.println("Arena >>>>>>>>> " + battleArena);
				System.out.println("Type >>>>>>>>> " + battleType);
				System.out.println("Time >>>>>>>>> " + battleTime);
				
				AddItem(b, id, battleArena, battleType, battleTime);

			}
		} else {
			Toast.makeText(getApplicationContext(),
					"The clan has no scheduled battles.", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Appends one battle to linear_vertical. It adds a horizontal layout holding a button with the
	 * map, time and type, then a 2-pixel divider in the clan color. When b == battleCount - 1 it
	 * also adds an 80-pixel transparent spacer, so with battleCount 3 the spacer follows the row
	 * for b == 2.
	 */
	private void AddItem(int b, final String id, final String battleArena,
			String battleType, String battleTime) {
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linear_vertical);
		final LinearLayout horizontalLayout = new LinearLayout(this);
		final View linija = new View(this);
		final Button dugme = new Button(this);
		final View prazno = new View(this);
		
		prazno.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				80));
		prazno.setBackgroundColor(Color.TRANSPARENT);

		linija.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2));
		linija.setBackgroundColor(Color.parseColor(color));
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) linija
				.getLayoutParams();
		param.setMargins(5, 5, 5, 5);
		linija.setLayoutParams(param);

		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		
		String source = "<font color=#808080>Map: " + "</font>"
				+ "<font color=#00FF00>" + battleArena + "</font><br />" + "<font color=#808080>Battle Time: "
				+ "</font>" + "<font color=#C0C0C0>" + battleTime
				+ "</font><br />" +"<font color=#808080>Battle Type: "
				+ "</font>" + "<font color=#FFFF00>" + battleType + "</font>";
		dugme.setText(Html.fromHtml(source));
		dugme.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		dugme.setGravity(Gravity.CENTER_VERTICAL);
		// Alpha 1 of 255 replaces the default button drawable with an almost fully transparent
		// fill.
		dugme.setBackgroundColor(Color.argb(1, 0, 0, 0));
		// Captures this row's arena name and province ids and passes them to ShowMap as the
		// battleArena and id extras.
		dugme.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), ShowMap.class);
				intent.putExtra("battleArena", battleArena);
				intent.putExtra("id", id);
				startActivity(intent);
            }

        });

		mainLayout.addView(horizontalLayout);
		horizontalLayout.addView(dugme);
		mainLayout.addView(linija);
		
		// Spacer after the last entry
		if (b == battleCount-1){
			mainLayout.addView(prazno);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.battle_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Clears the old rows and shows the progress bar before fetching the same url again.
		case R.id.refresh:

			LinearLayout sd = (LinearLayout) findViewById(R.id.linear_vertical);
			if (sd.getChildCount() > 0) {
				sd.removeAllViews();
			}
			progress.setVisibility(View.VISIBLE);
			GetData(url);

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		
		// Back opens Interstitial instead of returning to the previous screen. adView is nulled
		// after it is destroyed, so onDestroy skips it.
		Intent intent = new Intent(getBaseContext(), Interstitial.class);
		startActivity(intent);
		adView.pause();
		adView.destroy();
		adView = null;
		this.finish();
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
