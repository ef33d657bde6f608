/*
 * Acts on broadcasts whose msg extra is Trip_Schedule or Sync_Background and ignores any other
 * value. Trip_Schedule is handled only while this app is not in front, and ends in an arrival run
 * of Background_Sync. Sync_Background archives entries when the arrival time is due, always zeroes
 * Last_Sync_Time, starts a plain sync when a Device_ID is stored, and then calls
 * app.createBackgroundSync.
 */
package com.elvefen.application;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gardenia.bering.R;

public class NotificationReceiver extends BroadcastReceiver
{
	private Core_Application app;
	/**
	 * If the foreground lookup below throws, this keeps its earlier value, false on a new
	 * instance, so the app is treated as not in front.
	 */
	private boolean isOnTop;
	private SharedPreferences Prefs;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	    Bundle bData = intent.getExtras();

	    if(bData.get("msg").equals("Trip_Schedule"))
	    {
	    	try
			{
				ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			
				ActivityManager.RunningTaskInfo mRunningTask = mActivityManager.getRunningTasks(1).get(0);
				String ST_ForegroundActivity = mRunningTask.topActivity.getPackageName();
				
				PackageManager mPackageManager = context.getPackageManager();
				PackageInfo mPackageInfo = mPackageManager.getPackageInfo(ST_ForegroundActivity, 0);
				String ST_AppName = mPackageInfo.applicationInfo.loadLabel(mPackageManager).toString();
				
				isOnTop = ST_AppName.equals(context.getString(R.string.app_name));
			}
			catch(Exception e)
			{}
			
			if( !isOnTop )
			{
				Prefs = context.getSharedPreferences(context.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
				app = (Core_Application) context.getApplicationContext();		
				
				// Once the arrival time is reached, entries are archived, Last_Sync_Time is
				// reset to 0 and the arrival run starts.
				if(app.Check_TimeArrival())
				{
					app.StoreToHistoryList();
					Prefs.edit().putLong("Last_Sync_Time", 0).commit();
				
					Intent Action = new Intent(context,Background_Sync.class);
					Action.putExtra("Bering_Watch_Arrival", true);
				
					context.startService(Action);
				}
			}
	    }
	    else if(bData.get("msg").equals("Sync_Background"))
	    {
	    	Prefs = context.getSharedPreferences(context.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
			app = (Core_Application) context.getApplicationContext();
			
			if(app.Check_TimeArrival())
			{
				app.StoreToHistoryList();
				Prefs.edit().putLong("Last_Sync_Time", 0).commit();
			}
			       	
			// Runs whether or not arrival was due, so Last_Sync_Time is always 0 after this
			// branch.
			Prefs.edit().putLong("Last_Sync_Time", 0).commit();
			
			// "---" is the default when no Device_ID is stored, and in that case no sync service
			// is started.
			if(!Prefs.getString("Device_ID", "---").equals("---"))
			{
				Intent Action = new Intent(context,Background_Sync.class);
				Action.putExtra("Bering_Watch_Sync", true);
			
				context.startService(Action);
			}
				
			// Called on every Sync_Background broadcast, including when no sync was started.
			app.createBackgroundSync();
	    }
	}
}
