/*
 * Checks the background work that broadcasts set off. ShortTimeEntryReceiver leads to a service
 * that reads the stored clan's battles, posts one notification per new battle and sets an alarm
 * before each. BattleReminderReciever posts the reminder, and a boot broadcast restores the
 * repeating check. broadcastAndRunService delivers the broadcast and idles the main looper so the
 * receiver runs. It then builds the service the receiver started and calls onStartCommand itself.
 * Notifications and alarms are read back through the shadows fetched in setUp.
 */
package com.normelin.wotcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The background battle check, its reminders, and the alarm after boot. */
@RunWith(RobolectricTestRunner.class)
public class BattleCheckTest {

	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		Api.start();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Delivers a broadcast and runs the service that its receiver starts, as the system would. */
	private Service broadcastAndRunService(Intent broadcast) {
		app.sendBroadcast(broadcast);
		// Idling the main looper lets the receiver's onReceive run and queue its service start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		// The service class is taken from the queued intent, so the same helper serves whichever
		// service a receiver starts.
		Service service = Robolectric.buildService(serviceClass(start), start).create().get();
		// onStartCommand is called directly with flags 0 and start id 1, because create() alone
		// does not hand the intent to the service.
		service.onStartCommand(start, 0, 1);
		return service;
	}

	private static Class<? extends Service> serviceClass(Intent start) {
		try {
			return Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the test as an assertion instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : notifications.getAllNotifications()) {
			// Collects the EXTRA_TEXT of each posted notification; a notification without that
			// extra adds null.
			texts.add(n.extras.getString(Notification.EXTRA_TEXT));
		}
		return texts;
	}

	@Test
	public void battleCheckNotifiesEachNewBattleOnceAndSetsItsReminder() throws Exception {
		Api.storeRedArmy();
		Service check = broadcastAndRunService(new Intent(app, ShortTimeEntryReceiver.class));
		// The check loads in the background and stops itself when done, so the test waits on
		// isStoppedBySelf before reading notifications.
		Api.waitFor(() -> shadowOf(check).isStoppedBySelf());

		SimpleDateFormat clock = new SimpleDateFormat("H:mm");
		assertEquals(2, notifications.size());
		// Battle times are epoch milliseconds formatted as H:mm in the default time zone.
		assertTrue(texts().contains("New Battle Scheduled in " + clock.format(new Date(1766001600000L))));
		assertTrue(texts().contains("New Battle Scheduled in " + clock.format(new Date(1766004300000L))));
		ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
		// Each reminder fires 1200000 ms before its battle, that is 20 minutes.
		// getNextScheduledAlarm removes the alarm it returns, so the next call yields the second
		// battle's reminder.
		assertEquals(1766001600000L - 1200000, reminder.triggerAtTime);
		assertEquals(BattleReminderReciever.class.getName(), shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(1766004300000L - 1200000, alarms.getNextScheduledAlarm().triggerAtTime);

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// After a run for another clan id, the original clan's two battles must still count as
		// already notified, so the third run posts nothing after cancelAll.
		Api.prefs().edit().putString("Id", "500009").commit();
		Service failed = broadcastAndRunService(new Intent(app, ShortTimeEntryReceiver.class));
		Api.waitFor(() -> shadowOf(failed).isStoppedBySelf());
		Api.prefs().edit().putString("Id", "500001").commit();
		Service again = broadcastAndRunService(new Intent(app, ShortTimeEntryReceiver.class));
		Api.waitFor(() -> shadowOf(again).isStoppedBySelf());
		assertEquals(0, notifications.size());
	}

	@Test
	public void reminderNotifiesOnlyWhenRemindersAreOn() {
		broadcastAndRunService(new Intent(app, BattleReminderReciever.class));
		// The reminder uses notification id 2323 and fires while nothing has been stored under
		// BattleReminder, so reminders count as on by default.
		assertEquals("Battle Starting in less than 20 minutes",
				notifications.getNotification(2323).extras.getString(Notification.EXTRA_TEXT));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		Api.prefs().edit().putBoolean("BattleReminder", false).commit();
		broadcastAndRunService(new Intent(app, BattleReminderReciever.class));
		assertEquals(0, notifications.size());
	}

	@Test
	public void bootRearmsTheBattleCheckOnlyWhenItWasArmed() {
		// With AlarmSet absent, boot arms no alarm.
		broadcastAndRunService(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarms.peekNextScheduledAlarm());

		Api.prefs().edit().putBoolean("AlarmSet", true).commit();
		broadcastAndRunService(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Once AlarmSet is true, boot arms a repeating check every 300000 ms, that is five
		// minutes.
		assertEquals(300000, alarms.peekNextScheduledAlarm().interval);
	}
}
