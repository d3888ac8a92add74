/*
 * Lists the audio uploads stored in the local database and shows live progress for the one the
 * upload service reports. getData reloads the whole list from DBHelper and ignores the page.
 * onActivityCreated loads the list once, then binds to UploadAudioService, creating the service if
 * needed. Once connected, the fragment registers a listener whose callbacks record the last
 * reported item and byte counter and post a message to the handler, which redraws the list;
 * getProgress and getSizeText read those two fields as each row is built. Tapping any row starts
 * the service, and onDestroyView clears the listener and unbinds.
 */
package com.aldatra.dialect.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.sdk.mobile.demo.util.ParamsUtil;
import com.zalvotia.base.BaseList;
import com.zalvotia.utils.StringUtil;
import com.aldatra.dialect.R;
import com.aldatra.dialect.db.DBHelper;
import com.aldatra.dialect.item.UploadItem;
import com.aldatra.dialect.upload.UploadAudioService;

import java.io.File;

public class UploadAudioFragment extends BaseList<UploadItem> {
    public static UploadAudioFragment newInstance() {
        UploadAudioFragment fragment = new UploadAudioFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "音频");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void getData(int page) {
        // Clearing first keeps rows from being duplicated, since every call adds the full table
        // again.
        clear();
        addAll(DBHelper.getInstance(getActivity()).getUploadAudio());
        refreshComplete();
    }

    @Override
    public void onItemClick(int position) {
        // The position is not used; every row sends the same start request to the service.
        getActivity().startService(new Intent(getActivity(), UploadAudioService.class));
    }

    @Override
    public void initHeaderView() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData(0);
        serviceIntent = new Intent(getActivity(), UploadAudioService.class);
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroyView() {
        // Each new view binds again, so this one lets go of the service and of its listener.
        if (uploadAudioService != null) {
            uploadAudioService.setOnUploadAudioListener(null);
        }
        getActivity().unbindService(serviceConnection);
        super.onDestroyView();
    }

    @Override
    public View getItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.item_upload_audio, parent, false);
        ImageView thumb = (ImageView) getView(view, R.id.thumb);
        TextView title = (TextView) getView(view, R.id.title);
        TextView state = (TextView) getView(view, R.id.state);
        TextView size = (TextView) getView(view, R.id.size);
        ProgressBar progress = (ProgressBar) getView(view, R.id.progress);

        UploadItem item = getItem(position);
        String imagePath = "";
        // A file URI is built only when the item has a path and that file still exists on disk.
        if (item != null && !StringUtil.isEmpty(item.imagePath) && new File(item.imagePath).exists()) {
            imagePath = Uri.fromFile(new File(item.imagePath)).toString();
        }
        imageLoader.displayImage(imagePath, thumb, options);
        title.setText(item.title);
        state.setText(item.getState());
        size.setText(getSizeText(item));
        progress.setProgress(getProgress(item));
        return view;
    }

    // Items still uploading show their progress; the others count as complete
    private int getProgress(UploadItem item) {
        // The long literal keeps the multiply from overflowing: 30,000,000 bytes times 100 exceeds
        // int range. Example: 5,242,880 bytes sent of 10,485,760 gives 524,288,000 / 10,485,760 =
        // 50. Uploading rows other than the reported one show 0.
        return item.state != UploadItem.STATE_UPLOADING ? 100 : currentItem != null && item._id == currentItem._id ? (int) (currentCounter * 100L / item.getFileByteSize()) : 0;
    }

    private String getSizeText(UploadItem item) {
        String fileSizeStr = ParamsUtil.byteToM(item.getFileByteSize()).concat("M");
        // Rows not uploading show the full size on both sides of the slash; the reported row shows
        // bytes sent over the total; other uploading rows show 0M over the total.
        if (item.state != UploadItem.STATE_UPLOADING) {
            fileSizeStr = fileSizeStr.concat(" / ").concat(fileSizeStr);
        } else {
            if (currentItem != null && item._id == currentItem._id) {
                fileSizeStr = ParamsUtil.byteToM(currentCounter).concat("M").concat(" / ").concat(fileSizeStr);
            } else {
                fileSizeStr = "0M / ".concat(fileSizeStr);
            }
        }
        return fileSizeStr;
    }

    Intent serviceIntent;
    UploadAudioService uploadAudioService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadAudioService = ((UploadAudioService.MyBinder) service).getService();
            if (uploadAudioService != null) {
                uploadAudioService.setOnUploadAudioListener(new UploadAudioService.OnUploadAudioListener() {
                    @Override
                    public void onUploadProcess(UploadItem item, int counter) {
                        // Only the most recent report is kept, so progress is tracked for one item
                        // at a time.
                        currentItem = item;
                        currentCounter = counter;
                        // The redraw goes through the handler instead of touching the adapter
                        // here, so it runs on the handler's looper whatever thread the service
                        // calls from.
                        handler.sendEmptyMessage(UPDATE_VIEW);
                    }

                    @Override
                    public void finishUpload(UploadItem item) {
                        handler.sendEmptyMessage(UPDATE_VIEW);
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Written by the upload listener and read by getProgress and getSizeText; null until the first
     * progress report.
     */
    private UploadItem currentItem;
    private int currentCounter;

    private int UPDATE_VIEW = 123;

    /**
     * Created with the looper of the thread that constructs the fragment, and redraws every row
     * from the current item and counter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_VIEW) {
                getAdapter().notifyDataSetChanged();
            }
        }
    };
}
