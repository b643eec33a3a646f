package com.lanvavan.wordspell1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvavan.Notifications.AndroidNotification;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's activity. It hands itself to the engine, keeps the event of a remote notification it
 * was opened from for AndroidNotificationGetLaunchNotification, and registers for remote
 * notifications.
 */
public class Main extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);

		Intent intent = getIntent();
		if (intent.getBooleanExtra("fromRemoteNotif", false))
		{
			getSharedPreferences("SSK_REMOTE_NOTIFICATIONS_WORDSPELL", MODE_PRIVATE).edit()
				.putBoolean("wordnotif", true)
				.putString("eventName", intent.getStringExtra("eventName"))
				.putString("eventData", intent.getStringExtra("eventData"))
				.commit();
		}

		new AndroidNotification().Init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Cocos2dxHelper.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Cocos2dxHelper.onPause();
	}
}
