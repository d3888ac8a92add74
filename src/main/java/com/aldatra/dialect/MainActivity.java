/*
 * Hosts five main screens in a swipeable pager with a matching icon tab bar, registers for updates
 * and starts the audio upload service when created. Each time it resumes, it makes sure a
 * process-wide cookie manager that accepts all cookies is installed. If that store holds no
 * cookies while userInfo reports a login, it posts the saved user name and password to the login
 * endpoint again.
 */
package com.aldatra.dialect;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.zalvotia.base.BasePagerAdapter;
import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.NetUtil;
import com.pgyersdk.update.PgyUpdateManager;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.conf.MyApplication;
import com.aldatra.dialect.fragment.DialectMapFragment;
import com.aldatra.dialect.fragment.DiscoverFragment;
import com.aldatra.dialect.fragment.HomeFragment;
import com.aldatra.dialect.fragment.MineFragment;
import com.aldatra.dialect.fragment.UploadFragment;
import com.aldatra.dialect.upload.UploadAudioService;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class MainActivity extends MyActivity {
    @Bind(R.id.main_pager)
    ViewPager mainPager;
    @Bind(R.id.main_tablayout)
    TabLayout mainTablayout;

    BasePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Tabs are added in the same order as the fragments below, because the two listeners match
        // tab and page by index alone; reordering one list without the other mismatches them.
        addTab("首页", R.drawable.ic_home_selector);
        addTab("地图", R.drawable.ic_map_selector);
        addTab("我要上传", R.drawable.ic_upload_selector);
        addTab("发现", R.drawable.ic_discover_selector);
        addTab("我", R.drawable.ic_my_selector);

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager());
        pagerAdapter.add(new HomeFragment());
        pagerAdapter.add(new DialectMapFragment());
        pagerAdapter.add(new UploadFragment());
        pagerAdapter.add(new DiscoverFragment());
        pagerAdapter.add(new MineFragment());

        mainPager.setAdapter(pagerAdapter);
        // A limit of 4 with five pages keeps every fragment alive once it is created, so switching
        // tabs does not rebuild them.
        mainPager.setOffscreenPageLimit(4);
        // These two listeners keep pager and tab bar in step: a swipe selects the matching tab,
        // and a tab tap moves the pager.
        mainPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mainTablayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        mainTablayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mainPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }
        });

        // A zero height hides the underline indicator under the selected tab.
        mainTablayout.setSelectedTabIndicatorHeight(0);
        PgyUpdateManager.register(this);

        ((MyApplication) getApplication()).finishOther(this);

        startService(new Intent(this, UploadAudioService.class));
    }

    private void addTab(String title, int iconId) {
        // Inflating with a null parent drops the layout parameters from the item XML; the icon is
        // placed above the title text.
        View v = LayoutInflater.from(this).inflate(R.layout.item_main_tab, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.item_main_tab_title);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        tvTitle.setText(title);
        mainTablayout.addTab(mainTablayout.newTab().setCustomView(v));
    }

    @Override
    protected void onDestroy() {
        DataSet.saveData();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CookieManager cookieManager;
        // An installed default handler is reused, but it must be a CookieManager or the cast
        // throws ClassCastException; the same instance is then set as the default again.
        if (CookieHandler.getDefault() == null) {
            cookieManager = new CookieManager();
        } else {
            cookieManager = (CookieManager) CookieHandler.getDefault();
        }
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        // Log in again with the saved credentials when the session cookies are gone
        if (cookieManager.getCookieStore().getCookies().size() <= 0 && userInfo.isLogin()) {
            String userName = userInfo.getUserName();
            String passWord = userInfo.getPassword();
            Net net = new Net(MainActivity.this, "userapi/login");
            net.setParams("username", userName);
            net.setParams("password", passWord);
            net.sendPost(new NetUtil.OnJsonResultListener() {
                @Override
                public void onSuccess(String data) {
                    LogUtil.showLog("login success " + data);
                }

                @Override
                public void onFail(int code, String data) {

                }
            });
        }
    }
}
