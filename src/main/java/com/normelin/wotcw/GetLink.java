/*
 * Lets the user search clans by name on a chosen regional server and lists each match as a
 * tappable row. onCreate builds the request prefix from the "server" extra and routes both the
 * search button and the keyboard Done action to one click handler. That handler clears the list,
 * shows the progress bar and calls GetData with the encoded name appended. GetData downloads and
 * parses the JSON on a background thread into parallel lists indexed by result position and sets
 * count. onPostExecute then calls ExtractData, which passes each index to AddItem to build the
 * views, and tapping a row opens ClanInfo for that clan.
 */
package com.normelin.wotcw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLink extends ActionBarActivity{
	/**
	 * Parallel lists filled by GetData: entry i of each list belongs to the i-th clan in the
	 * response's data array, and ExtractData reads them from index 0 to count-1.
	 */
	ArrayList<String> Names;
	ArrayList<String> Images;
	ArrayList<String> Tags;
	ArrayList<String> Colors;
	ArrayList<String> Motto;
	ArrayList<String> Members;
	ArrayList<String> Wins;
	ArrayList<String> Property;
	ArrayList<String> ClanId;
	ArrayList<String> Owner;
	ArrayList<String> OwnerId;
	ArrayList<String> ClanStatus;
	ArrayList<String> Created;
	JSONObject jObj = null;
	JSONObject jData = null;
	String url;
	/**
	 * Number of clans parsed by the last GetData run. ExtractData loops over this many entries,
	 * and AddItem compares its index against count-1 to find the last row.
	 */
	int count = 0;
	int unused = 0;
	ProgressBar progress;
	/**
	 * Width and height in pixels of each emblem WebView, read from the "ImageSize" preference; it
	 * is 0 when that preference was never stored.
	 */
	int imgSize;
	/**
	 * Server suffix from the launching intent, appended to "api.worldoftanks." for the search
	 * request and to "worldoftanks." for the clan page link.
	 */
	String server;
	AdView adView;
	EditText clanSearch;
	ImageButton startSearch;
	String clanName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.get_link);
		AppBrain.init(this);
		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    setTitle("Search Clans");
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(ProgressBar.INVISIBLE);
		SharedPreferences sharedPref = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		imgSize = sharedPref.getInt("ImageSize", 0);
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the activity is started with no extras, so getString would
		// throw here; callers must pass "server".
		server = bundle.getString("server");
		// The encoded clan name is appended directly after "search=".
		url = "http://api.worldoftanks." + server + "/wot/clan/list/?application_id=demo&search=";
		clanSearch = (EditText) findViewById(R.id.editText);
		startSearch = (ImageButton) findViewById(R.id.imageButton1);
		clanSearch.setHint("Clan Name");
		clanSearch.setBackgroundColor(Color.TRANSPARENT);
		startSearch.setBackgroundColor(Color.TRANSPARENT);
		startSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before searching so the result list is not covered.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					clanName = clanSearch.getText().toString();
					// An empty field only shows a toast and sends no request.
					if (clanName.length()>0) {
				        clanSearch.setText(clanName);
				        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linear_vertical);
				        // Removes the previous search's rows before the new request, so results
				        // from different searches never stack.
				        mainLayout.removeAllViews();	
				        progress.setVisibility(ProgressBar.VISIBLE);
						// Uri.encode escapes spaces and reserved characters, so "Red Army" is sent
						// as "Red%20Army".
						GetData(url + Uri.encode(clanName));
					} else {
						Toast.makeText(getApplicationContext(), "Please fill the Clan Name field",
								Toast.LENGTH_LONG).show();
					}
            }
        });
		clanSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				// Masks off the IME option flags so only the action code is compared. Done runs
				// the same handler as the search button.
				switch (actionId & EditorInfo.IME_MASK_ACTION) 
				{
			    	case EditorInfo.IME_ACTION_DONE:
	                startSearch.performClick();
				}
				// Returning false leaves the action unconsumed, so the system still applies its
				// default handling for it.
				return false;
			}
		});
	}
	/**
	 * Runs the request in an AsyncTask. doInBackground downloads and parses the data, and
	 * onPostExecute builds the views on the UI thread, so no view code runs in the background
	 * method.
	 */
	public void GetData(final String fullUrl){
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

		@Override
        protected Void doInBackground(Void... params) {
			// Reset before the request, so a failed one leaves no rows of the previous search.
			count = 0;
			try {
				URL obj = new URL(fullUrl);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
 
				// optional default is GET
				con.setRequestMethod("GET");
 
				// getResponseCode sends the request. An error status (4xx or 5xx) makes
				// getInputStream throw an IOException, which is caught below and leaves count at
				// 0.
				int responseCode = con.getResponseCode();
				System.out.println("\nSending 'GET' request to URL : " + url);
				System.out.println("Response Code : " + responseCode);
 
				BufferedReader in = new BufferedReader(
				        new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
 
				// readLine strips line breaks, so the lines are joined with no separator; the JSON
				// parser does not need them.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
 
				try {
					jObj = new JSONObject(response.toString());
					// A missing or non-array "data" key throws a JSONException before the lists
					// are replaced. count stays 0, so nothing is drawn.
					JSONArray contacts = jObj.getJSONArray("data");
					// New lists for each request, so entries from the previous search are dropped.
					Names = new ArrayList<String>();
					Images = new ArrayList<String>();
					Tags = new ArrayList<String>();
					Colors = new ArrayList<String>();
					Motto = new ArrayList<String>();
					Members = new ArrayList<String>();
					Wins = new ArrayList<String>();
					Property = new ArrayList<String>();
					ClanId = new ArrayList<String>();
					Owner = new ArrayList<String>();
					OwnerId = new ArrayList<String>();
					ClanStatus = new ArrayList<String>();
					Created = new ArrayList<String>();
					// If a record lacks any field read below, the exception ends the loop. Records
					// parsed before it are kept, because count and the lists were already advanced
					// for them.
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);
						JSONObject emblems = c.getJSONObject("emblems");
						String image = emblems.getString("large");
						String color = c.getString("color");
						String tag = c.getString("abbreviation");
						String name = c.getString("name");
						String motto = c.getString("motto");
						String members = c.getString("members_count");
						String id = c.getString("clan_id");
						String owner = c.getString("owner_name");
						// Whole seconds, such as "1234567891" for 1.234567891E9, which AddItem
						// parses.
						String created = String.valueOf(c.getLong("created_at"));
						// count is raised only after every field of the record has been read, so
						// it always equals the size of each list appended to below.
						count++;
						Names.add(name);
						Images.add(image);
						Tags.add(tag);
						Colors.add(color);
						Motto.add(motto);
						Members.add(members);
						ClanId.add(id);
						Owner.add(owner);
						Created.add(created);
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
			// Hidden before the result check, so the bar disappears on failure as well as on
			// success.
			progress.setVisibility(ProgressBar.INVISIBLE);
			try {
				// A count of 0 covers both an empty data array and any failed request or parse.
				if (count == 0) {
					Toast.makeText(getApplicationContext(), "Clan Name not Found",
					Toast.LENGTH_LONG).show();
				}
				// With count 0, ExtractData adds nothing. The catch keeps an error while building
				// rows from escaping this callback.
				ExtractData(); 
			} catch (Exception e) {
				e.printStackTrace();
			}       
		}                               
		};             
		// execute returns at once; the rows appear only when onPostExecute runs.
		mTask.execute();
	}
	/**
	 * Builds one result row: an emblem WebView beside a button showing [tag] name, a details text
	 * below it, and a thin bar in the clan color. When the row is the last one (index == count-1),
	 * an 80-pixel blank spacer is also added.
	 */
	public void AddItem(final String imgUrl, final String name, final String tag, final String color, final String motto, final String members, final String id, final String owner, final String created, int index) {
		// created_at is in seconds, but Date takes milliseconds, so 1400000000 becomes
		// 1400000000000 ms.
		long timestamp = Long.parseLong(created);
		Date date = new Date(timestamp*1000);
	    final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linear_vertical);
	    final LinearLayout horizontalLayout = new LinearLayout(this);
	    View linija = new View(this);
	    WebView webview = new WebView(this);
	    Button dugme = new Button(this);
	    TextView owner_number = new TextView(this);
	    
		linija.setLayoutParams(new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT, 5));
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
		// anything else. That exception reaches the catch in onPostExecute and stops all remaining
		// rows.
		linija.setBackgroundColor(Color.parseColor(color));
		// Reads back the params set above to add a 5-pixel margin on every side.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)linija.getLayoutParams();
		params.setMargins(5, 5, 5, 5);
		linija.setLayoutParams(params);
		View prazno = new View(this);
		prazno.setLayoutParams(new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT, 80));
		prazno.setBackgroundColor(Color.TRANSPARENT);
	    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
	    horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(
	    LinearLayout.LayoutParams.MATCH_PARENT,
	    LinearLayout.LayoutParams.WRAP_CONTENT));
	    webview.setLayoutParams(new LinearLayout.LayoutParams(
				imgSize, imgSize));
	    webview.setBackgroundColor(Color.TRANSPARENT);
		// The URL is HTML-escaped before it goes into the src attribute, and null becomes an empty
		// src. A width of 100% scales the image to fit the imgSize square.
		String html = "<html><body><img src=\"" + TextUtils.htmlEncode(imgUrl == null ? "" : imgUrl) + "\" style=\"width: 100%\"></body></html>";
		// With no base URL, the image loads only if its src is absolute.
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		// Brackets are drawn in the clan color, the tag in white and the name in yellow. For
		// example, color "#FF0000" and tag "ABC" give a red [ABC] followed by the name.
		dugme.setText(Html.fromHtml("<font color=" + color + ">[</font> <font color=#FFFFFF>" + tag + "</font><font color=" + color + ">] </font><font color=#FFFF00>" + name + "</font>"));
		owner_number.setLayoutParams(new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		params = (LinearLayout.LayoutParams)owner_number.getLayoutParams();
		params.setMargins(5, 5, 5, 5);
		owner_number.setLayoutParams(params);
		owner_number.setText(Html.fromHtml("<font color=#808080>Clan Motto: </font><font color=#C0C0C0>" + motto + "</font><br />" +
				"<font color=#808080>Commander: </font><font color=#00FF00>" + owner + "</font><br />" + 
				"<font color=#808080>Military personnel: </font><font color=#C0C0C0>" + members + "</font><br />" + 
				"<font color=#808080>Created: </font><font color=#C0C0C0>" + date + "</font>"));
		dugme.setLayoutParams(new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT));
		dugme.setGravity(Gravity.CENTER_VERTICAL);
		dugme.setBackgroundColor(Color.TRANSPARENT);
		
	    dugme.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
    	        // The clan page URL joins id and tag, so id 500 with tag "ABC" gives
    	        // ".../community/clans/500-ABC/". The row's values and the server go along as
    	        // extras.
    	        Intent intent = new Intent(getBaseContext(), ClanInfo.class);
    	        intent.putExtra("url", "http://worldoftanks." + server + "/community/clans/" + id + "-" + tag + "/");
    	        intent.putExtra("tag", tag);
    	        intent.putExtra("name", name);
    	        intent.putExtra("color", color);
    	        intent.putExtra("id", id);
    	        intent.putExtra("def", false);
    	        intent.putExtra("imgUrl", imgUrl);
    	        intent.putExtra("server", server);
    	        startActivity(intent);
            }
        });
	    
	    // Tapping the details text opens the same ClanInfo screen with the same extras as the
	    // button.
	    owner_number.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            		Intent intent = new Intent(getBaseContext(), ClanInfo.class);
    	        intent.putExtra("url", "http://worldoftanks." + server + "/community/clans/" + id + "-" + tag + "/");
    	        intent.putExtra("tag", tag);
    	        intent.putExtra("name", name);
    	        intent.putExtra("color", color);
    	        intent.putExtra("id", id);
    	        intent.putExtra("def", false);
    	        intent.putExtra("imgUrl", imgUrl);
    	        intent.putExtra("server", server);
    	        startActivity(intent);
            }
        });
			// Order within the vertical list: the emblem-and-button line, then the details text,
			// then the colored bar.
			mainLayout.addView(horizontalLayout);
			horizontalLayout.addView(webview);
			horizontalLayout.addView(dugme);
			mainLayout.addView(owner_number);
			mainLayout.addView(linija);
			// The spacer follows only the last row; with count 3 it is added when index is 2.
			if (index == count-1){
				mainLayout.addView(prazno);}
	}
	public void ExtractData() {
		// Passes entry index of each list to AddItem, so rows appear in response order.
		for(int index=0; index<count; index++){
			final String ime = Names.get(index);
	        final String slika = Images.get(index);
	        final String tag = Tags.get(index);
	        final String color = Colors.get(index);
	        final String motto = Motto.get(index);
	        final String members = Members.get(index);
	        final String id = ClanId.get(index);
	        final String owner = Owner.get(index);
	        final String created = Created.get(index);
	        AddItem(slika, ime, tag, color, motto, members, id, owner, created, index);
		}
	}
	@Override
	public void onBackPressed() {
		// Back opens MainActivity only when a non-empty "Tag" preference is stored; otherwise this
		// activity simply closes.
		SharedPreferences sharedPref = getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE);
		String name = sharedPref.getString("Tag", "");
		if(!name.equals("")){
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			startActivity(intent);
		}
		  adView.pause();
		  adView.destroy();
		  // Cleared so that onDestroy skips a second destroy.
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
