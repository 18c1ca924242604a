/*
 * Runs the whole app once and prints the screen state after each step. It points both service URLs
 * at the given server, saves through the real Save button, waits for the immediate update, fires
 * the alarm by hand, stops the service and sends BOOT_COMPLETED. Its save, alarm, statusText and
 * waitForUpdate helpers are shared with the other tests. Each show also clears toasts and
 * notifications, so every step prints only what is new.
 */
package com.pelbevo.updater;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

// The start: Robolectric hosts the app. This opens MainActivity and does what the user and the system would:
// mvn -q test -Dtest=Launch -Dserver=URL -Ddomain=D -Dtoken=T -Dinterval=MINUTES
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("Opened", activity);

        String server = System.getProperty("server");
        // Both URLs must be in myPrefs before Save, because Save sends the first update broadcast
        // at once; the server root serves the echo and /update the update.
        activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putString("checkip_url", server + "/").putString("duckdns_url", server + "/update").commit();
        // A missing domain or token falls back to empty, which sends Save down the fill-both
        // branch and leaves no alarm running.
        save(activity, System.getProperty("domain", ""), System.getProperty("token", ""),
                System.getProperty("interval", "5"));
        show("Saved", activity);
        waitForUpdate();
        show("After the first update", activity);

        // Cleared so the next wait returns on the scheduled update's log line, not on the one left
        // by the first update.
        ShadowLog.clear();
        // Fires the alarm's pending intent directly instead of waiting out the interval.
        alarm(activity).operation.send();
        waitForUpdate();
        show("After the scheduled update", activity);

        activity.findViewById(R.id.stopService).performClick();
        show("Stopped", activity);

        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        show("After BOOT_COMPLETED", activity);
    }

    // types the settings on the Settings tab and presses Save
    static void save(MainActivity activity, String domain, String token, String minutes) {
        ((EditText) activity.findViewById(R.id.domain)).setText(domain);
        ((EditText) activity.findViewById(R.id.token)).setText(token);
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(
                Arrays.asList(activity.getResources().getStringArray(R.array.minutes)).indexOf(minutes));
        // Clicking runs Settings.onClick on the values just typed; minutes must be one of the
        // minutes array entries, or no matching spinner item is selected.
        activity.findViewById(R.id.save).performClick();
    }

    static ScheduledAlarm alarm(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    static String statusText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    // the receiver's tasks run on real threads; each way through them ends in one of these logs
    static void waitForUpdate() throws InterruptedException {
        // Polls up to 200 times at 100 ms, about 20 seconds, then returns without failing, so a
        // missed update shows only in the printed state.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowLog.getLogs().stream().anyMatch(log -> List.of("result", "updater", "err msg").contains(log.tag))) {
                return;
            }
            Thread.sleep(100);
        }
    }

    private static void show(String step, MainActivity activity) {
        System.out.println("== " + step);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so a later step prints only a toast raised after this one.
            ShadowToast.reset();
        }
        ScheduledAlarm alarm = alarm(activity);
        // The interval is in milliseconds; 300000 prints as every 5 minutes.
        System.out.println(alarm == null ? "Alarm: not running" : "Alarm: every " + alarm.interval / 60000 + " minutes");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // Cancelled so each step lists only the notifications posted since the last show.
        notifications.cancelAll();
        System.out.println(statusText(activity));
    }
}
