/*
 * Shows the discover tab: it inflates the discover layout, binds its views through the generated
 * binder, titles the header, and opens one of three activities when a row is tapped. The fields
 * are null until onCreateView binds them and null again after onDestroyView unbinds them. Code
 * that touches them belongs between those two calls, as the title text set in onActivityCreated
 * does.
 */
package com.aldatra.dialect.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldatra.dialect.DiscoverCharts;
import com.aldatra.dialect.DiscoverSpecialTopic;
import com.aldatra.dialect.R;
import com.aldatra.dialect.RecentUpload;
import com.aldatra.dialect.base.MyFragment;

public class DiscoverFragment extends MyFragment {


    @Bind(R.id.recent_upload)
    TextView recentUpload;
    @Bind(R.id.discover_charts)
    TextView discoverCharts;
    @Bind(R.id.discover_special_topic)
    TextView discoverSpecialTopic;
    @Bind(R.id.title)
    TextView title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.discover, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setText("发现");
    }

    @OnClick(R.id.recent_upload)
    public void recentUpload() {
        openActivity(RecentUpload.class);
    }

    @OnClick(R.id.discover_charts)
    public void discoverCharts() {
        openActivity(DiscoverCharts.class);
    }

    @OnClick(R.id.discover_special_topic)
    public void setDiscoverSpecialTopic() {
        openActivity(DiscoverSpecialTopic.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
