/*
 * Schedules, reschedules, cancels and probes a repeating RTC_WAKEUP alarm that broadcasts to
 * SettingsAlaramReciever, with alarmId as the PendingIntent request code. Every method builds an
 * intent for the same component, and extras take no part in PendingIntent matching, so cancel and
 * probe find the alarm that was set with the extra. updateSettingsAlaram cancels and then sets.
 */
package com.pelbevo.updater.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class SetAlarm {
	
	
	private static String KEY_ALARM_IDS="alarmId";
	 
	 
	 /**
	  * First fire is minutes from now, then every minutes: 5 gives 60*5*1000 = 300000 ms. The
	  * product is int, so it overflows above about 35791 minutes.
	  */
	 public static void setSettingsAlaram(Context context ,int alarmId,int minutes){

         // compute milliseconds from minutes given                              
		  long milliSeconds = 60 * minutes * 1000;
	       Intent intent = new Intent(context, SettingsAlaramReciever.class);
	       
	       intent.putExtra(KEY_ALARM_IDS, alarmId);
		 Calendar c = Calendar.getInstance();
	      c.add(Calendar.MINUTE, minutes);
	
	      // A second call with the same alarmId reuses this PendingIntent, and AlarmManager
	      // replaces its earlier alarm instead of adding one.
	      PendingIntent sender = PendingIntent.getBroadcast(context,alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	      am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), milliSeconds, sender);


		  Log.e("SetAlarm", "Settings Alarm Started");
		 Log.e("SetAlarm","minutes "+minutes);



      }
	 public static void updateSettingsAlaram(Context context ,int alarmId,int minutes){
	     
	     cancelSettingsAlaram(context, alarmId);
         setSettingsAlaram(context, alarmId ,minutes);
		 Log.e("SetAlarm","Settings Alarm Updated");
 
 	        
      }
	 
	 public static void  cancelSettingsAlaram(Context context ,int alarmId){
	      
	        Intent intent = new Intent(context, SettingsAlaramReciever.class);
	        PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        am.cancel(sender);
	        // Cancelling the PendingIntent itself is what makes isSettingsAlarmRunning return
	        // false afterwards.
	        sender.cancel();
		 Log.e("SetAlarm", "Settings Alarm Canceled");
	      
     }
	 
	 public static boolean isSettingsAlarmRunning(Context context, int alarmId){
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; it checks the
        // PendingIntent, not AlarmManager.
        return  (PendingIntent.getBroadcast(context, alarmId, 
		       new Intent(context,SettingsAlaramReciever.class), 
		       PendingIntent.FLAG_NO_CREATE) != null);
        }
	 	 
}
