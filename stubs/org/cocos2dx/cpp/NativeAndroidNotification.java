/*
 * Stand-in for the game's C++ side, which is not here: a Robolectric shadow that receives the calls
 * AndroidNotification makes to its native methods and keeps what they carry. robolectric.properties
 * names it as a shadow.
 */
package org.cocos2dx.cpp;

import com.lanvavan.Notifications.AndroidNotification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AndroidNotification.class)
public class NativeAndroidNotification
{
	public static String token = null;
	public static String eventName = null;
	public static String eventData = null;

	@Implementation
	protected static void SetRemoteNotificationToken(final String newToken)
	{
		token = newToken;
	}

	@Implementation
	protected static void OnRemoteNotification(final String name, final String data)
	{
		eventName = name;
		eventData = data;
	}

	@Resetter
	public static void reset()
	{
		token = null;
		eventName = null;
		eventData = null;
	}
}
