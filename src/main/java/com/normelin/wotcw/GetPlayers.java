/*
 * Shows one clan's member roster. onCreate reads the clan fields from the launching intent, draws
 * the header and emblem, builds the members URL and hands it to GetData. GetData fetches and
 * parses the JSON on a background thread into four parallel lists plus playerCount. onPostExecute
 * then runs on the UI thread, where ExtractData walks those lists and AddItem appends one row per
 * member. The lists and playerCount are written by the background task and read only after it
 * finishes, and each row's buttons open GetPlayerInfo or MyWebView with that member's data.
 */
package com.normelin.wotcw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayers extends ActionBarActivity {

	/**
	 * Filled from the intent extras in onCreate and forwarded unchanged to the activities that the
	 * row buttons start.
	 */
	String tag;
	String server;
	String id;
	String imgUrl;
	/**
	 * Parallel lists: entry i of each belongs to the same member, in the order of the JSON "items"
	 * array, and all four are rebuilt on every parse.
	 */
	ArrayList<String> PlayerNames;
	ArrayList<String> PlayerIds;
	ArrayList<String> PlayerRole;
	ArrayList<String> PlayerDate;
	String clanName;
	/**
	 * Number of members appended so far. ExtractData loops up to it, and AddItem compares against
	 * playerCount - 1 to find the last row.
	 */
	int playerCount = 0;
	String name;
	String color = "#79c086";
	String url;
	TextView title;
	ProgressBar progress;
	WebView webview;
	JSONObject jObj;
	JSONObject jData;
	AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.players);
		
		// AppBrain init
        AppBrain.init(this);
        
		// admob banner
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		setTitle("Military Personal");
		
		// A missing "ImageSize" entry yields 0, which gives the emblem WebView zero width and
		// height.
		SharedPreferences settings = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
		int imgSize = settings.getInt("ImageSize", 0);

		// progress bar animation
		progress = (ProgressBar) findViewById(R.id.progress);
		
		// The activity must be started with extras, because getExtras() returns null without them
		// and the next line would throw.
		Bundle getstrings = getIntent().getExtras();
		clanName = getstrings.getString("name");
		id = getstrings.getString("id");
		tag = getstrings.getString("tag");
		color = getstrings.getString("color");
		server = getstrings.getString("server");
		imgUrl = getstrings.getString("imgUrl");
		
		url = "http://worldoftanks." + server + "/community/clans/" + id
				+ "/members/?order_by=-role_hierarchy";

		View view1 = findViewById(R.id.view1);
		view1.setBackgroundColor(Color.parseColor(color));

		// img
		webview = (WebView) findViewById(R.id.webView1);
		// These layout params are mutated in place, so the new square size takes effect without
		// calling setLayoutParams again.
		ViewGroup.LayoutParams lp2 = webview.getLayoutParams();
		lp2.width = imgSize;
		lp2.height = imgSize;
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// htmlEncode escapes quotes, so the URL stays inside the src attribute. String.valueOf
		// turns a null imgUrl into the text "null".
		String img = "<html><body><img src=\"" + TextUtils.htmlEncode(String.valueOf(imgUrl)) + "\" style=\"width: 100%\"></body></html>";
		webview.loadDataWithBaseURL(null, img, "text/html", "utf-8", null);
		

		// set tag name
		title = (TextView) findViewById(R.id.title);

		// With tag "ABC" and clan "Foo", this renders as "[ ABC] Foo": the brackets use the clan
		// color, the tag is white and the clan name is yellow.
		String text = "<font color=" + color
				+ ">[</font> <font color=#FFFFFF>" + tag + "</font><font color="
				+ color + ">] </font><font color=#FFFF00>" + clanName
				+ "</font><br />";
		title.setText(Html.fromHtml(text));
		
		GetData(url);
		
	}

	public void GetData(final String fullUrl) {

		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					// The headers make the request look like a browser AJAX call for JSON. Host is
					// built from the same server value as the URL, so the two always match.
					URL obj = new URL(fullUrl);
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
					con.setRequestMethod("GET");
					con.setRequestProperty("Host", "worldoftanks." + server );
					con.setRequestProperty("Connection", "keep-alive");
					con.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
					con.setRequestProperty("X-Requested-With","XMLHttpRequest");
					con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36");

					// This call sends the request. For an error status, getInputStream below
					// throws IOException, which lands in the outer catch.
					int responseCode = con.getResponseCode();

					// This logs the field url rather than fullUrl; the two are equal when GetData
					// is called from onCreate.
					System.out.println("\nSending 'GET' request to URL : " + url);
					System.out.println("Response Code : " + responseCode);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();

					// readLine strips line breaks, which does not change how the JSON parses.
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();
					
					try {
						// The count is reset before parsing so a repeated parse does not count
						// past the new lists.
						playerCount = 0;
						// The top level must be an object whose "request_data" holds an "items"
						// array; any missing key throws JSONException.
						jObj = new JSONObject(response.toString());
						jData = jObj.getJSONObject("request_data");
						// Getting array of members
						JSONArray contacts = jData.getJSONArray("items");

						PlayerNames = new ArrayList<String>();
						PlayerIds = new ArrayList<String>();
						PlayerRole = new ArrayList<String>();
						PlayerDate = new ArrayList<String>();

						// looping through all members
						for (int i = 0; i < contacts.length(); i++) {
							JSONObject c = contacts.getJSONObject(i);
							// Storing each json item in variable
							String name = c.getString("name");
							// These locals shadow the fields name and id, so the clan id in the
							// field is not overwritten.
							String id = c.getString("account_id");
							String role_name = c.getString("role_name");

							// date convert: whole seconds, such as 1234567890 for 1.23456789E9
							long timestamp = c.getLong("member_since");
							// For example, 1400000000 becomes 1400000000000 ms. Date.toString
							// formats it in the device's default time zone.
							Date date = new Date(timestamp * 1000);

							// Adding varibales to array lists

							PlayerNames.add(name);
							PlayerIds.add(id);
							PlayerRole.add(role_name);
							PlayerDate.add(date.toString());

							// Buffer counter of names
							playerCount++;
						}
					} catch (JSONException e) {
						// If one item fails mid-loop, the members already parsed stay in the lists
						// and playerCount still matches them, so those rows are shown.
						e.printStackTrace();
					}
				} catch (IOException e) {
					// On a network failure during the first run, the lists stay null and
					// playerCount stays 0, so ExtractData adds no rows.
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread, which is why all view work happens here and not in
				// doInBackground.
				super.onPostExecute(result);

				try {
					progress.setVisibility(View.INVISIBLE);
					// Any exception thrown while building rows is caught and printed, so a partly
					// built list can remain on screen.
					ExtractData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mTask.execute();
	}

	/**
	 * Rows are appended to the existing layout without clearing it first.
	 */
	public void ExtractData() {
		for (int index = 0; index < playerCount; index++) {

			// adding items
			final String ime = PlayerNames.get(index);
			String role = PlayerRole.get(index);
			final String id = PlayerIds.get(index);
			String date = PlayerDate.get(index);
			AddItem(index, ime, role, id, date);
		}
	}

	/**
	 * Builds one row: a horizontal layout holding the text button and the image button, which
	 * split the width by weights 1 and 4. Below it goes a 2 px divider in the clan color, and
	 * after the last member an 80 px spacer.
	 */
	private void AddItem(int index, final String ime, String role,final String id, String date) {

		// height View
		View prazno = new View(this);
		prazno.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 80));
		prazno.setBackgroundColor(Color.TRANSPARENT);

		// dinamic
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linear_vertical);

		// Add horizontal LinearLayout
		LinearLayout horizontalLayout = new LinearLayout(this);

		// line
		View linija = new View(this);

		// dynamic button created
		Button dugme = new Button(this);

		// noob
		ImageButton noob = new ImageButton(this);
		noob.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 4));

		// Margins are set on the params object already attached to the button, so no second
		// setLayoutParams call is needed.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) noob.getLayoutParams();
		params.setMargins(5, 5, 10, 5);
		noob.setImageResource(R.drawable.noob);
		noob.setBackgroundColor(Color.parseColor("#789DBF"));

		// line
		linija.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2));
		linija.setBackgroundColor(Color.parseColor(color));

		params = (LinearLayout.LayoutParams) linija.getLayoutParams();
		params.setMargins(5, 5, 5, 5);
		linija.setLayoutParams(params);

		// horizontal linearLayout Preferences
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// add name to button
		String text = "<font color=#FFFF00>" + ime
				+ "</font>"
				+ "<br />"
				+ "<font color=#808080>Position: </font><font color=#00FF00>"+ role
				+ "</font>"
				+ "<br />"
				+ "<font color=#808080>Joined: </font><font color=#C0C0C0>"+ date + "</font>";
		dugme.setText(Html.fromHtml(text));
		dugme.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		dugme.setGravity(Gravity.CENTER_VERTICAL);

		// Alpha 1 out of 255 makes the background almost fully transparent.
		dugme.setBackgroundColor(Color.argb(1, 0, 0, 0));

		// button for player data
		dugme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Here "id" carries the member's account_id, not the clan id. The clan name
				// travels under "clanName" because "name" holds the player.
				Intent PlayerInfo = new Intent(getBaseContext(),GetPlayerInfo.class);
				PlayerInfo.putExtra("tag", tag);
				PlayerInfo.putExtra("name", ime);
				PlayerInfo.putExtra("clanName", clanName);
				PlayerInfo.putExtra("color", color);
				PlayerInfo.putExtra("id", id);
				PlayerInfo.putExtra("imgUrl", imgUrl);
				PlayerInfo.putExtra("server", server);
				startActivity(PlayerInfo);

			}
		});

		// button for noob
		noob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent noobmeter = new Intent(getBaseContext(),
						MyWebView.class);
				noobmeter.putExtra("title", ime + " - on noobmeter.com");
				if (server.equals("eu")) {
					noobmeter.putExtra("url", "http://www.noobmeter.com/player/eu/" + ime);
				}
				if (server.equals("ru")) {
					noobmeter.putExtra("url", "http://www.noobmeter.com/player/ru/" + ime);
				}
				if (server.equals("com")) {
					noobmeter.putExtra("url", "http://www.noobmeter.com/player/na/" + ime);
				}
				if (server.equals("kr")) {
					noobmeter.putExtra("url", "http://www.noobmeter.com/player/kr/" + ime);
				}
				if (server.equals("asia")) {
					noobmeter.putExtra("url", "http://www.noobmeter.com/player/sea/"+ ime);
				}
				startActivity(noobmeter);
			}
		});

		// add horizontal layout into main layout
		mainLayout.addView(horizontalLayout);

		// add name and noob into horizontal layout
		horizontalLayout.addView(dugme);
		horizontalLayout.addView(noob);

		// add line in main linearView
		mainLayout.addView(linija);

		// add empty view in last
		if (index == playerCount - 1) {
			mainLayout.addView(prazno);
		}
	}

	@Override
	public void onBackPressed() {
		//Interstital activity
		Intent intent = new Intent(getBaseContext(), Interstitial.class);
		startActivity(intent);
		// The ad view is destroyed here and then nulled, so the null check in onDestroy skips a
		// second destroy.
		adView.pause();
		adView.destroy();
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
