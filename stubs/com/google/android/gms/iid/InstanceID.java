/*
 * Stand-in for the push service's client that issues registration tokens (GCM's InstanceID), which
 * can't be had here. It makes the instance id once, keeps it in the app's preferences, and derives
 * each token from that id, the sender id and the scope, so an install gets the same token again
 * for the same sender. No server is asked.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID
{
	private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";

	private final String mId;

	private InstanceID(String id)
	{
		mId = id;
	}

	public static InstanceID getInstance(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = settings.getString("id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			settings.edit().putString("id", id).commit();
		}
		return new InstanceID(id);
	}

	/** Refuses an empty sender id, as the push service does. */
	public String getToken(String authorizedEntity, String scope) throws IOException
	{
		if (authorizedEntity == null || authorizedEntity.isEmpty())
			throw new IOException("INVALID_SENDER");
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((mId + "|" + authorizedEntity + "|" + scope).getBytes(StandardCharsets.UTF_8));
			StringBuilder token = new StringBuilder(mId).append(':');
			for (byte b : hash)
				token.append(String.format("%02x", b));
			return token.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}
}
