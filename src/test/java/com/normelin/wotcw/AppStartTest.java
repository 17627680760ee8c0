/*
 * Drives the launch path of the app under Robolectric. A fresh MainActivity records the emblem
 * size and hands off to GetServer, and the server picker starts GetLink for a tapped banner. The
 * two ad screens count their calls in shared preferences and finish at once. Each test builds
 * activities directly and reads what they started from the shadow's queue of started intents.
 * Within one test the preference counters carry over from one build to the next.
 */
package com.normelin.wotcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** First launch, the server picker, the ad pacing screens and the bare battles screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Reads an int from the app's PREFERENCE file and returns -1 when the key was never written,
	 * so an unset value shows as -1 rather than 0.
	 */
	private int stored(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt(key, -1);
	}

	@Test
	@Config(qualifiers = "w400dp-h800dp-mdpi")
	public void firstLaunchStoresEmblemSizeOnceAndOpensServerPicker() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// With the w400dp-h800dp-mdpi qualifier, the emblem size stored on first launch must be
		// 80.
		assertEquals(80, stored("ImageSize"));
		assertTrue(main.isFinishing());
		assertEquals(GetServer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tapOnBannerOpensSearchForThatServerAndBackWithoutClanCloses() {
		GetServer picker = Robolectric.buildActivity(GetServer.class).setup().get();
		WebView asia = (WebView) picker.findViewById(R.id.WebView3);

		// A single ACTION_UP at 0,0 counts as a tap on the third banner, which must start the
		// search for server asia.
		asia.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		Intent search = shadowOf(picker).getNextStartedActivity();
		assertEquals(GetLink.class.getName(), search.getComponent().getClassName());
		assertEquals("asia", search.getStringExtra("server"));

		GetServer again = Robolectric.buildActivity(GetServer.class).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void interstitialAsksForAnAdOnEveryEleventhCall() {
		// The counter in "number" is read after each call: calls 1 to 10 leave 1 to 10, and the
		// eleventh wraps to 11 % 11 = 0.
		for (int call = 1; call <= 11; call++) {
			Activity screen = Robolectric.buildActivity(Interstitial.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isFinishing());
			assertEquals(call % 11, stored("number"));
		}
	}

	@Test
	public void appWallAsksForAnAdOnEveryFifthCall() {
		// The expected counter after each of five calls: the first call already leaves 2, and the
		// fifth wraps to 0.
		int[] counts = {2, 3, 4, 5, 0};
		for (int count : counts) {
			Activity screen = Robolectric.buildActivity(AppWallAppBrain.class).setup().get();
			assertTrue(screen.isFinishing());
			assertEquals(count, stored("appBrainNumber"));
		}
	}

	@Test
	public void getDataOpensTheBattlesLayout() {
		GetData screen = Robolectric.buildActivity(GetData.class).setup().get();

		assertNotNull(screen.findViewById(R.id.linear_vertical));
	}
}
