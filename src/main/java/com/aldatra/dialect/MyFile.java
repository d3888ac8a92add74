/*
 * Shows the user's files on two swipeable pages under a tab bar: first a video upload fragment
 * given a title argument, then an audio upload fragment.
 */
package com.aldatra.dialect;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bokecc.sdk.mobile.demo.upload.UploadFragment;
import com.zalvotia.base.BasePagerAdapter;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.fragment.UploadAudioFragment;

public class MyFile extends MyActivity {
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.pager)
    ViewPager pager;

    BasePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_tab_pager);
        ButterKnife.bind(this);

        showTitle("我的文件");

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager());

        Bundle bundle = new Bundle();
        bundle.putString("title", "视频");
        // Fragment.instantiate creates the fragment by class name through its no-argument
        // constructor and attaches the bundle as its arguments.
        pagerAdapter.add(Fragment.instantiate(this, UploadFragment.class.getName(), bundle));
        pagerAdapter.add(UploadAudioFragment.newInstance());

        pager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter already set on the pager, so it has
        // to run after setAdapter.
        tabLayout.setupWithViewPager(pager);
    }
}
