/*
 * Shows the updater's state on a tab. refreshStatus reads current_ip, old_ip, next_call and the
 * spinner1 interval from preferences, renders them as HTML into the status TextView, and shows the
 * stop button only while a current IP is stored. On attach the fragment registers itself as
 * MainActivity's updateFragment, so the activity can push a status string through
 * updateFragmentStatus. While resumed it also listens for local broadcasts on the "mLabel" action,
 * which the alarm receiver sends after each check, and redraws. The views and the static myPrefs
 * are assigned in onCreateView, so both refresh paths need that to have run first.
 */
package com.pelbevo.updater;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.updater.objects.PreferenceData;
import com.pelbevo.updater.utilities.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Status extends Fragment implements OnUpdateFragment {


    private AdView adView;
    /**
     * Must equal the literal "mLabel" that SettingsAlaramReciever uses for its broadcast intents,
     * or the redraw below never fires.
     */
    public static final String mBroadCastLabel = "mLabel";
    /**
     * Runs on the main thread and re-reads every value from preferences, so the broadcast needs no
     * extras.
     */
    private BroadcastReceiver mMessageReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           Log.e("event","recieved");
            refreshStatus();
        }
    };

    TextView statusText;
    Button stopService;
    /**
     * Static, so every instance shares it; it is set in onCreateView, which both refresh paths
     * rely on.
     */
    private static SharedPreferences myPrefs;
    private RelativeLayout relativeAdd;

    public Status() {
    }

    /**
     * The cast assumes the host is MainActivity; any other activity throws ClassCastException
     * here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((MainActivity) getActivity()).updateFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.status_frag, container,
                false);

        myPrefs = getActivity().getSharedPreferences("myPrefs",
                getActivity().MODE_PRIVATE);

        statusText = (TextView) rootView.findViewById(R.id.textView);
        stopService = (Button) rootView.findViewById(R.id.stopService);
        relativeAdd = (RelativeLayout)rootView.findViewById(R.id.layout_ad);


        // When offline, no AdView is created and layout_ad stays empty.
        if (Utility.isOnline(getActivity())) {
            startAdmobAd();

        }
        // Draws the stored state at once, without waiting for a broadcast.
        refreshStatus();
        return rootView;
    }

    /**
     * Each call creates and adds a new AdView, and it needs relativeAdd from onCreateView.
     */
    public void startAdmobAd(){
        // Create a AdView
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Add the AdView to the view hierarchy.
        relativeAdd.addView(adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the adView with the ad request.
        adView.loadAd(adRequest);

    }
    public void refreshStatus() {
        // refresh the status
        String current_ip = PreferenceData.getPerefrenceString("current_ip",
                getActivity());
        String old_ip=PreferenceData.getPerefrenceString("old_ip",getActivity());
        // A non-empty current_ip means running; updateFragmentStatus clears it to "" to show
        // stopped.
        if (current_ip != null && !current_ip.equals("")) {
            long next_call_milliseconds = PreferenceData.getPerefrenceLong(
                    "next_call", getActivity());
            Log.e("next calling", next_call_milliseconds+"");
            // A stored 0 is shown as the current time instead of the epoch.
            if (next_call_milliseconds == 0) {
                Calendar c = Calendar.getInstance();
                next_call_milliseconds = c.getTimeInMillis();
            }
            Date d = new Date();
            d.setTime(next_call_milliseconds);
            // Month abbreviation, two-digit day, year, then 12-hour time with an AM/PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MMM dd, yyyy hh:mm aa");
            String formattedDate = sdf.format(d);

            // An empty old_ip counts as unchanged, so the first run without a DNS lookup still
            // gets the plain layout.
            if (old_ip.equals(current_ip)||old_ip.equals("") ) {

                // The interval shown falls back to "5", the same default the alarm code parses.
                statusText
                        .setText(Html
                                .fromHtml("<font color=\"#006699\" size=\"4\"><b>DuckDNS STATUS</b></font><br><br><b><font color=\"#2f751f\">Service is running!</font></b><br><br>"
                                       +"<font color=\"#006699\"><b>IP Unchaged: </b></font>"+current_ip  +"<br>"
                                        + "<font color=\"#006699\"><b>Next Update: </b></font>"
                                        + formattedDate
                                        + "<br>"
                                        + "<font color=\"#006699\"><b>Refresh: </b></font>"
                                        + myPrefs.getString("spinner1", "5")
                                        + " minutes<br>"));

            } else {

                statusText
                        .setText(Html
                                .fromHtml("<font color=\"#006699\" size=\"4\"><b>DuckDNS STATUS</b></font><br><br><b><font color=\"#2f751f\">Service is running!</font></b><br><br>"
                                        +"<font color=\"#006699\"><b>Old IP: </b></font>"+old_ip  +"<br>"
                                        +"<font color=\"#006699\"><b>New IP: </b></font>"+current_ip  +"<br>"
                                        + "<font color=\"#006699\"><b>Next Update: </b></font>"
                                        + formattedDate
                                        + "<br>"
                                        + "<font color=\"#006699\"><b>Refresh: </b></font>"
                                        + myPrefs.getString("spinner1", "5")
                                        + " minutes<br>"));
                // Example: old A, new B is shown once as a change; storing B as old_ip makes the
                // next refresh take the unchanged branch.
                PreferenceData.setPerefrenceString("old_ip",getActivity(),current_ip);
            }
            stopService.setVisibility(View.VISIBLE);
        } else {

            // check if user inputted information in edit fields
            if (myPrefs.getString("domain", "").length() > 0 && myPrefs.getString("token", "").length() > 0) {
                // Both domain and token are filled, so only saving the settings is missing.
                statusText
                        .setText(Html
                                .fromHtml("<font color=\"#006699\" size=\"4\"><b>DuckDNS STATUS</b></font><br><br><b><font color=\"#FF0000\">Service is currently stopped!</font></b><br><br>"
                                        + "Go to 'Settings' and press the '<font color=\"#006699\"><b>Save</b></font>' button to start it!"));
            }else{
                // Domain or token is empty, so the user is sent to set up the domain first.
                statusText
                        .setText(Html
                                .fromHtml("<font color=\"#006699\" size=\"4\"><b>DuckDNS STATUS</b></font><br><br><b><font color=\"#FF0000\">Service is currently stopped!</font></b><br><br>"
                                        + "Go to 'Settings' tab and setup your <font color=\"#006699\"><b>DuckDNS.org</b></font> domain first!"));
            }

            stopService.setVisibility(View.GONE);
        }


    }

    @Override
    public void updateFragmentStatus(String status) {
        // Clearing current_ip makes later refreshStatus calls, such as broadcasts, keep showing
        // stopped.
        if (status.equals("stopService") || status.equals("bad")) {
            PreferenceData.setPerefrenceString("current_ip", getActivity(),
                    "");

            // Same text as the stopped-with-settings branch of refreshStatus.
            statusText
                    .setText(Html
                            .fromHtml(
                                    "<font color=\"#006699\" size=\"4\"><b>DuckDNS STATUS</b></font><br><br><b><font color=\"#FF0000\">Service is currently stopped!</font></b><br><br>Go to 'Settings' and press the '<font color=\"#006699\"><b>Save</b></font>' button to start it!"));
            stopService.setVisibility(View.GONE);


        } else {
            refreshStatus();
            // Forces the button visible even when refreshStatus hid it because no current_ip is
            // stored.
            stopService.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void onResume() {
        // Registered only between onResume and onPause, so broadcasts sent while paused are lost
        // and nothing here redraws on resume.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReciever, new IntentFilter(this.mBroadCastLabel));

        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReciever);
        super.onPause();
    }

}
