/*
 * Holds one badger per application context. Each count is written to a private preferences file
 * under the activity's class name and then broadcast. incrementBadgeCount and clearBadgeCount both
 * go through setCurrentBadgeCount, so every change is both stored and announced.
 */
package com.lanvavan.toybox.utils.badging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps each activity's badge count in the app's preferences and tells Samsung's launcher of every
 * change through its BADGE_COUNT_UPDATE broadcast. A count of 0 clears the badge.
 */
public class SamsungBadger
{
	private static SamsungBadger sInstance = null;

	private final Context mContext;
	private final SharedPreferences mSettings;

	private SamsungBadger(Context context)
	{
		mContext = context;
		mSettings = context.getSharedPreferences("SSK_APP_BADGE", Context.MODE_PRIVATE);
	}

	/** One instance per application. */
	public static synchronized SamsungBadger getInstance(Context context)
	{
		Context application = context.getApplicationContext();
		// A different application object, as a fresh test run gives, gets a new badger instead of
		// one bound to the old context.
		if (sInstance == null || sInstance.mContext != application)
			sInstance = new SamsungBadger(application);
		return sInstance;
	}

	public void setCurrentBadgeCount(Class<?> activityClass, int badgeCount)
	{
		// commit writes before it returns, so a read right after the broadcast sees the new count.
		mSettings.edit().putInt(activityClass.getName(), badgeCount).commit();

		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", badgeCount);
		intent.putExtra("badge_count_package_name", mContext.getPackageName());
		intent.putExtra("badge_count_class_name", activityClass.getName());
		mContext.sendBroadcast(intent);
	}

	public int getCurrentBadgeCount(Class<?> activityClass)
	{
		// 0 when the activity never had a count.
		return mSettings.getInt(activityClass.getName(), 0);
	}

	public void incrementBadgeCount(Class<?> activityClass)
	{
		// A stored 2 becomes 3, which is stored and broadcast like any other set.
		setCurrentBadgeCount(activityClass, getCurrentBadgeCount(activityClass) + 1);
	}

	public void clearBadgeCount(Class<?> activityClass)
	{
		setCurrentBadgeCount(activityClass, 0);
	}
}
