/*
 * Launches the game activity before each test, then calls AndroidNotification's badge methods.
 * Each test checks both the count they read back and the last broadcast the application sent to
 * the launcher.
 */
package com.lanvavan.Notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanvavan.wordspell1.Main;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBadgeTest
{
	private Application app;
	private final AndroidNotification notification = new AndroidNotification();

	@Before
	public void launchGame()
	{
		app = RuntimeEnvironment.getApplication();
		// setup runs onCreate, onStart and onResume, so the game activity is running before any
		// badge call.
		Robolectric.buildActivity(Main.class).setup();
	}

	private Intent lastBadgeBroadcast()
	{
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast is checked, and it must be the launcher's badge update, so
		// earlier broadcasts from the launch don't matter.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
		return last;
	}

	@Test
	public void setBadgeIsKeptAndSentToLauncher()
	{
		notification.AndroidNotificationSetAppBadge(5);

		assertEquals(5, notification.AndroidNotificationGetAppBadge());
		Intent sent = lastBadgeBroadcast();
		assertEquals(5, sent.getIntExtra("badge_count", -1));
		assertEquals("com.lanvavan.wordspell1", sent.getStringExtra("badge_count_package_name"));
		// The badge is tied to the game activity's class name, not just to the package.
		assertEquals(Main.class.getName(), sent.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void zeroOrClearTakesBadgeToZero()
	{
		notification.AndroidNotificationSetAppBadge(5);
		// Setting 0 still sends an update, and that update carries 0.
		notification.AndroidNotificationSetAppBadge(0);
		assertEquals(0, notification.AndroidNotificationGetAppBadge());
		assertEquals(0, lastBadgeBroadcast().getIntExtra("badge_count", -1));

		notification.AndroidNotificationSetAppBadge(3);
		notification.AndroidNotificationClearAppBadge();
		assertEquals(0, notification.AndroidNotificationGetAppBadge());
	}
}
