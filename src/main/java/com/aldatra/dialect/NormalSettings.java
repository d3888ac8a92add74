/*
 * Shows the general settings screen under a title by placing a NormalSettingsFragment in the
 * content frame, through the platform fragment manager.
 */
package com.aldatra.dialect;

import android.os.Bundle;

import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.fragment.NormalSettingsFragment;

public class NormalSettings extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_frame);

        showTitle("通用");
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new NormalSettingsFragment())
                .commit();
    }
}
