/*
 * Runs MainActivity with a clan stored in preferences and checks how its buttons, menu and back
 * key start other screens. It covers the extras given to each screen, the page address built from
 * the stored server and the share chooser. It also covers the Settings toggle that arms or cancels
 * the repeating battle check. mainWithClan writes the same six clan keys before each build, so one
 * test can build several main screens for different servers in turn.
 */
package com.normelin.wotcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a stored clan, its menu and the settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
	}

	private MainActivity mainWithClan(String server) {
		prefs().edit().putString("Tag", "RED").putString("Name", "Red Army").putString("Color", "#AA0000")
				.putString("Id", "500001").putString("Server", server).putString("Img", "http://img/red.png").commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void mainScreenShowsStoredClanAndOpensItsScreens() {
		MainActivity main = mainWithClan("eu");

		// The title puts a space after the opening bracket, before the tag.
		assertEquals("[ RED] Red Army", ((android.widget.TextView) main.findViewById(R.id.title)).getText().toString());
		main.findViewById(R.id.military_personal).performClick();
		Intent members = shadowOf(main).getNextStartedActivity();
		assertEquals(GetPlayers.class.getName(), members.getComponent().getClassName());
		assertEquals("500001", members.getStringExtra("id"));
		assertEquals("eu", members.getStringExtra("server"));

		main.findViewById(R.id.clan_details).performClick();
		// The details button marks its profile as the default clan with def true.
		assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("def", false));

		// Back starts AppWallAppBrain and finishes the main screen.
		main.onBackPressed();
		assertEquals(AppWallAppBrain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineLaunchShowsToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the device look offline, and the main screen must then
		// show a toast and finish.
		shadowOf(cm).setActiveNetworkInfo(null);

		MainActivity main = mainWithClan("eu");

		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void webPagesUseTheServersRegion() {
		MainActivity com = mainWithClan("com");
		com.findViewById(R.id.clan_noobmeter).performClick();
		Intent page = shadowOf(com).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
		// Server com maps to region na, and asia maps to sea, in the page addresses.
		assertEquals("http://www.noobmeter.com/clan/na/RED", page.getStringExtra("url"));

		MainActivity asia = mainWithClan("asia");
		asia.findViewById(R.id.clan_top_tier).performClick();
		page = shadowOf(asia).getNextStartedActivity();
		assertEquals("http://www.noobmeter.com/clanTankList/sea/RED", page.getStringExtra("url"));

		MyWebView web = Robolectric.buildActivity(MyWebView.class, page).setup().get();
		// MyWebView takes its title and address from the title and url extras.
		assertEquals("RED - Top Tier Tanks", web.getTitle().toString());
		assertEquals("http://www.noobmeter.com/clanTankList/sea/RED",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());

		MainActivity other = mainWithClan("xx");
		other.findViewById(R.id.clan_noobmeter).performClick();
		// An unknown server builds no address, so nothing is started.
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void shareOffersTheStoreLink() {
		MainActivity main = mainWithClan("eu");

		shadowOf(main).clickMenuItem(R.id.share);

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.normelin.wotcw", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsToggleArmsAndCancelsTheBattleCheck() {
		MainActivity main = mainWithClan("eu");
		// Battle keys with index 0 are stored so that turning checks off has entries to remove.
		prefs().edit().putInt("stari", 1).putString("ProvinceName0", "US_12").putString("BattleTime0", "1766001600")
				.putString("BattleTimeSimplified0", "21:30").commit();
		shadowOf(main).clickMenuItem(R.id.settings);
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		ToggleButton checks = (ToggleButton) settings.findViewById(R.id.toggleButton1);

		// Two clicks leave the toggle as it started, with checks on and the alarm armed at 300000
		// ms; a third click turns them off.
		checks.performClick();
		checks.performClick();
		assertEquals(300000, alarms.peekNextScheduledAlarm().interval);
		assertTrue(prefs().getBoolean("AlarmSet", false));

		// Turning checks off cancels every alarm, stores CheckForBattles false and removes the
		// stored battle keys.
		checks.performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(prefs().getBoolean("CheckForBattles", true));
		assertFalse(prefs().contains("BattleTimeSimplified0"));

		// textView6 opens the server picker again.
		settings.findViewById(R.id.textView6).performClick();
		assertEquals(GetServer.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
