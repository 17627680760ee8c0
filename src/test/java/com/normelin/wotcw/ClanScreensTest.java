/*
 * Exercises the clan screens against the web API, with clan RED of server eu stored before each
 * test. It covers the clan profile and its set-default button, the member list and player
 * statistics, owned provinces, scheduled battles, and the messages for a clan with none. Most
 * tests open a screen as a user does: they click a main screen button and build the activity from
 * the intent it started. They then wait for the background load by polling a view through
 * Api.waitFor. Rows are read from linear_vertical, where each entry takes two children and the
 * entry's buttons sit in a LinearLayout at the even index.
 */
package com.normelin.wotcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The screens of one clan, read from the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClanScreensTest {

	@Before
	public void startApi() throws Exception {
		Api.start();
		Api.storeRedArmy();
	}

	/** Opens the screen that a main screen button starts for the stored clan. */
	private <T extends Activity> T openFromMain(int button, Class<T> screen) {
		// Asserting the started class before building it stops a wrong button from quietly opening
		// another screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String rowText(LinearLayout rows, int row) {
		// Entry n sits at index 2n, and the first button in its row holds the entry's text.
		return ((Button) ((LinearLayout) rows.getChildAt(row * 2)).getChildAt(0)).getText().toString();
	}

	/**
	 * Builds the intent a search result gives ClanInfo for a clan on server eu. With def false the
	 * profile shows its set-default button, while the main screen's def true hides it.
	 */
	private static Intent profileOf(String id, String tag, String name, String color) {
		return new Intent(RuntimeEnvironment.getApplication(), ClanInfo.class).putExtra("url", "")
				.putExtra("id", id).putExtra("tag", tag).putExtra("name", name).putExtra("color", color)
				.putExtra("server", "eu").putExtra("imgUrl", "http://worldoftanks.eu/emblems/" + id + ".png").putExtra("def", false);
	}

	@Test
	public void profileShowsTheCleanedPageAndSetsTheDefaultClan() throws Exception {
		// Preferences are cleared so that the set-default click is the only source of the clan
		// values checked below.
		Api.prefs().edit().clear().commit();
		ClanInfo profile = Robolectric.buildActivity(ClanInfo.class, profileOf("500002", "RSH", "Red Shield", "#2255CC")).setup().get();
		// The load counts as done once the progress view is no longer visible.
		Api.waitFor(() -> profile.findViewById(R.id.progress).getVisibility() != View.VISIBLE);

		String page = shadowOf((WebView) profile.findViewById(R.id.WebView2)).getLastLoadData().data;
		// The page must keep the clan text and show a date in Date.toString form, while
		// separators, the wrapper class name and the "on date" phrase are removed.
		assertTrue(page, page.contains("We hold the line") && page.contains(new Date(1350000000000L).toString()));
		assertFalse(page, page.contains("---") || page.contains("clans_info_content") || page.contains("on date"));

		profile.findViewById(R.id.button1).performClick();
		assertEquals("Default Clan Set", ShadowToast.getTextOfLatestToast());
		// All six keys are written from the intent extras and joined here, so one assertion shows
		// any mismatch.
		assertEquals("RSH|Red Shield|#2255CC|500002|eu|http://worldoftanks.eu/emblems/500002.png",
				String.join("|", Api.prefs().getString("Tag", ""), Api.prefs().getString("Name", ""), Api.prefs().getString("Color", ""),
						Api.prefs().getString("Id", ""), Api.prefs().getString("Server", ""), Api.prefs().getString("Img", "")));
		// Setting a default clan also turns on battle checks, arms the repeating alarm at 300000
		// ms and finishes the profile.
		assertTrue(Api.prefs().getBoolean("CheckForBattles", false) && Api.prefs().getBoolean("AlarmSet", false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) profile.getSystemService(Context.ALARM_SERVICE));
		assertEquals(300000, alarms.peekNextScheduledAlarm().interval);
		assertTrue(profile.isFinishing());
	}

	@Test
	public void clanDetailsHasNoSetDefaultButton() throws Exception {
		// Opened from the main screen, the profile gets def true, the title Clan Details and no
		// button1.
		ClanInfo details = openFromMain(R.id.clan_details, ClanInfo.class);
		Api.waitFor(() -> details.findViewById(R.id.progress).getVisibility() != View.VISIBLE);

		assertEquals("Clan Details", details.getTitle().toString());
		assertNull(details.findViewById(R.id.button1));
		assertTrue(shadowOf((WebView) details.findViewById(R.id.WebView2)).getLastLoadData().data.contains("Forward together"));
	}

	@Test
	public void pageWithoutADateStillShows() throws Exception {
		// The own and the enemy clan are the same clan on server ru, whose page has no date, and
		// both ClanInfo and EnemyClanInfo must still show it.
		Api.prefs().edit().putString("Tag", "OLD").putString("Name", "Old Guard").putString("Id", "700001").putString("Server", "ru")
				.putString("EnemyTag", "OLD").putString("EnemyName", "Old Guard").putString("EnemyColor", "#C08000")
				.putString("EnemyId", "700001").putString("EnemyServer", "ru").commit();
		ClanInfo details = openFromMain(R.id.clan_details, ClanInfo.class);
		Api.waitFor(() -> details.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		assertTrue(shadowOf((WebView) details.findViewById(R.id.WebView2)).getLastLoadData().data.contains("Since the beginning"));

		EnemyActivity screen = openFromMain(R.id.enemy_clan, EnemyActivity.class);
		screen.findViewById(R.id.clan_details).performClick();
		EnemyClanInfo enemy = Robolectric.buildActivity(EnemyClanInfo.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		Api.waitFor(() -> enemy.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		// EnemyClanInfo loads its page with a base URL, so this check reads
		// getLastLoadDataWithBaseURL rather than getLastLoadData.
		assertTrue(shadowOf((WebView) enemy.findViewById(R.id.WebView2)).getLastLoadDataWithBaseURL().data.contains("Since the beginning"));
	}

	@Test
	public void membersAreListedByRankAndOpenTheirStatistics() throws Exception {
		GetPlayers players = openFromMain(R.id.military_personal, GetPlayers.class);
		LinearLayout rows = (LinearLayout) players.findViewById(R.id.linear_vertical);
		Api.waitFor(() -> rows.getChildCount() > 0);

		// Three members give seven children: two per member plus one more.
		assertEquals(3 * 2 + 1, rows.getChildCount());
		// Members are expected in rank order from Commander down, and the joined time is epoch
		// milliseconds shown as a Date string.
		assertEquals("Ivan_Red\nPosition: Commander\nJoined: " + new Date(1300000000000L), rowText(rows, 0));
		assertTrue(rowText(rows, 1).startsWith("Olga_Red\nPosition: Executive Officer"));
		assertTrue(rowText(rows, 2).startsWith("Private_Ryan\nPosition: Private"));

		((LinearLayout) rows.getChildAt(0)).getChildAt(1).performClick();
		// The second button of the first entry opens a web page for the member, built from server
		// and name, in the url extra.
		assertEquals("http://www.noobmeter.com/player/eu/Ivan_Red", shadowOf(players).getNextStartedActivity().getStringExtra("url"));

		((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
		// The first button opens GetPlayerInfo with the member's account id instead.
		Intent statistics = shadowOf(players).getNextStartedActivity();
		assertEquals("1001", statistics.getStringExtra("id"));
		GetPlayerInfo info = Robolectric.buildActivity(GetPlayerInfo.class, statistics).setup().get();
		TextView text = (TextView) info.findViewById(R.id.text);
		Api.waitFor(() -> text.getText().length() > 0);

		assertEquals("Statistics for Ivan_Red", info.getTitle().toString());
		// Non-breaking spaces in the shown text become plain spaces so the expected strings can
		// use ordinary spaces.
		String shown = text.getText().toString().replace('\u00a0', ' ');
		// Each statistic is a label line followed by an indented value, and the win and hit rates
		// carry one decimal and a percent sign.
		assertTrue(shown, shown.contains("Battles Fought: \n  15432\nPosition: \n  1\n")
				&& shown.contains("Win Rate: \n  56.7%") && shown.contains("Hit Ratio: \n  74.8%")
				&& shown.contains("Maximum Experience per Battle: \n  2312") && shown.contains("Average Experience per Battle: \n  812")
				&& shown.contains("Total Damage Dealt: \n  21550321") && shown.contains("Vehicles Destroyed: \n  16012"));
	}

	@Test
	public void provincesShowCountRevenueAndOpenTheirMap() throws Exception {
		OwnedProvinces provinces = openFromMain(R.id.owned_provinces, OwnedProvinces.class);
		TextView title = (TextView) provinces.findViewById(R.id.title);
		// The title gains its Revenue line only after the load, so its text serves as the wait
		// condition.
		Api.waitFor(() -> title.getText().toString().contains("Revenue"));

		// Two provinces are expected, with incomes adding up to 470, which is Nevada's 120 plus
		// 350 from the second.
		assertTrue(title.getText().toString(), title.getText().toString().endsWith("Owned Provinces: 2\nTotal Daily Revenue: 470"));
		LinearLayout rows = (LinearLayout) provinces.findViewById(R.id.linear_vertical);
		assertEquals(2 * 2 + 1, rows.getChildCount());
		// Prime time is epoch milliseconds formatted as HH:mm in the default time zone.
		assertTrue(rowText(rows, 0).startsWith("Nevada\nMap: Airfield\nPrime Time: " + new SimpleDateFormat("HH:mm").format(new Date(1766005200000L))));
		assertTrue(rowText(rows, 0).endsWith("Income: 120\nTime Owned: 3\nType: Regular Province"));
		assertTrue(rowText(rows, 1).endsWith("Type: Critical Province"));

		((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
		Intent map = shadowOf(provinces).getNextStartedActivity();
		assertEquals(ShowMap.class.getName(), map.getComponent().getClassName());
		// Tapping a province passes its id and its arena name to ShowMap.
		assertEquals("US_12", map.getStringExtra("id"));
		assertEquals("Airfield", map.getStringExtra("battleArena"));
	}

	@Test
	public void battlesAreListedAndRefreshed() throws Exception {
		GetBattles battles = openFromMain(R.id.battle_scheduled, GetBattles.class);
		LinearLayout rows = (LinearLayout) battles.findViewById(R.id.linear_vertical);
		Api.waitFor(() -> rows.getChildCount() > 0);

		assertEquals(3 * 2 + 1, rows.getChildCount());
		assertTrue(rowText(rows, 1).startsWith("Map: Komarin\nBattle Time: "));
		// A battle without a set time shows --:--.
		assertEquals("Map: Steppes\nBattle Time: --:--\nBattle Type: landing", rowText(rows, 2));

		// Refresh empties the list at once and reloads it, so the count must drop to 0 before the
		// second wait.
		shadowOf(battles).clickMenuItem(R.id.refresh);
		assertEquals(0, rows.getChildCount());
		Api.waitFor(() -> rows.getChildCount() > 0);
		assertEquals(3 * 2 + 1, rows.getChildCount());

		((LinearLayout) rows.getChildAt(2)).getChildAt(0).performClick();
		Intent map = shadowOf(battles).getNextStartedActivity();
		// A battle over two provinces passes both ids joined by a comma.
		assertEquals("US_14,US_15", map.getStringExtra("id"));
		assertEquals("Komarin", map.getStringExtra("battleArena"));
	}

	@Test
	public void clanWithoutProvincesOrBattlesSaysSo() throws Exception {
		// For clan RSH the API returns neither provinces nor battles, and each screen reports this
		// with a toast instead of rows.
		Api.prefs().edit().putString("Tag", "RSH").putString("Id", "500002").commit();
		openFromMain(R.id.owned_provinces, OwnedProvinces.class);
		Api.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The clan owns no provinces !", ShadowToast.getTextOfLatestToast());

		GetBattles battles = openFromMain(R.id.battle_scheduled, GetBattles.class);
		// GetBattles shows its toast when loading ends, so waiting on the progress view is enough
		// here.
		Api.waitFor(() -> battles.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		assertEquals("The clan has no scheduled battles.", ShadowToast.getTextOfLatestToast());
	}
}
