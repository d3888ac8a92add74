/*
 * Shows the upload screen with three buttons, each leading to a recording or file-picking
 * activity, but only when the shared user info reports a logged-in user. onCreateView inflates and
 * binds the views, onActivityCreated sets the title, and onResume refreshes userInfo before any
 * click can read it. The local-file button opens a dialog, and the chosen option becomes a MIME
 * type pattern passed to SelectLocalFile as the "type" extra.
 */
package com.aldatra.dialect.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldatra.dialect.R;
import com.aldatra.dialect.RecordAudio;
import com.aldatra.dialect.RecordVideo;
import com.aldatra.dialect.SelectLocalFile;
import com.aldatra.dialect.base.MyFragment;
import com.aldatra.dialect.conf.UserInfo;

public class UploadFragment extends MyFragment {
    @Bind(R.id.record_video)
    ImageButton uploadVideo;
    @Bind(R.id.record_audio)
    ImageButton uploadAudio;
    @Bind(R.id.select_local_file)
    ImageButton uploadLocal;
    @Bind(R.id.title)
    TextView title;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setText("我要上传");
    }

    /**
     * Opens RecordVideo only when isLogin returns true; otherwise this handler does nothing more.
     */
    @OnClick(R.id.record_video) public void recordVideo() {
        if (userInfo.isLogin(getActivity())) {
            openActivity(RecordVideo.class);
        }
    }

    @OnClick(R.id.record_audio) public void recordAudio() {
        if (userInfo.isLogin(getActivity())) {
            openActivity(RecordAudio.class);
        }
    }

    /**
     * The positive button picks audio and the negative button picks video. The neutral button has
     * no listener, so it only closes the dialog.
     */
    @OnClick(R.id.select_local_file) public void selectLocalFile() {
        if (userInfo.isLogin(getActivity())) {
            new AlertDialog.Builder(getActivity()).setTitle("选择本地文件")
                    .setPositiveButton("选择音频", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectLocalFile("audio/*");
                        }
                    })
                    .setNegativeButton("选择视频", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectLocalFile("video/*");
                        }
                    })
                    .setNeutralButton("取消", null).show();


        }
    }

    private void selectLocalFile(String type) {
        Intent intent = new Intent(getActivity(), SelectLocalFile.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * userInfo is reassigned before super.onResume on every resume, so the click handlers use the
     * instance for the current activity.
     */
    @Override public void onResume() {
        userInfo = UserInfo.getInstance(getActivity());
        super.onResume();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields after the view hierarchy is torn down, so the fragment keeps no
        // references to old views.
        ButterKnife.unbind(this);
    }
}
