/*
 * Search results screen. The term passed in the intent under "key" builds a POST request to the
 * resource list endpoint, and that request goes to a HomeHotVideos fragment placed in
 * content_frame. A new term, entered by button or by the keyboard's search action, builds a fresh
 * request that is handed to the same fragment. updateIntro reports how many items the fragment's
 * adapter holds.
 */
package com.aldatra.dialect;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvotia.utils.ETUtil;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.list.HomeHotVideos;

public class SearchResult extends MyActivity {

    @Bind(R.id.home_search_content)
    EditText homeSearchContent;
    @Bind(R.id.home_search_submit)
    ImageButton homeSearchSubmit;
    @Bind(R.id.intro)
    TextView intro;
    HomeHotVideos videoFileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        ButterKnife.bind(this);
        showBack(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_red);
        String key = getIntent().getStringExtra("key");
        videoFileList = HomeHotVideos.newInstance(getNet(key), false);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, videoFileList).commit();

        homeSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit();
                    ETUtil.hideSoftKeyboard(SearchResult.this, homeSearchContent);
                }
                // Returning false does not consume the action, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });
    }

    @OnClick(R.id.home_search_submit)
    public void submit() {
        if (ETUtil.isEmpty(homeSearchContent)) {
            showToast("请输入搜索内容");
        } else {
            if (videoFileList != null) {
                videoFileList.setNetUtil(getNet(getString(homeSearchContent)));
            }
        }
    }

    private Net getNet(String key) {
        Net net = new Net(this, "resinfoapi/list");
        // The first search and every later one are built here, so all of them send the term under
        // the same resInfo.resTitle parameter.
        net.setParams("resInfo.resTitle", key);
        return net;
    }

    public void updateIntro(String key) {
        // The count is read from the fragment's adapter when this runs, so it reflects whatever
        // the list holds at that moment.
        intro.setText("根据 \"" + key + "\" 搜索到" + videoFileList.getAdapter().getCount() + "个相关信息");
    }
}
