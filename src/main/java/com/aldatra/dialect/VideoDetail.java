package com.aldatra.dialect;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvotia.utils.ETUtil;
import com.zalvotia.utils.NetUtil;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.item.CommentItem;
import com.aldatra.dialect.item.ResItem;
import com.aldatra.dialect.list.VideoAndComment;

/**
 * One resource: its player, header and comments (VideoAndComment), and a comment box below that
 * posts a comment, or a reply to the comment chosen with reply().
 */
public class VideoDetail extends MyActivity {
    private ResItem item;
    private VideoAndComment videoAndComment;
    private EditText commentContent;
    private CommentItem replyItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail);
        showBack(true);
        item = (ResItem) getIntent().getSerializableExtra("item");
        showTitle(item.resTitle);

        commentContent = (EditText) findViewById(R.id.comment_content);
        findViewById(R.id.comment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        videoAndComment = VideoAndComment.newInstance(item, getCommentNet());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, videoAndComment).commit();
    }

    private Net getCommentNet() {
        Net net = new Net(this, "rescommentapi/list");
        net.setParams("rescomment.resId", item.id);
        return net;
    }

    /**
     * The next comment sent answers this one.
     */
    public void reply(CommentItem comment) {
        replyItem = comment;
        commentContent.setHint("回复 " + comment.userName);
        commentContent.requestFocus();
    }

    private void submitComment() {
        if (!userInfo.isLogin(this) || ETUtil.isHaveNull(commentContent)) {
            return;
        }
        Net net = new Net(this, "rescommentapi/add");
        net.setParams("rescomment.resId", item.id);
        net.setParams("rescomment.commentInfo", commentContent);
        if (replyItem != null) {
            net.setParams("rescomment.pId", replyItem.id);
        }
        net.sendPost("正在发表...", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                replyItem = null;
                commentContent.setText("");
                commentContent.setHint("发表评论");
                ETUtil.hideSoftKeyboard(VideoDetail.this, commentContent);
                videoAndComment.setNetUtil(getCommentNet());
            }

            @Override
            public void onFail(int code, String data) {
                showToast(data);
            }
        });
    }
}
