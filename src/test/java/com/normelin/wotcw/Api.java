package com.normelin.wotcw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the web API stand-in, the stored clan, and waiting for background loads. */
final class Api {

	static void start() throws Exception {
		wot.WotServer.start();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
	}

	/** Stores the stand-in's clan RED of server eu, as ClanInfo's set-default button does. */
	static void storeRedArmy() {
		prefs().edit().putString("Tag", "RED").putString("Name", "Red Army").putString("Color", "#AA0000")
				.putString("Id", "500001").putString("Server", "eu").putString("Img", "http://worldoftanks.eu/emblems/500001.png").commit();
	}

	/** Runs the main looper until the condition holds, as a background load finishes. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for the screen", done.getAsBoolean());
	}
}
