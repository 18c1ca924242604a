/*
 * Runs the update receiver end to end against a DuckDns server in a child JVM, with one domain per
 * case: a moved IP, notifications off, an unchanged IP, a wrong token, and an update endpoint that
 * answers neither OK nor KO. Each case writes its settings and URLs to myPrefs, broadcasts to
 * SettingsAlaramReciever and waits for the receiver's closing log. It then checks notifications,
 * toasts and saved IPs.
 */
package com.pelbevo.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelbevo.updater.alarms.SettingsAlaramReciever;
import com.pelbevo.updater.objects.PreferenceData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

// the scheduled update, against the DuckDNS stand-in in stubs/duckdns
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * One server serves every test in the class, so its records persist between tests. Each case
     * uses its own domain, and wrong is shared only by two cases that never reach an OK update.
     */
    private static Process duckDns;
    private static String server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startDuckDns() throws Exception {
        duckDns = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/duckdns/DuckDns.java", "0",
                System.getProperty("jdk.net.hosts.file"), "moved:right:192.0.2.1", "same:right:127.0.0.1",
                "wrong:right:192.0.2.1", "quiet:right:192.0.2.1").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The first line DuckDns prints is its URL, so this read also waits until the server is
        // listening.
        server = new BufferedReader(new InputStreamReader(duckDns.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopDuckDns() {
        duckDns.destroy();
    }

    @Test
    public void aNewIpIsSentAndShown() throws Exception {
        Notification notification = update("moved", "right", "/update").get(0);

        assertEquals("New IP: 127.0.0.1", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("127.0.0.1", PreferenceData.getPerefrenceString("current_ip", app));
        assertTrue(Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))
                .contains("127.0.0.1 moved.duckdns.org"));

        // Tapping the notification is expected to open MainActivity.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewIpIsSavedWithNotificationsOff() throws Exception {
        PreferenceData.setPerefrenceBoolean("showNotification", app, false);
        assertTrue(update("quiet", "right", "/update").isEmpty());
        assertEquals("127.0.0.1", PreferenceData.getPerefrenceString("current_ip", app));
    }

    @Test
    public void theSameIpSendsNoUpdate() throws Exception {
        // an update request would reach the echo, whose answer is neither OK nor KO and shows
        assertTrue(update("same", "right", "/").isEmpty());
        assertEquals("127.0.0.1", PreferenceData.getPerefrenceString("old_ip", app));
        assertEquals("127.0.0.1", PreferenceData.getPerefrenceString("current_ip", app));
    }

    @Test
    public void aWrongTokenIsReported() throws Exception {
        // Token bad does not match the account's token right, so the server answers KO.
        assertEquals("Invalid domain or token!", text(update("wrong", "bad", "/update")));
        assertEquals("Invalid domain or token! Fix above settings!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anyOtherAnswerIsUnreachable() throws Exception {
        // With the update path set to the echo, the answer is an IP address, neither OK nor KO.
        assertEquals("Unable to reach DuckDNS.org!", text(update("wrong", "right", "/")));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Unable to reach DuckDNS.org!"));
    }

    private List<Notification> update(String domain, String token, String updatePath) throws Exception {
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putString("domain", domain).putString("token", token)
                .putString("checkip_url", server + "/").putString("duckdns_url", server + updatePath).commit();
        app.sendBroadcast(new Intent(app, SettingsAlaramReciever.class));
        Launch.waitForUpdate();
        // Notifications pile up within a test, so get(0) is the first one posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(List<Notification> notifications) {
        return notifications.get(0).extras.getString(Notification.EXTRA_TEXT);
    }
}
