/*
 * Searches clans by name on the server saved in preferences and lists the matches. The search
 * button, or the keyboard's Done action, encodes the typed name and passes the full URL to
 * GetData. GetData's background task parses each clan into parallel lists counted by clanCount.
 * onPostExecute then calls ExtractData, which hands each index to AddItem to append an emblem, a
 * name button and a details block. Tapping a clan's name or details opens EnemyClanInfo with that
 * clan's id, tag, name, color, emblem and community page URL.
 */
package com.normelin.wotcw;

import android.content.Context;
import android.content.Intent;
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

public class GetEnemy extends ActionBarActivity{
	
	ProgressBar progress;
	JSONObject jData,jObj;
	EditText clanSearch;
	ImageButton startSearch;
	AdView adView;
	String clanName, url, server;
	/**
	 * clanCount is the number of clans parsed by the last search, and it bounds every index
	 * ExtractData reads.
	 */
	int clanCount = 0, unusedCount = 0, imgSize;
	/**
	 * Parallel lists, rebuilt on each search. Index i of each filled list describes the i-th clan
	 * of the response.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_link);
		
		// Advertisement
		AppBrain.init(this);
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// Set activity title
		setTitle("Search for Enemy Clans");
		
		// Progress bar
		progress = (ProgressBar) findViewById(R.id.progress);
		// Hidden until a search starts.
		progress.setVisibility(View.INVISIBLE);
		
		// Retrieve shared preferences 
		imgSize = getSharedPreferences("PREFERENCE",MODE_PRIVATE).getInt("ImageSize", 0);
		server = getSharedPreferences("PREFERENCE",MODE_PRIVATE).getString("Server", "");
		// Each search appends the URL-encoded clan name to this prefix.
		url = "http://api.worldoftanks." + server + "/wot/clan/list/?application_id=demo&search=";
		
		// Find buttons on layout
		clanSearch = (EditText) findViewById(R.id.editText);
		startSearch = (ImageButton)findViewById(R.id.imageButton1);
		
		// Set invisible backgrounds 
		clanSearch.setHint("Enemy Clan Name");
		clanSearch.setBackgroundColor(Color.TRANSPARENT);
		startSearch.setBackgroundColor(Color.TRANSPARENT);

		// "Search" button action
		startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {        
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        // Hides the soft keyboard through the focused view's window token.
		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        
				clanName = clanSearch.getText().toString();
				
				// An empty field only shows a toast, and no request is sent.
				if (clanName.length() > 0)
				{
					clanSearch.setText(clanName);	
					LinearLayout sd = (LinearLayout) findViewById(R.id.linear_vertical);
					sd.removeAllViews();
					
					// Search for clan
					progress.setVisibility(View.VISIBLE);
					// Uri.encode escapes the typed name for the query, so Red Star becomes
					// Red%20Star.
					GetData(url + Uri.encode(clanName));
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please fill the Enemy Clan Name field", Toast.LENGTH_LONG).show();
				}
            }
		});
		
		// Keyboard action button starts the search
		clanSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Masking isolates the action id. Done is routed through the search button, so
		        // both paths run the same code.
		        switch (actionId & EditorInfo.IME_MASK_ACTION) {
		          case EditorInfo.IME_ACTION_DONE:
		        	startSearch.performClick();
		            break;
		          }
		        // Returning false leaves the editor's default handling of the action in place.
		        return false;
		    }
		});
	}

	/**
	 * Runs the search on a new AsyncTask. doInBackground fills the lists and clanCount, then
	 * onPostExecute on the UI thread hides the progress bar and builds the rows.
	 */
	public void GetData(final String fullUrl){
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Reset before the request, so a failed one leaves no rows of the previous search.
				clanCount = 0;
				try { 
					
					URL wotTankUrl = new URL(fullUrl);
					HttpURLConnection con = (HttpURLConnection) wotTankUrl.openConnection();
					
					// optional default is GET
					con.setRequestMethod("GET");

					// getResponseCode sends the request. The code is only logged, and on an error
					// status getInputStream throws an IOException, which the outer catch takes.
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
					
					try{
						jObj = new JSONObject(response.toString());

						// Unlike the battles response, the matches are a plain array directly
						// under data.
						JSONArray contacts = jObj.getJSONArray("data");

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

						for (int i = 0; i < contacts.length(); i++) {

							JSONObject c = contacts.getJSONObject(i);

							// Any missing key in a clan object throws JSONException and ends the
							// loop, but clans already added stay. clanCount still matches them,
							// because it is incremented only after every read for a clan succeeds.
							JSONObject d = c.getJSONObject("emblems");

							// Only the large emblem URL is kept.
							String img = d.getString("large");
							String color = c.getString("color");
							String tag = c.getString("abbreviation");
							String name = c.getString("name");
							String motto = c.getString("motto");
							String members = c.getString("members_count");
							String id = c.getString("clan_id");
							String owner = c.getString("owner_name");
							// Whole seconds, such as "1234567891" for 1.234567891E9.
							String created = String.valueOf(c.getLong("created_at"));

							clanCount++;

							Names.add(name);
							Images.add(img);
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
				progress.setVisibility(View.INVISIBLE);
				try {
					// With zero clans the toast shows and ExtractData's loop does nothing. The
					// lists are never touched, even if this request failed before creating them.
					if (clanCount == 0){
						Toast.makeText(getApplicationContext(), "Clan Name not Found", Toast.LENGTH_LONG).show();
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
	 * Appends one clan to linear_vertical in this order: a horizontal row with the emblem WebView
	 * (an imgSize square) and the name button, then the details text, then a 5-pixel divider in
	 * the clan color. For index clanCount - 1 it also adds an 80-pixel transparent spacer.
	 */
	public void AddItem(final String imgUrl, final String name, final String tag, final String color, 
			String motto, String members, final String id, String owner, String created, final int index){

		// created holds whole Unix seconds, and multiplying by 1000 gives the milliseconds Date
		// expects, so 1234567891 becomes 1234567891000.
		long unixSeconds = Long.parseLong(created);
		// convert seconds to milliseconds
		Date date = new java.util.Date(unixSeconds*1000L);
		
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linear_vertical);
		final LinearLayout horizontalLayout = new LinearLayout(this);
		final View linija = new View(this);
		final WebView webview = new WebView(this);

		final Button dugme = new Button(this);
		final TextView owner_number = new TextView(this);
		
		linija.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
		// color must be in a form Color.parseColor accepts, or it throws IllegalArgumentException.
		linija.setBackgroundColor(Color.parseColor(color));
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)linija.getLayoutParams();
		param.setMargins(5, 5, 5, 5);
		linija.setLayoutParams(param);
		
		final View prazno = new View(this);
		
		prazno.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				80));
		prazno.setBackgroundColor(Color.TRANSPARENT);

		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		webview.setLayoutParams(new LinearLayout.LayoutParams(imgSize, imgSize));
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		// Escaping keeps quotes in the URL from ending the src attribute; a null URL becomes the
		// text null.
		String summary = "<html><body><img src=\"" + (imgUrl == null ? "null" : TextUtils.htmlEncode(imgUrl)) + "\" style=\"width: 100%\"></body></html>";
		webview.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
		
		String val = "<font color=" + color + ">" + "[" + "</font> " + "<font color=#FFFFFF>" + tag + "</font>"
				+ "<font color=" + color + ">" + "] " + "</font>"
				+ "<font color=#FFFF00>" + name + "</font>";
		dugme.setText(Html.fromHtml(val));
		dugme.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dugme.setGravity(Gravity.CENTER_VERTICAL);
		dugme.setBackgroundColor(Color.argb(1,0, 0, 0));

		owner_number.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams)owner_number.getLayoutParams();
		param1.setMargins(5, 5, 5, 5);
		owner_number.setLayoutParams(param1);
		// The Date is inserted through its toString, so Created shows in the device's default time
		// zone and format.
		String num = "<font color=#808080>Clan Motto: </font>" + "<font color=#C0C0C0>" + motto + "</font><br />"+
				"<font color=#808080>Commander: </font>" + "<font color=#00FF00>" + owner + "</font><br />"+
				"<font color=#808080>Military personnel: </font>" + "<font color=#C0C0C0>" + members + "</font><br />" +
				"<font color=#808080>Created: </font>" + "<font color=#C0C0C0>" + date + "</font>";
		
		owner_number.setText(Html.fromHtml(num));
	
		// The name button and the details text start EnemyClanInfo with identical extras. def is
		// false for these search results, and url points at the clan's community page.
		dugme.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), EnemyClanInfo.class);
				// The page path joins id and tag with a dash, so id 500 and tag ABC end the URL in
				// /community/clans/500-ABC/.
				intent.putExtra("url", "http://worldoftanks." + server +"/community/clans/" + id +"-" +tag + "/");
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
		
