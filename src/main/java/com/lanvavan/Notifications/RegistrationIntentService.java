package com.lanvavan.Notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets a registration token for the game's sender id and sends it back as the local broadcast
 * "registrationComplete" with the extra "TOKEN"; the broadcast carries no token when none is issued.
 */
public class RegistrationIntentService extends IntentService
{
	private static final String TAG = "SSKRegistration";

	public RegistrationIntentService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Intent registrationComplete = new Intent("registrationComplete");
		try
		{
			String token = InstanceID.getInstance(this).getToken(AndroidNotification.getSenderId(), "GCM");
			registrationComplete.putExtra("TOKEN", token);
		}
		catch (IOException e)
		{
			Log.d(TAG, "No registration token", e);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
