/*
 * Drives the Settings tab and the stop button through MainActivity and checks what each leaves
 * behind: saved preferences, the scheduled alarm interval, the first update broadcast, the stop
 * button's visibility and the status text.
 */
package com.pelbevo.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.pelbevo.updater.alarms.SetAlarm;
import com.pelbevo.updater.alarms.SettingsAlaramReciever;
import com.pelbevo.updater.objects.Global;
import com.pelbevo.updater.objects.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit builds a new test object for each test, so each test gets a freshly set-up activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SharedPreferences myPrefs = activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

    @Test
    public void saveStoresTheSettingsAndStartsTheService() {
        ((CheckBox) activity.findViewById(R.id.showNotification)).setChecked(false);
        // The box is unchecked first because an unset flag already reads true, so only a saved
        // false proves the box was stored.
        Launch.save(activity, "home", "secret", "10");

        assertEquals("home", myPrefs.getString("domain", ""));
        assertEquals("secret", myPrefs.getString("token", ""));
        assertEquals("10", myPrefs.getString("spinner1", ""));
        assertFalse(PreferenceData.getPerefrenceBoolean("showNotification", activity));
        // 10 minutes is 10 × 60 × 1000 = 600000 ms.
        assertEquals(10 * 60 * 1000, Launch.alarm(activity).interval);
        // The first broadcast is the immediate update that Save sends to the receiver.
        assertEquals(SettingsAlaramReciever.class.getName(),
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopService).getVisibility());
    }

    @Test
    public void saveWithAnEmptyTokenAsksForBothAndStops() {
        // A valid save first starts an alarm, so the empty token is what must cancel it.
        Launch.save(activity, "home", "secret", "5");
        Launch.save(activity, "home", "", "5");

        assertEquals(activity.getString(R.string.fill_both), ShadowToast.getTextOfLatestToast());
        assertNull(Launch.alarm(activity));
        assertStopped();
    }

    @Test
    public void stopCancelsTheAlarm() {
        // The running state is built without Save, so no update broadcast is sent.
        SetAlarm.setSettingsAlaram(activity, Global.ALARM_ID, 5);
        activity.updateFragment.updateFragmentStatus("saved");

        activity.findViewById(R.id.stopService).performClick();

        assertNull(Launch.alarm(activity));
        assertStopped();
    }

    @Test
    public void bootCompletedSchedulesTheSavedInterval() {
        myPrefs.edit().putString("spinner1", "30").commit();

        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast delivery waits on the main looper, so the looper is idled before the alarm is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Boot is expected to schedule the spinner1 minutes from myPrefs: 30 gives 1800000 ms.
        assertEquals(30 * 60 * 1000, Launch.alarm(activity).interval);
    }

    private void assertStopped() {
        assertTrue(Launch.statusText(activity).contains("Service is currently stopped!"));
        assertEquals(View.GONE, activity.findViewById(R.id.stopService).getVisibility());
    }
}
