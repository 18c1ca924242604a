/*
 * Checks the Status tab's text against the preferences it reads, and checks its ad slot. Each
 * state is set up by writing myPrefs or PreferenceData, then redrawn with the local broadcast
 * Status listens for.
 */
package com.pelbevo.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.pelbevo.updater.objects.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    @Test
    public void showsEachStateFromThePrefsAndRedrawsOnBroadcast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Launch.statusText(activity).contains("setup your DuckDNS.org domain first!"));
        // Online, the ad layout holds one child; addsNoAdOffline expects none without a network.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_ad)).getChildCount());

        activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putString("domain", "home").putString("token", "t").putString("spinner1", "15").commit();
        // All settings are present but no IP is recorded yet, which reads as not started.
        assertTrue(redraw(activity).contains("press the 'Save' button to start it!"));

        PreferenceData.setPerefrenceString("current_ip", activity, "192.0.2.7");
        PreferenceData.setPerefrenceString("old_ip", activity, "192.0.2.7");
        // Equal old and current IPs give the unchanged line; different ones list both.
        assertTrue(redraw(activity).contains("IP Unchaged: 192.0.2.7"));

        PreferenceData.setPerefrenceString("old_ip", activity, "192.0.2.1");
        assertTrue(redraw(activity).contains("Old IP: 192.0.2.1\nNew IP: 192.0.2.7"));
        assertTrue(Launch.statusText(activity).contains("Refresh: 15 minutes"));
        // Once a change is shown, old_ip is expected to take the current value.
        assertEquals("192.0.2.7", PreferenceData.getPerefrenceString("old_ip", activity));
    }

    @Test
    public void addsNoAdOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the missing network is already in place when the
        // screen is created.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_ad)).getChildCount());
    }

    private static String redraw(MainActivity activity) {
        // Status.mBroadCastLabel is the action that makes the page redraw; idling the main looper
        // delivers it before the text is read.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Status.mBroadCastLabel));
        shadowOf(Looper.getMainLooper()).idle();
        return Launch.statusText(activity);
    }
}
