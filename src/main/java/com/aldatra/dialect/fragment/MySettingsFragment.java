/*
 * Builds the settings screen from the my_settings preference XML and gives six entries click
 * handlers. General settings, help and feedback, and about open activities; rating opens the store
 * listing; check update hands off to the update SDK; logout signs the user out. Each handler
 * returns false, which under the Preference API leaves the click unhandled, so any default action
 * set on the preference still runs. Activities are launched through the overridden startActivity,
 * which goes through the hosting activity.
 */
package com.aldatra.dialect.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pgyersdk.update.PgyUpdateManager;
import com.aldatra.dialect.About;
import com.aldatra.dialect.HelpFeedback;
import com.aldatra.dialect.MainActivity;
import com.aldatra.dialect.NormalSettings;
import com.aldatra.dialect.R;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.conf.UserInfo;

public class MySettingsFragment extends PreferenceFragment {

    UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.my_settings);
        userInfo = UserInfo.getInstance(getActivity());
        // Each key comes from a string resource and must match a preference in my_settings; if
        // findPreference returns null the chained setter throws.
        findPreference(getString(R.string.normal)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openActivity(NormalSettings.class);
                return false;
            }
        });

        findPreference(getString(R.string.help_feedback)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openActivity(HelpFeedback.class);
                return false;
            }
        });

        findPreference(getString(R.string.score)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openScore();
                return false;
            }
        });

        findPreference(getString(R.string.check_update)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                checkUpdate();
                return false;
            }
        });

        findPreference(getString(R.string.about)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openActivity(About.class);
                return false;
            }
        });

        findPreference(getString(R.string.logout)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logout();
                return false;

            }
        });
    }

    private void logout() {
        // The logout request is sent without a listener, and local state is cleared right away
        // rather than after the server answers.
        Net net = new Net(getActivity(), "userapi/logout");
        net.sendPost();
        userInfo.logout();

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction("userapi/login");
        startActivity(intent);
    }

    private void checkUpdate() {
        PgyUpdateManager.register(getActivity());
    }

    private void openScore() {
        // The market scheme URI names this app's package, so the store shows this app's own
        // listing.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
    }

    /**
     * Only subclasses of MyActivity are accepted, which keeps settings navigation to the app's own
     * screens.
     */
    private void openActivity(Class<? extends MyActivity> activity) {
        startActivity(new Intent(getActivity(), activity));
    }

    /**
     * Routes every launch through the host activity's context instead of the fragment's own
     * startActivity.
     */
    @Override
    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }
}
