// Stand-in for the AdMob ad service (not rebuilt here): the banner size, with nothing behind it.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
