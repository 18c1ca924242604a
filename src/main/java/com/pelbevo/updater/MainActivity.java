/*
 * Hosts the two-tab screen: a ViewPager whose adapter builds Status at position 0 and Settings at
 * any other position, titled by index from the tabs string array, which needs at least two
 * entries. The public updateFragment listener carries the saved, bad or stopService words from
 * Settings and the stop button, so it must be set before either is used.
 */
package com.pelbevo.updater;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelbevo.updater.alarms.SetAlarm;
import com.pelbevo.updater.objects.Global;

public class MainActivity extends FragmentActivity {

    public OnUpdateFragment updateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new Status() : new Settings();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getStringArray(R.array.tabs)[position];
            }
        });
    }

    // the Status tab's Stop button
    public void stopService(View view) {
        // Global.ALARM_ID is the same id Settings schedules and cancels under, so this ends that
        // repeating update.
        SetAlarm.cancelSettingsAlaram(this, Global.ALARM_ID);
        updateFragment.updateFragmentStatus("stopService");
    }
}
