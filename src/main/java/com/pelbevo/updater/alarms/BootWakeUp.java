/*
 * Reschedules the repeating update alarm under Global.ALARM_ID when this receiver fires, using the
 * stored spinner1 interval; scheduling errors are only logged.
 */
package com.pelbevo.updater.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelbevo.updater.objects.Global;

public class BootWakeUp extends BroadcastReceiver {

	private static SharedPreferences myPrefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		// set the settings tracker
		myPrefs = context.getSharedPreferences("myPrefs", context.MODE_PRIVATE);
        // A non-numeric value throws here, outside the try.
        int refresh_time=Integer.parseInt(myPrefs.getString("spinner1", "5"));
		try {
			SetAlarm.setSettingsAlaram(context,Global.ALARM_ID,refresh_time);
		} catch (Exception e) {
			Log.e("BootWakeUp OnReceive", ""+e.toString());
		}


		
	}

}
