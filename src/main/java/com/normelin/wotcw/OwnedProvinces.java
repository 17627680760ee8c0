/*
 * Shows a clan's owned provinces. onCreate reads the clan's name, tag, color, server, id and
 * emblem URL from the launching Intent, draws the header and emblem, then calls GetData with a
 * province-list URL. GetData downloads and parses the JSON off the main thread into seven parallel
 * lists plus provinceCount and totalRevenue. onPostExecute then rewrites the header with those
 * totals and calls ExtractData, which has AddItem append one tappable row per province that opens
 * ShowMap. Those lists and counters are shared fields, so ExtractData depends on the background
 * task having filled them first.
 */
package com.normelin.wotcw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class OwnedProvinces extends ActionBarActivity
{

	/**
	 * Whole parsed response, kept as a field after doInBackground sets it.
	 */
	JSONObject jObj;
	/**
	 * The "request_data" object inside jObj, whose "items" array holds one entry per province.
	 */
	JSONObject jData;
	WebView webview;
	
	TextView title;
	/**
	 * color is used both in Color.parseColor and inside HTML font tags, so it must be a form both
	 * accept, such as "#RRGGBB".
	 */
	String color, clanName, tag, id, server, url, imgUrl;
	/**
	 * Count of parsed provinces; ExtractData and AddItem use it as the row count and to spot the
	 * last row.
	 */
	int provinceCount = 0;
	/**
	 * Sum of every province's revenue. It is reset in onCreate, not in doInBackground, so it only
	 * starts from zero for each new screen.
	 */
	int totalRevenue;
	int imgSize;
	/**
	 * The seven lists are parallel: index i of each describes the same province, in the server's
	 * name order.
	 */
	ArrayList<String> PropertyNames;
	ArrayList<String> PropertyIds;
	ArrayList<String> Revenues;
	ArrayList<String> ArenaNames;
	ArrayList<String> PrimeTime;
	ArrayList<String> OcTime;
	ArrayList<String> Types;
	
    AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owned_provinces);
		AppBrain.init(this);
		
		// Ad Code	
		adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		// End
		
		setTitle("Owned Provinces");
		
		SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		// With no stored ImageSize the default 0 gives the emblem view a zero width and height.
		imgSize = settings.getInt("ImageSize", 0);
		
		Bundle bundle = getIntent().getExtras();
		clanName = bundle.getString("name");
		id = bundle.getString("id");
		tag = bundle.getString("tag");
		color = bundle.getString("color");
		server = bundle.getString("server");
		imgUrl = bundle.getString("imgUrl");
		// One request with offset 0 and limit 1000 fetches up to 1000 provinces sorted by name.
		url = "http://worldoftanks." + server + "/community/clans/" + id + "/provinces/list/?offset=0&limit=1000&order_by=name";

		View view1 = findViewById(R.id.view1); 
	    // Color.parseColor throws IllegalArgumentException if the color extra is not a recognised
	    // color string.
	    view1.setBackgroundColor(Color.parseColor(color));
	    
	    webview = (WebView)findViewById(R.id.webView1);
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		// The view's existing params object is changed in place so the emblem is an imgSize by
		// imgSize square.
		ViewGroup.LayoutParams lp= webview.getLayoutParams();
		lp.width=imgSize;
		lp.height=imgSize;
		
		// Wraps the emblem URL in a tiny HTML page so the image stretches to the WebView's width.
		String htm = "<html><body><img src=\"" + imgUrl + "\" style=\"width: 100%\"></body></html>";
		webview.loadDataWithBaseURL(null, htm, "text/html", "utf-8", null);		

		title = (TextView)findViewById(R.id.title);
		// Shows the header with an empty province count until onPostExecute replaces it with the
		// real totals.
		String code = "<font color=" + color + ">[</font> <font color=#FFFFFF>" + tag + "</font><font color=" + color + ">] </font><font color=#FFFF00>" + clanName + "</font><br /><br /><font color=#808080>Owned Provinces: </font>";
		title.setText(Html.fromHtml(code));
		totalRevenue = 0;

	    GetData(url);
		
	}

	public void GetData(final String fullUrl)
	{
		// Network and JSON work run in doInBackground off the UI thread; onPostExecute then runs
		// on the UI thread, where the views can be touched.
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>()
		{
			
			@Override
			protected Void doInBackground(Void... params)
			{				
				try
				{
					URL obj =new URL(fullUrl);
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
					
					// optional default is GET
					con.setRequestMethod("GET");

					//add request header
					con.setRequestProperty("Host", "worldoftanks."+server);
					con.setRequestProperty("Connection", "keep-alive");
					con.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
					con.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36");
					int responseCode = con.getResponseCode();
					System.out.println("\nSending 'GET' request to URL : " + url);
					System.out.println("Response Code : " + responseCode);
					
					// Lines are joined without separators, which leaves the JSON text intact.
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();
					
					while ((inputLine = in.readLine()) != null)
					{
						response.append(inputLine);
					}
					in.close();
					try
					{						
						// Reset here so the count matches the lists, which are rebuilt from
						// scratch just below.
						provinceCount = 0;
						jObj = new JSONObject(response.toString());
						jData = jObj.getJSONObject("request_data");
						JSONArray contacts = jData.getJSONArray("items");
						
						PropertyNames = new ArrayList<String>();
						PropertyIds = new ArrayList<String>();
						ArenaNames = new ArrayList<String>();
						Revenues = new ArrayList<String>();
						PrimeTime = new ArrayList<String>();
						OcTime = new ArrayList<String>();
						Types = new ArrayList<String>();	
						
				        // Each item must have all of name, id, arena_name, revenue,
				        // occupancy_time, type and prime_time. A missing key throws JSONException
				        // and ends the loop, keeping only the provinces already added.
				        for(int i = 0; i < contacts.length(); i++)
				        {
				            JSONObject c = contacts.getJSONObject(i);
				            String name = c.getString("name");
				            String id = c.getString("id");
				            String arena_name = c.getString("arena_name");
				            String revenue = c.getString("revenue");
				            String occupancy_time = c.getString("occupancy_time");
				            String type = c.getString("type");
				            
				        //Prime Time //////////////////////////////////////////////////////////////////////////////////////////
				        long Timestamp = c.getLong("prime_time");
				        		        
				        // prime_time is in seconds, so it is scaled to milliseconds and read back
				        // as hour and minute in the device's default time zone.
				        Date date = new Date(Timestamp*1000L);
				        Calendar calendar = Calendar.getInstance();
					    calendar.setTime(date);
					    calendar.get(Calendar.HOUR_OF_DAY);
					    
					    String sat = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
					    String minuti = Integer.toString(calendar.get(Calendar.MINUTE));
					    // Pads to two digits, so hour 7 and minute 5 become "07" and "05".
					    if(sat.length() < 2)
					    	sat = "0" + sat;
					    
					    if(minuti.length() < 2)
					    	minuti = "0" + minuti;
					    
				        // For example, 19 and 05 give "19:05", the string stored in PrimeTime.
				        String vreme = sat + ":" + minuti;				        
		        	    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
				            
				            PropertyNames.add(name);
				            PropertyIds.add(id);
				            ArenaNames.add(arena_name);
				            Revenues.add(revenue);
				            PrimeTime.add(vreme);
				            OcTime.add(occupancy_time);
				            Types.add(type);
				            
				            provinceCount++;
				            // revenue is stored as a string for display but must parse as an int
				            // to be added here; for example, revenues "30" and "45" give a
				            // totalRevenue of 75.
				            totalRevenue = totalRevenue + Integer.parseInt(revenue);
				        }
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				return null;
			}	
			
			// Runs after doInBackground finishes, so provinceCount and totalRevenue hold their
			// final values here.
			protected void onPostExecute(Void params)
			{
			    super.onPostExecute(params);
			    try
			    {
					title = (TextView)findViewById(R.id.title);
					String code = "<font color=" + color + ">[</font> <font color=#FFFFFF>" + tag + "</font><font color=" + color + ">] </font><font color=#FFFF00>" + clanName + "</font><br /><font color=#808080>Owned Provinces: </font><font color=#C0C0C0>" + provinceCount + "</font><br /><font color=#808080>Total Daily Revenue: </font><font color=#FFFF00>" + totalRevenue + "</font>";
					title.setText(Html.fromHtml(code));
					
					// Builds the rows only after the header is set. Any exception from either step
					// is printed and the screen stays as it is.
					ExtractData();
					
			    }
			    catch(Exception e1)
			    {
			    	e1.printStackTrace();
			    }
			}
		};
		
		mTask.execute();
	}
	
	public void  ExtractData()
	{
		System.out.println("PropertyNames:::::::::::::::: " + PropertyNames);
		// An empty list means the request succeeded with no items, so a toast is shown instead of
		// rows.
		if(PropertyNames.size() > 0)
		{
			// provinceCount equals each list's size, because both are updated together for every
			// parsed item.
			for(int i= 0; i<provinceCount; i++)
			{
				String ime = PropertyNames.get(i);
				String arena_name = ArenaNames.get(i);
				String id = PropertyIds.get(i);
				String date = PrimeTime.get(i);
				String revenue = Revenues.get(i);
				String oc_time = OcTime.get(i);
				String type = Types.get(i);
				
				AddItem(i,ime,arena_name,id,date,revenue,oc_time,type);
			}
		}
		else
		{
            Toast.makeText(getApplicationContext(), "The clan owns no provinces !",Toast.LENGTH_LONG).show();
		}		
    }
	
	/**
	 * Builds one row from a province's fields and appends it to the linear_vertical layout; index
	 * is only used to detect the last row.
	 */
	private void AddItem(final int index, String ime, final String arena_name, final String id, String date, String revenue, String oc_time, String type)
	{
		String maptype = null;
		// Maps the server's type code to a label. Any code other than normal, gold or start leaves
		// maptype null.
		if(type.equals("normal"))
			maptype = "Regular Province";
		if(type.equals("gold"))
			maptype = "Critical Province";
		if(type.equals("start"))
			maptype = "Landing Province";

	    LinearLayout mainLayout = (LinearLayout)findViewById(R.id.linear_vertical);
	    final LinearLayout horizontalLayout = new LinearLayout(this);
	    View linija = new View(this);
	    Button dugme = new Button(this);
	    
	    View prazno = new View(this);
	    LinearLayout.LayoutParams praznoParams = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT,
    			80);
    	prazno.setLayoutParams(praznoParams);
    	prazno.setBackgroundColor(Color.TRANSPARENT);
	    
	    // Linija
	    LinearLayout.LayoutParams linijaParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2);
	    linija.setLayoutParams(linijaParams);  
	    linija.setBackgroundColor(Color.parseColor(color));
	    // The margins are set on the params object and then reapplied, giving the 2 px divider in
	    // the clan color a 5 px inset.
	    LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) linija.getLayoutParams();
		par.setMargins(5, 5, 5, 5);
		linija.setLayoutParams(par);

	    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT);
        horizontalLayout.setLayoutParams(horizontalParams);
				        
        String text = "<font color=#FFFF00>" + ime + "</font><br /><font color=#808080>Map: </font><font color=#00FF00>" + arena_name + "</font><br /><font color=#808080>Prime Time: </font><font color=#C0C0C0>" + date + "</font><br /><font color=#808080>Income: </font><font color=#FFFF00>" + revenue + "</font><br /><font color=#808080>Time Owned: </font><font color=#C0C0C0>" + oc_time + "</font><br /><font color=#808080>Type: </font><font color=#C0C0C0>" + maptype;

        dugme.setText(Html.fromHtml(text));			        
		dugme.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
        dugme.setGravity(Gravity.CENTER_VERTICAL);
        // Alpha 1 out of 255 makes the button background almost fully transparent.
        dugme.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // arena_name and id are final parameters, so each row's listener keeps its own province's
        // values for the ShowMap extras.
        dugme.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
            {
				Intent intent = new Intent(getBaseContext(), ShowMap.class);
				intent.putExtra("battleArena", arena_name);
				intent.putExtra("id", id);
				startActivity(intent);			
            } 
		});
		
		// The row is added before the divider, so each province is followed by its divider line.
		mainLayout.addView(horizontalLayout);
        horizontalLayout.addView(dugme);  
        mainLayout.addView(linija);

    	// With provinceCount 3, only the row with index 2 gets the spacer.
    	if(index == provinceCount-1)
    		mainLayout.addView(prazno);

	}

	@Override
	public void onBackPressed()
	{
		// The Interstitial screen starts first, then the banner is paused and destroyed and this
		// activity closes.
		Intent intent = new Intent(getBaseContext(), Interstitial.class);
		startActivity(intent); 
		adView.pause();
		adView.destroy();
		adView = null;
		finish();
	  
	  return;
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
