/*
 * Runs a time-limited watch sync as a foreground service, started with either the
 * Bering_Watch_Sync or the Bering_Watch_Arrival boolean extra. onStartCommand first checks whether
 * this app's own task is on top and, if so, stops without connecting. Otherwise it calls
 * app.ConnectWatch and posts a 90 s timeout that stops scanning and stops the service. A
 * successful connection reported through ComponentReceiver sets Sync_Succes and ends the service
 * 10 s later instead. In arrival mode, where MSGstay is true, the service also posts a success or
 * failure notification with id 203016.
 */
package com.elvefen.application;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elvefen.core.MainDisplay;
import com.gardenia.bering.R;

public class Background_Sync extends Service
{
	/**
	 * Kept across start commands, so if the foreground lookup throws, the value from the previous
	 * command, or false, is used.
	 */
	private boolean isOnTop 	= false;
	/**
	 * Reset only in onCreate, so once the receiver sets it, it stays true for later commands until
	 * the service is destroyed and recreated.
	 */
	private boolean Sync_Succes = false;
	/**
	 * True only for an arrival run; both delayed runnables read it when they fire, so a later sync
	 * command turns off the notice of a pending arrival run.
	 */
	private boolean MSGstay = false;
	private Core_Application app;
	/** Runs the scan window and the success delay; whatever is left is dropped in onDestroy. */
	private final Handler Timer = new Handler();
	
	@Override
	public IBinder onBind(Intent intent) { return null; }
	@Override
	public void onCreate() 
	{
		// Goes to the foreground first, with notification id 16502; getMyActivityNotification sets
		// what tapping it does.
		startForeground(16502,getMyActivityNotification("Synchronization"));
		// Must be assigned before registerReceiver below, because ComponentFilter reads
		// app.BLE_Watch_Commands.
		app = (Core_Application) getApplicationContext();
		Sync_Succes = false;
		
		// Listens for app.BLE_Watch_Commands while the service lives, which is how Sync_Succes gets
		// set.
		registerReceiver(ComponentReceiver,ComponentFilter());
		
		super.onCreate();
	}
	@Override
	public void onDestroy() 
	{
		// Drops the pending 90 s and 10 s runnables, so none of them calls Watch_StopScanning,
		// notify or stopSelf after the service is gone.
		Timer.removeCallbacksAndMessages(null);
		unregisterReceiver(ComponentReceiver);
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{		
		// The sync extra is tested first, so an intent with both extras runs as a plain sync with
		// no notices; an intent with neither reaches the final else and stops the service.
		Boolean StartSync = intent.getBooleanExtra("Bering_Watch_Sync", false);
		Boolean ArrivalSync = intent.getBooleanExtra("Bering_Watch_Arrival", false);
		
		if(StartSync)
		{
			MSGstay = false;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears any notification this app posted with id 1 before the new run.
			notificationManager.cancel(1);
				
			try
			{
				ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			
				// Reads the package of the top task's top activity and compares its label with
				// R.string.app_name; any exception, such as an empty task list, is swallowed and
				// leaves isOnTop unchanged.
				ActivityManager.RunningTaskInfo mRunningTask = mActivityManager.getRunningTasks(1).get(0);
				String ST_ForegroundActivity = mRunningTask.topActivity.getPackageName();
				
				PackageManager mPackageManager = getPackageManager();
				PackageInfo mPackageInfo = mPackageManager.getPackageInfo(ST_ForegroundActivity, 0);
				String ST_AppName = mPackageInfo.applicationInfo.loadLabel(mPackageManager).toString();
				
				isOnTop = ST_AppName.equals(getString(R.string.app_name));
			}
			catch(Exception e)
			{}
			
			// With the app in front, the service stops right away and no watch connection is
			// tried.
			if( isOnTop )
			{
				stopSelf();
			}
			else
			{
				app.ConnectWatch();
				// 90000 ms gives a 90 s scan window; unless a success stops the service first,
				// scanning is stopped and the service ends.
				Timer.postDelayed(new Runnable(){public void run(){ app.Watch_StopScanning(); stopSelf(); }},90000);
			}
		}
		else if(ArrivalSync)
		{
			MSGstay = true;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
				
			try
			{
				ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			
				ActivityManager.RunningTaskInfo mRunningTask = mActivityManager.getRunningTasks(1).get(0);
				String ST_ForegroundActivity = mRunningTask.topActivity.getPackageName();
				
				PackageManager mPackageManager = getPackageManager();
				PackageInfo mPackageInfo = mPackageManager.getPackageInfo(ST_ForegroundActivity, 0);
				String ST_AppName = mPackageInfo.applicationInfo.loadLabel(mPackageManager).toString();
				
				isOnTop = ST_AppName.equals(getString(R.string.app_name));
			}
			catch(Exception e)
			{}
			
			if( isOnTop )
			{
				stopSelf();
			}
			else
			{
				app.ConnectWatch();
				Timer.postDelayed(new Runnable()
				{
					public void run()
					{
						app.Watch_StopScanning();
						
						Log.d("DebugMessage","Time is up : " + Sync_Succes);
						// The failure notice needs both conditions: no success has been reported,
						// and this is still an arrival run.
						if((Sync_Succes == false) && (MSGstay == true))
						{
						    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);			        
						    Bitmap BitmapIcon = BitmapFactory.decodeResource(getResources(),R.drawable.noti_icon);
						        
						    Intent notificationIntent = new Intent(Background_Sync.this,MainDisplay.class);
						    // Request code 0 and no flags; tapping the notice opens MainDisplay.
						    PendingIntent pendingIntent = PendingIntent.getActivity(Background_Sync.this, 0,notificationIntent,0);
						        
						    Notification tBNot = new NotificationCompat.Builder(Background_Sync.this)
						        					 .setContentTitle(getString(R.string.app_name))
						        					 .setContentText(getString(R.string.Notification_Content))                   
						        					 .setTicker("Trip_Schedule")
						        					 .setContentIntent(pendingIntent)
						        					 .setAutoCancel(true)
						        					 .setSmallIcon(R.drawable.small_icon)
						        					 .setLargeIcon(BitmapIcon)
						        					 .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						        					 .build();
						        
						    // Uses the same id as the success notice, so whichever is posted later
						    // replaces the other.
						    notificationManager.notify(203016, tBNot);
						}
						
						stopSelf();
					}
				},90000);
			}
		}
		else
		{
			stopSelf();
		}
		
		return START_NOT_STICKY;
	}
	
