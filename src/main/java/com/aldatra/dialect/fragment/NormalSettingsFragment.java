/*
 * Shows the general settings screen built entirely from the normal_settings preference XML, with
 * no click handling of its own.
 */
package com.aldatra.dialect.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.aldatra.dialect.R;

public class NormalSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.normal_settings);
    }
}
