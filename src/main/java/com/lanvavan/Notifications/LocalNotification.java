/*
 * Posts scheduled local notifications and, after a device reboot, re-arms the alarms that feed
 * them. On BOOT_COMPLETED it reads the id list and per-id keys that AndroidNotificationCreate
 * saved in SSK_LOCAL_NOTIFICATIONS_WORDSPELL and sets one alarm per stored id. Any other intent is
 * taken as a fired alarm: its extras become a notification that opens the launcher activity. That
 * id and its keys are then removed, so a delivered notification is not restored at the next boot.
 */
package com.lanvavan.Notifications;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.text.SimpleDateFormat;

public class LocalNotification extends BroadcastReceiver
{
	private static final String NOTIFICATION_CHANNEL_ID = "wsnotification_channel_id";
	/**
	 * Channel id shared with AndroidNotification.NotificationService; both create it with the same
	 * name and IMPORTANCE_HIGH, and creating an existing channel does not reset the user's
	 * settings for it.
	 */
	static final String NOTIFICATION_Service_CHANNEL_ID = "wsservice_channel" ;

    @SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
    
	@SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context context, Intent intent)
    {
    	Log.d("WordSpell", "In LocalNotification:onReceive method loc 1");
    	// getAction is checked for null first because the alarm intents built by
    	// AndroidNotificationCreate and below set no action; compareTo equal to 0 means exact
    	// string equality.
    	if (intent.getAction() != null && intent.getAction().compareTo("android.intent.action.BOOT_COMPLETED") == 0)
    	{
        	Log.d("WordSpell", "In LocalNotification:onReceive method loc 2");
    		
    		SharedPreferences settings = context.getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDSPELL", android.content.Context.MODE_PRIVATE);
            String localNotifications = settings.getString("notificationIds", "");

            int length = localNotifications.length();
            // No stored ids means nothing to restore, and the notification branch below is not
            // reached either.
            if (length < 1)
                return;
        	Log.d("WordSpell", "In LocalNotification:onReceive method loc 3");
            
            String[] fields = localNotifications.split(",");
            
            for (int i=0;i<fields.length;i++)
            {
                // Entries with no stored id are skipped; an id may be below zero.
                int id = settings.getInt("eventId"+fields[i], -1);
                
                if (!settings.contains("eventId"+fields[i]))
                        continue;
                
                String eventTitle = settings.getString("eventTitle"+fields[i], "");
                String eventMessage = settings.getString("eventMessage"+fields[i], "");
                String tickerMessage = settings.getString("tickerMessage"+fields[i], "");
                String notifid = settings.getString("wordnotif"+fields[i], "");
                long firedate = 0;
                int badgeNo = 0;

                // getLong and getInt throw ClassCastException if the stored value has another
                // type; then the method returns and ids later in the list are not re-armed.
                try{
                    	firedate = settings.getLong("fireDate"+fields[i], 0);
                        badgeNo = settings.getInt("badgeNo"+fields[i], 0);
                }catch (Exception e){
                        return;
                }

            	Log.d("WordSpell", "In LocalNotification:onReceive method loc 4");
                // Same component and request code as the Intent AndroidNotificationCreate built,
                // so the cancel below removes any matching alarm before it is set again.
                Intent localIntent = new Intent(context, LocalNotification.class);
                localIntent.putExtra("eventId", id);
                localIntent.putExtra("eventTitle", eventTitle);
                localIntent.putExtra("eventMessage", eventMessage);
                localIntent.putExtra("tickerMessage", tickerMessage);
                localIntent.putExtra("badgeNo", badgeNo);
                localIntent.putExtra("wordnotif", notifid);
                
                PendingIntent alarmIntent;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
					alarmIntent = PendingIntent.getBroadcast(context, id, localIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				}else{
					alarmIntent = PendingIntent.getBroadcast(context, id, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
                
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(alarmIntent);
                // The stored fire date is in seconds
				// This uses set rather than setExact, which needs no exact-alarm permission. Per
				// AlarmManager, a fire time already past goes off right away.
				alarmManager.set(AlarmManager.RTC_WAKEUP, (firedate * 1000), alarmIntent);

            }
        
            return;
    	}

    	Log.d("WordSpell", "In LocalNotification:onReceive method loc 5");
        
        // Launch intent for this package. The alarm's "wordnotif" value rides along to the
        // activity, with "100" used when the alarm intent has none.
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        notificationIntent.addCategory( Intent.CATEGORY_LAUNCHER );
        
        String wsnotif = "100";
        if (intent.getStringExtra("wordnotif") == null){
        	wsnotif = "100";
        }else{
        	wsnotif = intent.getStringExtra("wordnotif");
        }
		Log.d("WordBloom", "In LocalNotification:onReceive method loc 5.1 " + wsnotif);

		notificationIntent.putExtra("wordnotif", wsnotif);
        
        // Request code 0 with FLAG_UPDATE_CURRENT means the latest notification's "wordnotif"
        // extra replaces the one in any earlier content PendingIntent.
        PendingIntent contentIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}else {
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // From API 26 a notification must name a channel, so the channel is created on each
        // delivery before building; notify with id 0 replaces the notification shown before.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) 
        {
			CharSequence name = "WSNotif Service";
			String description = "WSNotif Service";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_Service_CHANNEL_ID, name, importance);

			mChannel.setDescription(description);
			notificationManager.createNotificationChannel(mChannel);
			Notification.Builder builder = new Notification.Builder(context,NOTIFICATION_Service_CHANNEL_ID);
	        
	        builder.setContentIntent(contentIntent)
	                .setSmallIcon(R.mipmap.icon_notif)
	                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
	                .setTicker(intent.getStringExtra("tickerMessage"))
	                .setContentTitle(intent.getStringExtra("eventTitle"))
	                .setWhen(System.currentTimeMillis())
	                .setNumber(intent.getIntExtra("badgeNo", 0))
	                .setAutoCancel(true)
	                .setContentText(intent.getStringExtra("eventMessage"));

			notificationManager.notify(0, new Notification.BigTextStyle(builder).bigText(intent.getStringExtra("eventMessage")).build());
			Log.d("WordCross", "In LocalNotification:onReceive method loc 6.1");
		}
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
        {
            Notification.Builder builder = new Notification.Builder(context);
            
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.icon_notif)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
                    .setTicker(intent.getStringExtra("tickerMessage"))
                    .setContentTitle(intent.getStringExtra("eventTitle"))
                    .setWhen(System.currentTimeMillis())
                    .setNumber(intent.getIntExtra("badgeNo", 0))
                    .setAutoCancel(true)
                    .setContentText(intent.getStringExtra("eventMessage"));
            
            notificationManager.notify(0, new Notification.BigTextStyle(builder).bigText(intent.getStringExtra("eventMessage")).build());
        	Log.d("WordSpell", "In LocalNotification:onReceive method loc 6");
        }
        else
        {
            // Before API 16 the Notification fields are filled directly; only icon, ticker,
            // number, timestamp, flags and defaults are set here.
            Notification notification = new Notification();
            notification.icon = R.mipmap.ic_launcher;
            notification.tickerText = intent.getStringExtra("tickerMessage");
            notification.number = intent.getIntExtra("badgeNo", 0);
            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_ALL;

            notificationManager.notify(0, notification);
        	Log.d("WordSpell", "In LocalNotification:onReceive method loc 7");
        }

        
        // The delivered id comes from the alarm's "eventId" extra, defaulting to 0. Removing it
        // rebuilds the list like erase does, e.g. "5,7,9" with id 7 becomes "5,9". Entries that
        // fail to parse are left out of the new list.
        int id = intent.getIntExtra("eventId", 0);
                
        SharedPreferences settings = context.getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDSPELL", android.content.Context.MODE_PRIVATE);
        String localNotifications = settings.getString("notificationIds", "");
        
        String newList = "";
        
        if (localNotifications.length() > 0)
        {
                String[] fields = localNotifications.split(",");
            
                for (int i=0;i<fields.length;i++)
                {
                        try{
                                if (Integer.parseInt(fields[i]) != id)
                                {
                                        if (newList.length() > 0)
                                            newList = newList + ",";
                                        newList = newList + fields[i];
                                }
                        }catch (Exception e){
                                Log.v("LocalNotification", "Skipping id");
                        }
                }
        
                // Written only when the list was non-empty; with an empty list the per-id keys are
                // left as they are.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("notificationIds", newList);
                editor.remove("eventId"+id);
                editor.remove("eventTitle"+id);
                editor.remove("eventMessage"+id);
                editor.remove("tickerMessage"+id);
                editor.remove("fireDate"+id);
                editor.remove("badgeNo"+id);
                editor.remove("wordnotif"+id);
                editor.commit();
        }
        
    }
}
