/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper, which is not rebuilt here. It keeps only
 * what the game's code asks of the engine: the running game activity and whether it is in front.
 * The game's activity sets both through init, onResume and onPause.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper
{
	private static Activity sActivity = null;
	private static boolean sActivityVisible = false;

	public static void init(final Activity activity)
	{
		sActivity = activity;
	}

	public static Activity getActivity()
	{
		return sActivity;
	}

	public static void onResume()
	{
		sActivityVisible = true;
	}

	public static void onPause()
	{
		sActivityVisible = false;
	}

	public static boolean isActivityVisible()
	{
		return sActivityVisible;
	}
}
