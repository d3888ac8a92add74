package com.aldatra.dialect;

import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.item.CommentItem;

// Placeholder so the tree compiles; its screen developer replaces it.
public class VideoDetail extends MyActivity {
    public void reply(CommentItem item) {
    }
}
