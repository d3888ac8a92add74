package com.aldatra.dialect;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.zalvotia.base.BasePagerAdapter;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.list.HomeHotVideos;

public class DiscoverSpecialTopic extends MyActivity {
    TabLayout tabLayout;
    ViewPager pager;

    BasePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_tab_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        pager = (ViewPager) findViewById(R.id.pager);

        showTitle("专题");

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager());
        String[] types = getResources().getStringArray(R.array.res_types);
        for (int i = 0; i < types.length; i++) {
            pagerAdapter.add(HomeHotVideos.newInstance(getNet(i + 1), types[i], false));
        }

        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private Net getNet(int resTypeId) {
        Net net = new Net(this, "resinfoapi/list");
        net.setParams("resInfo.resTypeId", resTypeId);
        return net;
    }
}
