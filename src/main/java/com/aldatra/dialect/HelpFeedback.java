/*
 * Collects a feedback or report text from the user and posts it to the server. While the user
 * types, a counter shows how many of 400 characters remain. submit sends the text only when
 * ETUtil.isHaveNull returns false for the field. On success it shows a confirmation dialog whose
 * button closes the screen.
 */
package com.aldatra.dialect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvotia.utils.ETUtil;
import com.zalvotia.utils.NetUtil;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;

public class HelpFeedback extends MyActivity{

    @Bind(R.id.content)
    EditText content;
    @Bind(R.id.count)
    TextView count;
    @Bind(R.id.submit)
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_feedback);
        ButterKnife.bind(this);
        showTitle("建议及举报");
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the remaining characters, so 25 typed gives "375/400". The parameter named
                // count shadows the field, which is why the outer-class qualifier is needed.
                HelpFeedback.this.count.setText(400 - s.length() + "/400");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick(R.id.submit)
    public void submit() {
        // When ETUtil.isHaveNull returns true, nothing is sent and no message is shown.
        if (!ETUtil.isHaveNull(content)) {
            Net net = new Net(this, "report/add");
            net.setParams("resreport.content", content);
            net.sendPost("正在提交...", new NetUtil.OnJsonResultListener() {
                @Override
                public void onSuccess(String data) {
                    // The screen closes only after the user presses the dialog button, so the
                    // confirmation is always seen.
                    showSimpleDialog("提交成功,谢谢!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                }

                @Override
                public void onFail(int code, String data) {

                }
            });
        }
    }
}