		owner_number.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), EnemyClanInfo.class);
				intent.putExtra("url", "http://worldoftanks." + server +"/community/clans/" + id +"-" +tag + "/");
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
		
		mainLayout.addView(horizontalLayout);
		horizontalLayout.addView(webview);
		horizontalLayout.addView(dugme);
		mainLayout.addView(owner_number);		
		mainLayout.addView(linija);
		
		// Spacer after the last entry
		if (index == clanCount-1){
			mainLayout.addView(prazno);
		}
}
	
	
	/**
	 * Reads index b of every parallel list for b from 0 to clanCount - 1 and passes those values
	 * with b to AddItem, which needs the index to place the trailing spacer.
	 */
	public void ExtractData(){
		String ime, slika, tag, color, motto, members, id, owner, created;
		
		for (int b = 0; b < clanCount; b++) {
			ime = Names.get(b);
			slika = Images.get(b);
			tag = Tags.get(b);
			color = Colors.get(b);
			motto = Motto.get(b);
			members = Members.get(b);
			id = ClanId.get(b);
			owner = Owner.get(b);
			created = Created.get(b);
			AddItem(slika,ime,tag,color,motto,members,id,owner,created,b);
		}
	}
	
	@Override
    public void onBackPressed() {
		
		// Back starts MainActivity as a new activity, then pauses and destroys the ad and
		// finishes. Nulling adView keeps onDestroy from destroying it a second time.
		Intent intent = new Intent(getBaseContext(), MainActivity.class);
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
