/*
 * On each alarm, stores the next due time, then runs a chain of AsyncTasks. getOldIp resolves the
 * domain's duckdns.org name to learn the address DNS holds, saves it as old_ip and starts
 * updateSettings. updateSettings fetches the public IP from the check-ip URL and, when it differs,
 * starts updateDuckDNS to send it to the update URL. On "OK" that task stores current_ip and
 * broadcasts "mLabel" so Status redraws. The steps share the mContext field, the static myPrefs
 * set at the start of onReceive, and the PreferenceData keys.
 */
package com.pelbevo.updater.alarms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.pelbevo.updater.MainActivity;
import com.pelbevo.updater.R;
import com.pelbevo.updater.objects.PreferenceData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SettingsAlaramReciever extends BroadcastReceiver 
{

	private String TAG = "SettingsAlarmReceiver"; 
	/**
	 * A fixed id, so each notification replaces the previous one.
	 */
	private int mNotificationId = 666106;
	/**
	 * Set in onReceive and read later by the task callbacks on the main thread.
	 */
	private Context mContext;
	private static SharedPreferences myPrefs;
	@Override 
	public void onReceive(Context context, Intent intent) 
	{ 
		Log.e(TAG, "Settings Alarm Receiver Called");
 
		try
		{
			mContext = context;
		 myPrefs = mContext.getSharedPreferences("myPrefs",
			mContext.MODE_PRIVATE);

			int refresh_time=Integer.parseInt(myPrefs.getString("spinner1", "5"));
			//set next update date
			Calendar c = Calendar.getInstance();
			// next_call is written before any network work, so Status shows the next fire time
			// even when this check fails.
			c.add(Calendar.MINUTE, refresh_time);
			PreferenceData.setPerefrenceLong("next_call",
					context,
					c.getTimeInMillis());
			// get current ip if exist
			String current_ip=PreferenceData.getPerefrenceString("current_ip",mContext);
			// onReceive returns here; the rest runs asynchronously.
			new getOldIp().execute(myPrefs.getString("domain", ""));
			
			} catch(Exception e)
			{
				Log.e("err",  e.toString());
			}
 
	} 

		public class getOldIp extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				InetAddress ipAddr = null;
				String old_ip="";
				try {
					 // toString gives "name/address", so stripping "<domain>.duckdns.org/" leaves
					 // only the address.
					 ipAddr = InetAddress.getByName(params[0] + ".duckdns.org");
					old_ip=ipAddr.toString().replace(params[0] + ".duckdns.org/", "");
				} catch (UnknownHostException e) {

				}
				// "" when the lookup failed.
				return old_ip;
			}

			protected void onPostExecute(String oldip) {

					
					// An empty result ends the chain, so no IP check or update happens this cycle.
					if (oldip.equals("")) {
						Log.e("err msg", "Unable to get previous ip!");
					} else {

						// old_ip is replaced by the DNS answer on every run, so later comparisons
						// are against what DNS now holds.
						PreferenceData.setPerefrenceString("old_ip",mContext,oldip  );
						 
						 new updateSettings().execute();						
						super.onPostExecute(oldip);
					}

				
				
			}
		}
	

	public void showNotification(String title,String message)
	{
		NotificationManager mNotifyMgr = (NotificationManager) 
				mContext.getSystemService(Context.NOTIFICATION_SERVICE);            	  
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setContentTitle(title).setContentText(""+message).setSmallIcon(R.drawable.ic_launcher);

		Intent intent = new Intent(mContext, MainActivity.class);	   	 
		// Tapping opens MainActivity, and auto-cancel dismisses the notification.
		PendingIntent pendIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);		 
		builder.setContentIntent(pendIntent);	   	 
		builder.setAutoCancel(true);
		builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
		mNotifyMgr.notify(mNotificationId, builder.build());	
	}


	/**
	 * Expects params in the order domain, token, ip; ip is kept in a field for onPostExecute.
	 */
	public class updateDuckDNS extends AsyncTask<String, Void, Document> {
		String ip="";
		@Override
		protected Document doInBackground(String... params) {
			ip="";
			ip=params[2];
			// Example: domain d, token t, ip x gives "<base>?domains=d&token=t&ip=x".
			String url = myPrefs.getString("duckdns_url", "https://www.duckdns.org/update") + "?domains=" + params[0]
					+ "&token=" + params[1] + "&ip="+params[2];

			// USERAGENT
			String ua = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.2 (KHTML, like Gecko) Chrome/15.0.874.120 Safari/535.2";

			Document document = null;

			try {
				// Error statuses and plain-text bodies still yield a Document; a timeout or other
				// exception leaves null.
				document = Jsoup.connect(url).userAgent(ua)
						.ignoreHttpErrors(true).ignoreContentType(true)
						.timeout(10000).get();

			} catch (Exception e) {

			}
			return document;
		}

		@Override
		protected void onPostExecute(Document result) {
			String resultofipcheck="";
			if(result==null){

				Log.e("err msg", "Unable to reach DuckDNS.org!");

			}else{
				resultofipcheck = result.text();
				Log.e("result",resultofipcheck );
				boolean notify = PreferenceData.getPerefrenceBoolean("showNotification",mContext);
				// with notifications off, an OK still saves the new ip and refreshes the status
				if (notify || resultofipcheck.equals("OK")){
					if (resultofipcheck.equals("KO")) {
						showNotification("DuckDNS","Invalid domain or token!");
						Toast.makeText(
								mContext,
								"Invalid domain or token! Fix above settings!",
								Toast.LENGTH_LONG).show();
					}
					if (resultofipcheck.equals("OK")) {
						String old_ip= PreferenceData.getPerefrenceString("old_ip",mContext);
						Log.e("old ip in setting",old_ip);
						Log.e("CURRENT IP",ip);
						// When the stored old_ip already equals ip, current_ip is left unchanged
						// and only a redraw is requested.
						if (old_ip.equals(ip)){
							Log.e("ip not changed","ip not changed");
							// tell the status screen to refresh
							Intent i = new Intent("mLabel");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);

						}else{
							// the update succeeded with a new ip, so notify the user if asked

							if (notify) showNotification("DuckDns Update", "New IP: "+ip);
							// save ip to shared preference
							PreferenceData.setPerefrenceString("current_ip",mContext,ip  );
							// tell the status screen to refresh
							Intent i = new Intent("mLabel");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);

						}

					}
					// With notifications on, any body other than "OK" or "KO" is reported as
					// unreachable.
					if (resultofipcheck.equals("OK")||resultofipcheck.equals("KO")){

					}else {

						showNotification("DuckDNS", "Unable to reach DuckDNS.org!");
					    Toast.makeText(mContext,
						"DuckDNS Updater" +" \r\n "+
						"Unable to reach DuckDNS.org!",
								Toast.LENGTH_LONG).show();
					}
				}

				super.onPostExecute(result);
			}






		}
	}

