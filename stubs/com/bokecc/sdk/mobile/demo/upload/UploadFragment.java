// Stand-in for the video cloud SDK demo's upload list (com.bokecc.sdk.mobile.demo.upload.UploadFragment):
// shows the videos kept by DataSet with their size and state. The video cloud is not here: they wait.
package com.bokecc.sdk.mobile.demo.upload;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.bokecc.sdk.mobile.demo.util.ParamsUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadFragment extends Fragment {

    private List<UploadInfo> items = new ArrayList<>();
    private BaseAdapter adapter;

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
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public UploadInfo getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
                UploadInfo info = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(info.title);
                ((TextView) view.findViewById(android.R.id.text2))
                        .setText(ParamsUtil.byteToM(info.size) + "M  " + info.state);
                return view;
            }
        };
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        items = DataSet.getUploadInfos();
        adapter.notifyDataSetChanged();
    }
}
