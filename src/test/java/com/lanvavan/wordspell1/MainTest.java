/*
 * Checks that the manifest's launcher intent opens Main. It also checks that starting Main hands
 * the activity to Cocos2dxHelper, marks it visible and starts the registration service.
 */
package com.lanvavan.wordspell1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanvavan.Notifications.RegistrationIntentService;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Test
	public void launcherStartsGameAndRegistration()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		// setup takes the activity through create, start and resume, so onResume has already
		// marked it visible.
		Main game = Robolectric.buildActivity(Main.class, launch).setup().get();

		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		assertSame(game, Cocos2dxHelper.getActivity());
		assertTrue(Cocos2dxHelper.isActivityVisible());
		// Starting Main must leave the registration service as the first service started.
		assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
