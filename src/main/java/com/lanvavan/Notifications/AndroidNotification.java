/*
 * Schedules, records and cancels local notifications for the game, and passes remote-notification
 * data to native code through JNI. AndroidNotificationCreate builds an Intent aimed at
 * LocalNotification and arms an exact RTC alarm keyed by the hash of the notification name. It
 * also saves the same fields in the SSK_LOCAL_NOTIFICATIONS_WORDSPELL preferences, under keys
 * suffixed by that id, plus a comma-separated id list. AndroidNotificationErase and
 * IsAndroidNotificationPresent read and rewrite that list. Init wires a local receiver for the
 * registration token and starts RegistrationIntentService; NotificationService posts a tray
 * notification from an incoming bundle, and the badge methods delegate to SamsungBadger.
 */
package com.lanvavan.Notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvavan.toybox.utils.badging.SamsungBadger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AndroidNotification 
{
	/**
	 * Static and created only on the first Init, so later Init calls hand the same receiver object
	 * to LocalBroadcastManager instead of building a new one.
	 */
	private static BroadcastReceiver mRegistrationBroadcastReceiver;
	
	private static final String TAG = "SSKAndroidNotification";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
    /**
     * The one LocalNotification instance registered at runtime for the
     * "android.intent.action.test" action, created on the first AndroidNotificationCreate call;
     * being static, later calls see it non-null and skip registration.
     */
    private static LocalNotification sLocalNotification = null;

	/**
	 * Registers for the in-process "registrationComplete" broadcast, whose "TOKEN" extra goes to
	 * native SetRemoteNotificationToken, then starts RegistrationIntentService. The receiver is
	 * registered before the service starts, so a broadcast sent by the service cannot arrive
	 * before anyone listens. LocalBroadcastManager delivers only broadcasts sent inside this
	 * process.
	 */
	public boolean Init()
    {
    	android.util.Log.d("SSK", "In AndroidNotification Init() method");     
    	if (mRegistrationBroadcastReceiver == null)
    	{
	        mRegistrationBroadcastReceiver = new BroadcastReceiver() 
	        {
	            @Override
	            public void onReceive(Context context, Intent intent) 
	            {
            		String token = intent.getStringExtra("TOKEN");
	            	android.util.Log.d("SSKLOG", "token: "+token);
	            	SetRemoteNotificationToken(token);
	            }
	        };
    	}

    	LocalBroadcastManager.getInstance(Cocos2dxHelper.getActivity().getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
        RegisterRemoteNotification();
 
    	return false;
    }
    
    /**
     * Implemented in native code and reached through JNI; among the shown code,
     * SetRemoteNotificationToken is called from Init's receiver and OnRemoteNotification from
     * AndroidNotificationGetLaunchNotification.
     */
    static native void SetRemoteNotificationToken(final String token);
    public static native void OnRemoteNotification(final String eventName, final String eventData);
    static native void OnRegister();
    static native void OnUnregister();
    static native void OnToast(final String message);

    /**
     * Starts RegistrationIntentService through the application context; Init's receiver is the
     * side that waits for the "registrationComplete" result.
     */
    private void RegisterRemoteNotification()
    {
        Intent intent = new Intent(Cocos2dxHelper.getActivity().getApplicationContext(), RegistrationIntentService.class);
        Cocos2dxHelper.getActivity().getApplicationContext().startService(intent);
    }
    
    private void UnregisterRemoteNotification()
    {

    }

    /**
     * Returns true only when Google Play services reports SUCCESS. For an error the user can
     * resolve, it first shows the library's error dialog with request code
     * PLAY_SERVICES_RESOLUTION_REQUEST, and then returns false in every non-success case.
     */
    private boolean CheckPlayServices()
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(Cocos2dxHelper.getActivity());
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (apiAvailability.isUserResolvableError(resultCode))
            {
                apiAvailability.getErrorDialog(Cocos2dxHelper.getActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
    
    /**
     * Tells the caller whether the launch came from a remote notification: 2 for push, 0 for
     * regular. A true "wordnotif" flag in SSK_REMOTE_NOTIFICATIONS_WORDSPELL marks a pending
     * event, whose stored name and data go to native OnRemoteNotification. The file is then
     * cleared, so a second call returns 0 and the same event is not delivered twice. A missing
     * flag also yields 0.
     */
    public int AndroidNotificationGetLaunchNotification()
    {
    	int AndroidNotificationType_Regular = 0;
    	int AndroidNotificationType_Push = 2;
 		
 		int result = AndroidNotificationType_Regular;
 		
		SharedPreferences settings = Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences("SSK_REMOTE_NOTIFICATIONS_WORDSPELL", android.content.Context.MODE_PRIVATE);

		if (settings != null)
		{
			if (settings.getBoolean("wordnotif", false) == true)
			{
				String eventName = settings.getString("eventName", "");
    			String eventData = settings.getString("eventData", "");
    			
    			this.OnRemoteNotification(eventName, eventData);
    			 				
				SharedPreferences.Editor editor = settings.edit();
				// clear removes every key in this preference file, not just the flag and the two
				// event strings read above.
				editor.clear();

				editor.commit();
				result = AndroidNotificationType_Push;
			}
		}
        
        return result;
    }

	/**
	 * Arms one alarm per name and saves its fields so LocalNotification can re-arm it after a
	 * reboot. time is seconds since the epoch and is multiplied by 1000 for AlarmManager, e.g.
	 * time 90 gives 90000 ms. Calling again with the same name cancels and re-arms the alarm and
	 * overwrites the stored record, so one name never has two pending alarms.
	 */
	public void AndroidNotificationCreate(java.lang.String name, java.lang.String caption, java.lang.String message, java.lang.String text, java.lang.String notifid, long time, int badgeNo)
    {
		Log.d("WordSpell", "In AndroidNotificationCreate method ");
        
        // The hash doubles as the PendingIntent request code and the preference-key suffix, so two
        // names with equal hashCode share one alarm and one stored record.
        int notificationId = name.hashCode();
        
        Intent intent = new Intent(Cocos2dxHelper.getActivity().getApplicationContext(), LocalNotification.class);
        intent.putExtra("eventId", notificationId);
        intent.putExtra("eventTitle", caption);
        intent.putExtra("eventMessage", message);
        intent.putExtra("tickerMessage", text);
        intent.putExtra("badgeNo", badgeNo);
        intent.putExtra("wordnotif", notifid);
        
        // On API 33 (TIRAMISU) and later, registerReceiver takes an export flag;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (sLocalNotification == null)
        {
        	sLocalNotification = new LocalNotification();
            
            IntentFilter filter = new IntentFilter("android.intent.action.test");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                Cocos2dxHelper.getActivity().getApplicationContext().registerReceiver(sLocalNotification, filter, Context.RECEIVER_NOT_EXPORTED);
            }else {
                Cocos2dxHelper.getActivity().getApplicationContext().registerReceiver(sLocalNotification, filter);
            }
        }

        // From API 31 (S) a PendingIntent must state its mutability, hence FLAG_IMMUTABLE.
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and an
        // equal Intent, ignoring extras, and replaces its extras with these.
        PendingIntent alarmIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			alarmIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}else {
			alarmIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
        
        AlarmManager alarmManager = (AlarmManager) Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
        
        // Cancelling first drops any alarm already set for this id, so the setExact call below
        // replaces it rather than adding a second one.
        alarmManager.cancel(alarmIntent);

		// On API 31+ the alarm is set only when canScheduleExactAlarms is true; when it is false
		// no alarm is armed here, yet the record below is still saved.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			if (alarmManager.canScheduleExactAlarms()) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, (time * 1000), alarmIntent);
			}
		}else{
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, (time * 1000), alarmIntent);
		}

        // FLAG_NO_CREATE looks up the PendingIntent built above without making a new one,
        // returning null if none matches; only a non-null result leads to the record being saved.
        PendingIntent checkIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			checkIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        }else{
			checkIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, intent, PendingIntent.FLAG_NO_CREATE);
		}
       
        if (checkIntent != null)
        {
                SharedPreferences settings = Cocos2dxHelper.getActivity().getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDSPELL", Context.MODE_PRIVATE);
                // notificationIds holds the scheduled ids as a comma-separated string, e.g.
                // "123,-456" (hash codes can be negative). An id already present is not appended
                // again, so rescheduling "123" keeps the list unchanged.
                String notificationsList = settings.getString("notificationIds", "");
                String newNotificationList = "";
        	try {
        		if (notificationsList.length() > 0)
        		{
        			String[] idList = notificationsList.split(",");
        			boolean exists = false;
        			for (int i=0;i<idList.length;i++)
        			{
        				if (Integer.parseInt(idList[i]) == notificationId)
        				{
        					exists = true;
        					break;
        				}
        			}
        			if (exists == false)
        				newNotificationList = notificationsList + "," + notificationId;
        			else
        				newNotificationList = notificationsList;
        		}else{
        			newNotificationList = "" + notificationId;
        		}
        	}catch (Exception e){
                    SharedPreferences.Editor editor = settings.edit();
                    editor.clear();
                    editor.commit();
                    Log.d("WordSpell", "In AndroidNotificationCreate method loc 1");
                                   return;
        	}
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("notificationIds", newNotificationList);
                // Each field is stored under its name plus the id, e.g. "eventTitle-456".
                // LocalNotification reads these keys at boot and removes them when the
                // notification fires, so the names here must match there.
                editor.putInt("eventId"+notificationId, notificationId);
                editor.putString("eventTitle"+notificationId, caption);
                editor.putString("eventMessage"+notificationId, message);
                editor.putString("tickerMessage"+notificationId, text);
                editor.putLong("fireDate"+notificationId, time);
                editor.putInt("badgeNo"+notificationId, badgeNo);
                editor.putString("wordnotif"+notificationId, notifid);
                editor.commit();
        }
    }
    
    /**
     * Cancels the alarm for name.hashCode() and removes that id and its per-id keys, returning
     * true only if the id was in the stored list. This Intent carries no extras, but PendingIntent
     * matching ignores extras, so it matches the one AndroidNotificationCreate built for the same
     * component and request code.
     */
    public boolean AndroidNotificationErase(java.lang.String name)
    {
        int notificationId = name.hashCode();

        Intent intent = new Intent(Cocos2dxHelper.getActivity(), LocalNotification.class);

        PendingIntent checkIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			checkIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}else {
			checkIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

        if (checkIntent == null)
        {
            /* intent not found */
            return false;
        }
        else
        {
            AlarmManager alarmManager = (AlarmManager) Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(checkIntent);
        }
        
        boolean existed = false;
        
        SharedPreferences settings = Cocos2dxHelper.getActivity().getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDSPELL", Context.MODE_PRIVATE);
        String notificationsList = settings.getString("notificationIds", "");
        String newNotificationList = "";
        try
        {
                // An empty list returns false without cancelling anything else or writing
                // preferences.
                if (notificationsList.length() > 0)
                {
                        String[] idList = notificationsList.split(",");
                        for (int i=0;i<idList.length;i++)
                        {
                                // Rebuilds the list without this id and puts commas only between
                                // kept entries: "5,7,9" minus 7 gives "5,9", and removing the only
                                // entry leaves "".
                                if (Integer.parseInt(idList[i]) != notificationId)
                                {
                                        if (newNotificationList.length() > 0)
                                                newNotificationList = newNotificationList + ",";
                                        newNotificationList = newNotificationList + idList[i];
                                }else
                                {
                                        existed = true;
                                }
                        }
                }else{
                        return false;
                }
        }catch (Exception e){
                // As in AndroidNotificationCreate, an unparsable entry clears the whole file; the
                // alarm has already been cancelled above.
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.commit();
                return false;
        }
            
        
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("notificationIds", newNotificationList);
        editor.remove("eventId"+notificationId);
        editor.remove("eventTitle"+notificationId);
        editor.remove("eventMessage"+notificationId);
        editor.remove("tickerMessage"+notificationId);
        editor.remove("fireDate"+notificationId);
        editor.remove("badgeNo"+notificationId);
        editor.remove("wordnotif"+notificationId);
        
        editor.commit();
        
        return existed;
    }
    
    /**
     * Consults only the stored id list, not AlarmManager, so it reports ids saved by
     * AndroidNotificationCreate that neither erase nor delivery has removed. An empty list, or an
     * entry that fails to parse, yields false.
     */
    public boolean IsAndroidNotificationPresent(java.lang.String name)
    {
	    int eventID = name.hashCode();
	    boolean result = false;
		Log.d("WordBloom", "In IsAndroidNotificationPresent: method looking for  " + name);
	    SharedPreferences settings = Cocos2dxHelper.getActivity().getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDSPELL", android.content.Context.MODE_PRIVATE);
	    
        String localNotifications = settings.getString("notificationIds", "");
        
        try
	    {
        	if (localNotifications.length() > 0)
        	{
		        String[] fields = localNotifications.split(",");
		        
		        for (int i=0;i<fields.length;i++)
		        {
		        	int tempEventId = Integer.parseInt(fields[i]);
		        	if (tempEventId == eventID)
		        	{
						Log.d("WordBloom", "In IsAndroidNotificationPresent: method we have  " + name);
		        		result = true;
		        		break;
		        	}
		        }
        	}
	    }catch (Exception e){
	        result = false;
	    }
	    if (result == false)
		Log.d("WordBloom", "In IsAndroidNotificationPresent: method we dont have  " + name);
 		
		return result;
    }
    
    
	public static String  getSenderId()
	{
		return "993876965943"; 
	}
    
    /**
     * IntentService that reads a Bundle from the "BUNDLE" extra and posts its "message" string.
     * Intents without that bundle are ignored, and the base class handles intents one at a time on
     * a worker thread.
     */
    public static class NotificationService extends IntentService 
    {
    	public NotificationService() 
        {
    		super(NotificationService.class.getSimpleName());		
    	}

		@Override
		protected void onHandleIntent(Intent intent) 
		{
			Bundle bundle = intent.getBundleExtra("BUNDLE");
			 
			if (bundle != null)
			{	
		        String msg = bundle.getString("message");
		        
		        ShowNotification(msg, 0, bundle);
			}
		}
		
		/**
		 * Posts only when the game is not in front, meaning isActivityVisible is false or the
		 * static paused flag is set. Tapping opens the launcher activity as single top. When the
		 * bundle holds both "name" and "data", those and "gameID" travel as extras with
		 * "fromRemoteNotif" set to true.
		 */
		private void ShowNotification(String message, int badge, Bundle bundle)
		{
			try{
				java.lang.Class.forName("com.lanvavan.wordspell1.Main");
			}catch (Exception e){
				try {
					java.lang.Class.forName("com.lanvavan.wordspell1.Main");
				}catch (Exception f){
				}
			}
			boolean isActive = Cocos2dxHelper.isActivityVisible();
			if (paused == true)
				isActive = false;
			android.util.Log.v("SSKAndroidNotification", "isactive? "+isActive);
			if (isActive == false)
			{
				Context application = getApplicationContext();
				Intent intent = application.getPackageManager().getLaunchIntentForPackage( application.getPackageName() );
	            intent.addCategory( Intent.CATEGORY_LAUNCHER );
	            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
	       
	            if (bundle.getString("name") != null && bundle.getString("data") != null)
				{
					String eventName = bundle.getString("name");
					String eventData = bundle.getString("data");
					String eventGameID = bundle.getString("gameID");
					intent.putExtra("eventName", eventName);
					intent.putExtra("eventData", eventData);
					intent.putExtra("eventGameID", eventGameID);
					intent.putExtra("fromRemoteNotif", true);
				}
				// Request code 0 with FLAG_UPDATE_CURRENT means each new notification's extras
				// overwrite those of the previous content PendingIntent.
				PendingIntent contentIntent;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
					contentIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				}else {
					contentIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				
				NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					Notification.Builder builder = new Notification.Builder(application);
					// From API 26 a notification without a channel is dropped; this uses LocalNotification's.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
					{
						NotificationChannel mChannel = new NotificationChannel(LocalNotification.NOTIFICATION_Service_CHANNEL_ID, "WSNotif Service", NotificationManager.IMPORTANCE_HIGH);
						mChannel.setDescription("WSNotif Service");
						notificationManager.createNotificationChannel(mChannel);
						builder.setChannelId(LocalNotification.NOTIFICATION_Service_CHANNEL_ID);
					}
					builder.setContentIntent(contentIntent)
		                .setSmallIcon(R.mipmap.icon_notif)
		                .setLargeIcon(BitmapFactory.decodeResource(application.getResources(),R.mipmap.ic_launcher))
		                .setTicker(message)
		                .setContentTitle("Word Spell")
		                .setWhen(System.currentTimeMillis())
		                .setAutoCancel(true)
		                .setContentText(message);
		            	// Notification id 0 is also used by LocalNotification, so each notify here
		            	// replaces whichever notification was shown last under that id.
		            	notificationManager.notify(0, new Notification.BigTextStyle(builder).bigText(message).build());
						// The badge is bumped only when Cocos2dxHelper still holds an activity,
						// whose class is the key SamsungBadger uses.
						if (Cocos2dxHelper.getActivity() != null){
							Activity activity = Cocos2dxHelper.getActivity();
                            SamsungBadger badger = SamsungBadger.getInstance(activity.getApplicationContext());
                            badger.incrementBadgeCount(activity.getClass());
						}
				}
				else
				{	
	                // Before API 16 the fields are set directly, and the id is the current time
	                // cast to int, so these notifications do not replace one another.
	                Notification notification = new Notification();
	                notification.icon = R.mipmap.icon_notif;
	                notification.tickerText = message;
	                notification.number = badge;
	                notification.when = System.currentTimeMillis();
	                notification.flags |= Notification.FLAG_AUTO_CANCEL;
	                notification.defaults = Notification.DEFAULT_ALL;
	        
	                notification.contentIntent = contentIntent;
	                notificationManager.notify((int)System.currentTimeMillis(), notification);
					}
			}
		}
		
    } 

	/**
	 * Stores the count for the current activity class; a count of 0 also calls clearBadgeCount.
	 */
	public void AndroidNotificationSetAppBadge (int badgeCount) {
		Activity activity = Cocos2dxHelper.getActivity();
		SamsungBadger.getInstance(activity.getApplicationContext()).setCurrentBadgeCount(activity.getClass(), badgeCount);
		if (badgeCount == 0) {
			AndroidNotificationClearAppBadge();
		}
	}

	/**
	 * Reads the count SamsungBadger keeps for the current activity class.
	 */
	public int AndroidNotificationGetAppBadge () {
		Activity activity = Cocos2dxHelper.getActivity();
                        return SamsungBadger.getInstance(activity.getApplicationContext()).getCurrentBadgeCount(activity.getClass());
	}

	public void AndroidNotificationClearAppBadge () {
		Activity activity = Cocos2dxHelper.getActivity();
                        SamsungBadger.getInstance(activity.getApplicationContext()).clearBadgeCount(activity.getClass());
	}
    
    /**
     * Read by NotificationService; when true, a notification is posted even if the activity
     * reports itself visible.
     */
    public static boolean paused = false;
    
}
