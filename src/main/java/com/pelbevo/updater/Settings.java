/*
 * Loads the saved domain, token, refresh minutes and notification choice into the Settings tab. On
 * Save it either stores them, reschedules the repeating alarm and sends one update broadcast at
 * once, or, when a field is empty, cancels the alarm. Either way it reports the outcome through
 * the activity's updateFragment listener. Domain, token and minutes live in the myPrefs file,
 * while the notification flag goes through PreferenceData into the default preferences.
 */
package com.pelbevo.updater;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelbevo.updater.alarms.SetAlarm;
import com.pelbevo.updater.alarms.SettingsAlaramReciever;
import com.pelbevo.updater.objects.Global;
import com.pelbevo.updater.objects.PreferenceData;

import java.util.Arrays;

public class Settings extends Fragment implements View.OnClickListener {

    private EditText domain;
    private EditText token;
    private Spinner spinner1;
    private CheckBox showNotification;
    private SharedPreferences myPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.settings_frag, container,
                false);

        myPrefs = getActivity().getSharedPreferences("myPrefs",
                getActivity().MODE_PRIVATE);

        domain = (EditText) rootView.findViewById(R.id.domain);
        token = (EditText) rootView.findViewById(R.id.token);
        spinner1 = (Spinner) rootView.findViewById(R.id.spinner1);
        showNotification = (CheckBox) rootView.findViewById(R.id.showNotification);
        rootView.findViewById(R.id.save).setOnClickListener(this);

        // show what is saved
        domain.setText(myPrefs.getString("domain", ""));
        token.setText(myPrefs.getString("token", ""));
        // The saved minutes string is matched against the minutes array to find the spinner
        // position; with nothing saved, "5" is looked up.
        spinner1.setSelection(Arrays.asList(getResources().getStringArray(R.array.minutes))
                .indexOf(myPrefs.getString("spinner1", "5")));
        showNotification.setChecked(PreferenceData.getPerefrenceBoolean("showNotification", getActivity()));
        return rootView;
    }

    // the Save button
    @Override
    public void onClick(View view) {
        OnUpdateFragment status = ((MainActivity) getActivity()).updateFragment;
        // Only emptiness is checked, so a value of spaces passes. Domain "home" with token ""
        // takes the else branch, as SettingsTest shows.
        if (domain.length() > 0 && token.length() > 0) {
            String minutes = spinner1.getSelectedItem().toString();
            // Stored before the alarm and the broadcast, so the receiver reads the new domain and
            // token when it runs.
            myPrefs.edit().putString("domain", domain.getText().toString())
                    .putString("token", token.getText().toString())
                    .putString("spinner1", minutes).commit();
            PreferenceData.setPerefrenceBoolean("showNotification", getActivity(), showNotification.isChecked());

            // The spinner item is parsed as whole minutes, so every minutes array entry must be
            // numeric; "10" gives an alarm interval of 600000 ms in SettingsTest.
            SetAlarm.updateSettingsAlaram(getActivity(), Global.ALARM_ID, Integer.parseInt(minutes));
            // the first update runs now
            getActivity().sendBroadcast(new Intent(getActivity(), SettingsAlaramReciever.class));
            status.updateFragmentStatus("saved");
        } else {
            Toast.makeText(getActivity(), R.string.fill_both, Toast.LENGTH_LONG).show();
            // Cancelling here keeps an earlier schedule from running on with incomplete settings.
            SetAlarm.cancelSettingsAlaram(getActivity(), Global.ALARM_ID);
            status.updateFragmentStatus("bad");
        }
    }
}
