// Stand-in for the video cloud SDK demo's upload list (com.bokecc.sdk.mobile.demo.upload.UploadFragment):
// shows the videos kept by DataSet with their size and state. The video cloud is not here: they wait.
package com.bokecc.sdk.mobile.demo.upload;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.bokecc.sdk.mobile.demo.util.ParamsUtil;

/**
 * Lists each saved upload as one text line with its title, size in MB and state, rebuilt on every
 * resume; the list has no upload controls.
 */
public class UploadFragment extends Fragment {

    private ArrayAdapter<String> adapter;

    public UploadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView listView = new ListView(getActivity());
        TextView empty = new TextView(getActivity());
        empty.setText("暂无视频");
        empty.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(empty);
        listView.setEmptyView(empty);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.clear();
        for (UploadInfo info : DataSet.getUploadInfos()) {
            adapter.add(info.title + "  " + ParamsUtil.byteToM(info.size) + "M  " + info.state);
        }
    }
}