public class updateSettings extends AsyncTask<Void, Void, Document> {
	/**
	 * Read at construction, so myPrefs must already be set by onReceive.
	 */
	String url=myPrefs.getString("checkip_url", "http://checkip.amazonaws.com");
public updateSettings(){	
}

		@Override
		protected Document doInBackground(Void... payload) {

			

			Document document = null;

			try {
				// The response body is expected to be just the IP text.
				document = Jsoup.connect(url)
						.ignoreHttpErrors(true).ignoreContentType(true)
						.timeout(10000).get();

			} catch (IOException e) {

			}
			return document;
		}

		@Override
		protected void onPostExecute(Document result) {

			if(result==null){

				Log.e("err msg", "Unable to reach DuckDNS.org!");

			}else{

				try {
					String ip = result.text();
					Log.e("ip",ip);
					String oldip = PreferenceData.getPerefrenceString("old_ip",mContext);
					// An empty body does nothing this cycle.
					if (ip.length() > 0) {
						// The public IP matches DNS, so no update request is sent; storing
						// current_ip still marks the service as running.
						if (ip.equals(oldip)) {
							Log.e("updater", "same ip");
							PreferenceData.setPerefrenceString("current_ip",mContext,ip);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("mLabel"));
						} else {

							Log.e("upadate", "calling updateDuckDNS");
							// The argument order matches what updateDuckDNS reads from params.
							new updateDuckDNS().execute(myPrefs.getString(
									"domain", ""), myPrefs
									.getString("token", ""), ip);
						}
					}
				} catch (Exception e) {
					Log.e("update settings", e.toString());
				}
				super.onPostExecute(result);
			}

		}
	}
}
