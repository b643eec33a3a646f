/*
 * Schedules, queries, erases and fires local notifications through AndroidNotification. It checks
 * the alarms in Robolectric's AlarmManager, the records in the "SSK_LOCAL_NOTIFICATIONS_WORDSPELL"
 * preferences, and the notification posted when an alarm's PendingIntent is sent. A notification
 * is known by its name's hashCode, which is both its alarm's request code and the suffix of its
 * record keys. Boot broadcasts and direct onReceive calls test LocalNotification as a receiver.
 */
package com.lanvavan.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lanvavan.wordspell1.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	// "weekly" hashes to an id below zero.
	private static final int DAILY = "daily".hashCode();
	private static final int BONUS = "bonus".hashCode();
	private static final int WEEKLY = "weekly".hashCode();

	private Application app;
	private ShadowAlarmManager alarms;
	private final AndroidNotification notification = new AndroidNotification();

	@Before
	public void launchGame()
	{
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(Main.class).setup();
		// Exact alarms are allowed, so creating a notification sets an exact alarm, as the first
		// test checks.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
	}

	private SharedPreferences records()
	{
		return app.getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDSPELL", Context.MODE_PRIVATE);
	}

	private void create(String name, long time)
	{
		// Arguments in order: name, title, message, ticker, the value the tap intent carries as
		// "wordnotif", fire time in seconds, and the number shown on the notification.
		notification.AndroidNotificationCreate(name, "Title " + name, "Message " + name, "Ticker " + name, "7", time, 3);
	}

	@Test
	public void scheduleSetsExactAlarmAndStoresRecordOnce()
	{
		create("daily", 1700000000L);
		// Creating the same name twice keeps one alarm and one id in the list.
		create("daily", 1700000000L);

		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The time is given in seconds and the alarm is set in milliseconds, so 1700000000 becomes
		// 1700000000000.
		assertEquals(1700000000000L, alarm.getTriggerAtMs());
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
		assertEquals(DAILY, shadowOf(alarm.operation).getRequestCode());
		assertEquals(String.valueOf(DAILY), records().getString("notificationIds", ""));
		assertEquals("Title daily", records().getString("eventTitle" + DAILY, null));
		// The record keeps the time in seconds, as given.
		assertEquals(1700000000L, records().getLong("fireDate" + DAILY, 0));
	}

	@Test
	public void askAnswersForScheduledNamesOnly()
	{
		create("daily", 1700000000L);

		assertTrue(notification.IsAndroidNotificationPresent("daily"));
		assertFalse(notification.IsAndroidNotificationPresent("bonus"));
	}

	@Test
	public void eraseCancelsAlarmAndDropsRecordKeepingOthers()
	{
		create("daily", 1700000000L);
		create("bonus", 1700000600L);

		assertTrue(notification.AndroidNotificationErase("daily"));

		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(BONUS, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
		assertEquals(String.valueOf(BONUS), records().getString("notificationIds", ""));
		assertFalse(records().contains("eventTitle" + DAILY));
		assertFalse(notification.IsAndroidNotificationPresent("daily"));
		// A second erase of the same name finds nothing and returns false.
		assertFalse(notification.AndroidNotificationErase("daily"));
	}

	@Test
	public void removingTheLastIdKeepsTheListParseable() throws Exception
	{
		create("daily", 1700000000L);
		create("bonus", 1700000600L);
		notification.AndroidNotificationErase("bonus");
		// After the later of two ids is erased, the list holds only the remaining id, with no
		// comma left over.
		assertEquals(String.valueOf(DAILY), records().getString("notificationIds", ""));

		// This earlier time makes bonus the next alarm, so the alarm sent below is bonus's, and
		// firing it must leave daily's entry readable.
		create("bonus", 1690000000L);
		alarms.getNextScheduledAlarm().operation.send();
		// The broadcast is delivered on the main looper, so idling it runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(DAILY), records().getString("notificationIds", ""));
		assertTrue(notification.IsAndroidNotificationPresent("daily"));
	}

	@Test
	public void firedAlarmPostsNotificationAndDropsRecord() throws Exception
	{
		create("daily", 1700000000L);

		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("Title daily", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message daily", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Ticker daily", posted.tickerText);
		assertEquals(3, posted.number);
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), tap.getComponent().getClassName());
		assertEquals("7", tap.getStringExtra("wordnotif"));
		// Once the last record goes, the list is stored as an empty string and the key is not
		// removed.
		assertEquals("", records().getString("notificationIds", null));
		assertFalse(records().contains("eventTitle" + DAILY));
	}

	@Test
	public void bootRearmsEveryStoredAlarmAtItsTime()
	{
		create("daily", 1700000000L);
		create("weekly", 1700000600L);
		// A reboot leaves no alarm behind, and re-arming needs no exact-alarm permission.
		alarms.getNextScheduledAlarm();
		alarms.getNextScheduledAlarm();
		ShadowAlarmManager.setCanScheduleExactAlarms(false);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, alarms.getScheduledAlarms().size());
		ScheduledAlarm first = alarms.getNextScheduledAlarm();
		assertEquals(1700000000000L, first.getTriggerAtMs());
		assertEquals(DAILY, shadowOf(first.operation).getRequestCode());
		ScheduledAlarm second = alarms.getNextScheduledAlarm();
		assertEquals(1700000600000L, second.getTriggerAtMs());
		// Alarms come back in order of fire time, each with its own name's request code, weekly's
		// included.
		assertEquals(WEEKLY, shadowOf(second.operation).getRequestCode());
	}

	@Test
	public void unparseableIdListIsClearedOrAnsweredFalse()
	{
		records().edit().putString("notificationIds", "12,x").commit();
		assertFalse(notification.IsAndroidNotificationPresent("daily"));
		assertFalse(notification.AndroidNotificationErase("daily"));
		// A list that fails to parse makes both calls return false and wipes every record.
		assertTrue(records().getAll().isEmpty());

		records().edit().putString("notificationIds", "12,x").commit();
		create("daily", 1700000000L);
		// Creating a notification over such a list also wipes the records and adds no new one.
		assertTrue(records().getAll().isEmpty());
	}

	@Test
	public void bootWithNoRecordsAndFiringWithoutWordnotif()
	{
		new LocalNotification().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With no records, a boot sets no alarm.
		assertNull(alarms.peekNextScheduledAlarm());

		new LocalNotification().onReceive(app, new Intent(app, LocalNotification.class));
		Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		// An intent with no extras still posts a notification, and its tap intent carries "100" as
		// "wordnotif".
		assertEquals("100", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("wordnotif"));
	}
}
