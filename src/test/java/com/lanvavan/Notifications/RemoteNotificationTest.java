/*
 * Drives the remote-notification path from end to end: the registration service Main starts, the
 * message service fed a bundle, and a relaunch from the posted notification's tap intent. What
 * reaches the native side is read from NativeAndroidNotification's static fields, which reset()
 * clears.
 */
package com.lanvavan.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lanvavan.wordspell1.Main;

import org.cocos2dx.cpp.NativeAndroidNotification;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationTest
{
	private Application app;
	private ActivityController<Main> game;

	@Before
	public void launchGame()
	{
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(Main.class).setup();
	}

	private String runRegistration()
	{
		// Robolectric records started services without running them, so the service Main started
		// is built and run here.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
		// The token arrives by local broadcast, which is delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		return NativeAndroidNotification.token;
	}

	private void receiveMessage(Bundle bundle)
	{
		Intent intent = new Intent(app, AndroidNotification.NotificationService.class);
		// Leaving the bundle out tests a message with no "BUNDLE" extra.
		if (bundle != null)
			intent.putExtra("BUNDLE", bundle);
		Robolectric.buildIntentService(AndroidNotification.NotificationService.class, intent).create().handleIntent();
	}

	private Bundle message()
	{
		Bundle bundle = new Bundle();
		bundle.putString("message", "Your friend played");
		bundle.putString("name", "friendMove");
		bundle.putString("data", "game=42");
		return bundle;
	}

	private NotificationManager notifications()
	{
		return app.getSystemService(NotificationManager.class);
	}

	@Test
	public void registrationDeliversTheSameTokenToNativeSide()
	{
		String token = runRegistration();
		assertNotNull(token);

		// A second launch, with the native side cleared, must get the same token. InstanceID keeps
		// its id in preferences and hashes id, sender id and scope, so the token doesn't change
		// between launches.
		game.pause().stop().destroy();
		NativeAndroidNotification.reset();
		game = Robolectric.buildActivity(Main.class).setup();
		assertEquals(token, runRegistration());
	}

	@Test
	public void messageInBackgroundPostsNotificationAndRaisesBadge()
	{
		// Once paused, the game is not in front, so the message becomes a notification.
		game.pause();
		receiveMessage(message());

		Notification posted = shadowOf(notifications()).getNotification(0);
		assertEquals("Your friend played", posted.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(notifications().getNotificationChannel(posted.getChannelId()));
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), tap.getComponent().getClassName());
		assertEquals("friendMove", tap.getStringExtra("eventName"));
		assertEquals("game=42", tap.getStringExtra("eventData"));
		assertTrue(tap.getBooleanExtra("fromRemoteNotif", false));
		// The posted message also raised the app badge from 0 to 1.
		assertEquals(1, new AndroidNotification().AndroidNotificationGetAppBadge());
	}

	@Test
	public void gameOpenedFromMessageHandsEventToNativeSideOnce()
	{
		game.pause();
		receiveMessage(message());
		Intent tap = shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent();

		// Main stores the tap's event, which the check below then reads.
		Robolectric.buildActivity(Main.class, tap).setup();
		AndroidNotification notification = new AndroidNotification();

		// A launch from a message answers 2 and hands its event to the native side. A second call
		// answers 0 because the stored event has been used up.
		assertEquals(2, notification.AndroidNotificationGetLaunchNotification());
		assertEquals("friendMove", NativeAndroidNotification.eventName);
		assertEquals("game=42", NativeAndroidNotification.eventData);
		assertEquals(0, notification.AndroidNotificationGetLaunchNotification());
	}

	@Test
	public void nothingPostedInFrontOrWithoutBundleAndPlainLaunchIsRegular()
	{
		// The game is still in front here, so this message posts nothing.
		receiveMessage(message());
		game.pause();
		receiveMessage(null);

		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(0, new AndroidNotification().AndroidNotificationGetLaunchNotification());
	}
}