	/**
	 * The content intent restarts this service with only Analog_Watch_Close set, which
	 * onStartCommand treats as neither mode, so it stops the service.
	 */
	private Notification getMyActivityNotification(String text)
	{
		Intent PushAction = new Intent(this, Background_Sync.class);
		PushAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PushAction.putExtra("Analog_Watch_Close", true);
		PendingIntent pendIntent = PendingIntent.getService(this, 0, PushAction, 0);
		
        Bitmap BitmapIcon = BitmapFactory.decodeResource(getResources(),R.drawable.noti_icon);
        
        return new Notification.Builder(this)
			.setContentTitle("Bering Connection")
			.setContentText(text)
			.setSmallIcon(R.drawable.small_icon)
			.setLargeIcon(BitmapIcon)
			.setContentIntent(pendIntent)
			.getNotification();
	}
	
	private IntentFilter ComponentFilter()
    {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(app.BLE_Watch_Commands);
		return intentFilter;
    }
	/**
	 * Only a BLE_Watch_Commands broadcast with both Watch_Status and Paired_Connect true counts as a
	 * successful sync.
	 */
	private final BroadcastReceiver ComponentReceiver = new BroadcastReceiver() 
	{
		@Override
        public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();
			if (action.equals(app.BLE_Watch_Commands))
			 {
				if (intent.getBooleanExtra("Watch_Status", false))
				{
					if (intent.getBooleanExtra("Paired_Connect", false)) 
					{
						// Set before the delay, so if the 90 s timeout fires in the meantime it
						// sees the success and skips the failure notice.
						Sync_Succes = true;
						Log.d("DebugMessage","Synced : " + Sync_Succes);
						// Each qualifying broadcast posts its own 10 s runnable; the first to run
						// calls stopSelf, and onDestroy then removes the rest along with the 90 s
						// timeout.
						Timer.postDelayed(new Runnable()
						{
							public void run()
							{
								// Checked when the runnable fires rather than when it was posted.
								if(MSGstay == true)
								{
								    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);			        
								    Bitmap BitmapIcon = BitmapFactory.decodeResource(getResources(),R.drawable.noti_icon);
								        
								    Intent notificationIntent = new Intent(Background_Sync.this,MainDisplay.class);
								    PendingIntent pendingIntent = PendingIntent.getActivity(Background_Sync.this, 0,notificationIntent,0);
								        
								    Notification tBNot = new NotificationCompat.Builder(Background_Sync.this)
								        					 .setContentTitle(getString(R.string.app_name))
								        					 .setContentText(getString(R.string.Notification_Content_Succes))                   
								        					 .setTicker("Trip_Schedule")
								        					 .setContentIntent(pendingIntent)
								        					 .setAutoCancel(true)
								        					 .setSmallIcon(R.drawable.small_icon)
								        					 .setLargeIcon(BitmapIcon)
								        					 .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
								        					 .build();
								        
								    notificationManager.notify(203016, tBNot);
								}
								
								stopSelf();
							}
						},10000);
					}
				 }
			}
        }
	};
}
