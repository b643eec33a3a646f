/*
 * Follows the real launch order: the activity starts, the registration service it started is run
 * by hand, and the local broadcast is delivered. Only then are the native-side calls made, on a
 * fresh AndroidNotification. The returned values are printed, not asserted.
 */
package com.lanvavan.wordspell1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanvavan.Notifications.AndroidNotification;
import com.lanvavan.Notifications.RegistrationIntentService;

import org.cocos2dx.cpp.NativeAndroidNotification;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Starts the game under Robolectric as the launcher would, then makes the calls the game's C++ side
 * makes, printing what each returns. Run alone: mvn test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Lets the two creates below set exact alarms.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// The launch intent comes from the manifest, so the printed class is whatever activity the
		// manifest names as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Main.class, launch).setup();
		Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		// Delivers the registration broadcast so the token is set before it is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Launched " + launch.getComponent().getClassName() + "; token to native side: " + NativeAndroidNotification.token);

		AndroidNotification notification = new AndroidNotification();
		// Fire times are in seconds: daily is set 86400 s (a day) ahead and bonus 3600 s (an hour)
		// ahead.
		long now = System.currentTimeMillis() / 1000;
		notification.AndroidNotificationCreate("daily", "Word Spell", "Your daily puzzle is ready", "New puzzle", "1", now + 86400, 1);
		notification.AndroidNotificationCreate("bonus", "Word Spell", "Collect your bonus", "Bonus", "2", now + 3600, 2);
		System.out.println("IsAndroidNotificationPresent(daily) = " + notification.IsAndroidNotificationPresent("daily"));
		System.out.println("IsAndroidNotificationPresent(bonus) = " + notification.IsAndroidNotificationPresent("bonus"));
		// Erasing bonus lets the next line show that it is gone.
		System.out.println("AndroidNotificationErase(bonus) = " + notification.AndroidNotificationErase("bonus"));
		System.out.println("IsAndroidNotificationPresent(bonus) = " + notification.IsAndroidNotificationPresent("bonus"));
		notification.AndroidNotificationSetAppBadge(4);
		System.out.println("AndroidNotificationGetAppBadge() = " + notification.AndroidNotificationGetAppBadge());
		// This launch came from the launcher with no "fromRemoteNotif" extra, so Main stored no
		// event for it.
		System.out.println("AndroidNotificationGetLaunchNotification() = " + notification.AndroidNotificationGetLaunchNotification());
	}
}
