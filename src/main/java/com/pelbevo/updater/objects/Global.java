/*
 * Holds app-wide static constants in one place: a store link, an ad unit identifier, a server
 * path, an interval and an alarm identifier.
 */
package com.pelbevo.updater.objects;

public class Global {
    public static final String APP_LINK = "market://details?id=com.pelbevo.updater";
    public static final String AD_MOB_ID = "YOUR_AD_MOB_AD_UNIT_ID";
    public static final String SERVER_PATH = "http://www.updater-host.example/android/duckdns/";
    public static final int INTERVAL_MINUTE = 5;
    public static final int ALARM_ID = 16116544;
}
