/*
 * Builds the home tab from the home layout. The submit button and the keyboard's search action
 * both call search, which needs non-blank text and starts SearchResult with it. Once the activity
 * exists, HomeHotVideos is placed in content_frame as a child fragment. It gets a Net built on the
 * activity for "resinfoapi/list", a header title and the flag true.
 */
package com.aldatra.dialect.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotia.utils.ETUtil;
import com.aldatra.dialect.R;
import com.aldatra.dialect.SearchResult;
import com.aldatra.dialect.base.MyFragment;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.list.HomeHotVideos;

/**
 * First tab: a search box that opens SearchResult with the key, above the hot list with its
 * header row.
 */
public class HomeFragment extends MyFragment {
    EditText homeSearchContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);
        homeSearchContent = (EditText) view.findViewById(R.id.home_search_content);
        view.findViewById(R.id.home_search_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        homeSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key triggers a search, and the keyboard is hidden
                // after it; other editor actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    ETUtil.hideSoftKeyboard(getActivity(), homeSearchContent);
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is done here rather than in onCreateView because Net is built from the activity.
        // Replace swaps out any list already in the frame, so a repeat call doesn't stack a second
        // one.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content_frame, HomeHotVideos.newInstance(new Net(getActivity(), "resinfoapi/list"), "热门推荐", true))
                .commit();
    }

    public void search() {
        // ETUtil trims first, so text of only spaces counts as empty and shows the toast instead
        // of opening a search.
        if (ETUtil.isEmpty(homeSearchContent)) {
            showToast("请输入搜索内容");
        } else {
            Intent intent = new Intent(getActivity(), SearchResult.class);
            // The trimmed text goes under the extra "key"; for example, "  tea " is sent as "tea".
            intent.putExtra("key", ETUtil.getString(homeSearchContent));
            startActivity(intent);
        }
    }
}
