/*
 * Registration screen: the user enters an email and the same password twice. The email field shows
 * a check icon while its text is a valid address. submit validates the three fields and then posts
 * the email and first password to the register endpoint. On success a dialog asks the user to
 * activate the account from the email, then opens MainActivity and finishes this screen. The
 * remaining private methods chain further requests that read and write the inherited userInfo.
 */
package com.aldatra.dialect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvotia.utils.ETUtil;
import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.NetUtil;
import com.zalvotia.utils.StringUtil;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;

public class Register extends MyActivity {

    @Bind(R.id.submit)
    Button submit;
    @Bind(R.id.email)
    EditText email;
    @Bind(R.id.password_1)
    EditText password1;
    @Bind(R.id.password_2)
    EditText password2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Binding must follow setContentView because the views are looked up in the layout it
        // inflates; the watcher below uses email, which is null until this runs.
        ButterKnife.bind(this);
        showTitleGray("注册");
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 0 means no drawable, so the icon is cleared whenever the text stops being an
                // email; the check runs again on every change.
                int right = 0;
                if (StringUtil.isEmail(s.toString())) {
                    right = R.drawable.ic_input_right;
                }
                email.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Empty fields, a non-email address or two passwords that differ end the submit here,
        // before any request is built.
        if (ETUtil.isHaveNull(email, password1, password2)) {
            return;
        }
        if (!ETUtil.isEmail(email)) {
            return;
        }
        if (!ETUtil.getString(password1).equals(ETUtil.getString(password2))) {
            showToast("两次输入的密码不一致");
            return;
        }
        Net net = new Net(this, "userapi/register");
        // The email doubles as the account name. Only password1 is sent; password2 only confirms it.
        net.setParams("username", email);
        net.setParams("password", password1);
        net.sendPost("正在提交注册信息...", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                registerSuccess();
            }

            @Override
            public void onFail(int code, String data) {
                // The failure data is appended to the message, so the toast carries the server's
                // reply.
                showToast("注册失败," + data);
            }
        });
    }

    private void registerSuccess() {
        // email.getText() is read when the dialog is built, so the message names the address that
        // was just submitted.
        new AlertDialog.Builder(this)
                .setTitle("注册成功")
                .setMessage("请打开邮箱(" + email.getText() + ")收取账号激活邮件，并点击邮件中的激活链接，方可使用该账号。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing after opening MainActivity takes the registration screen off
                        // the back stack, so Back does not return to it.
                        openActivity(MainActivity.class);
                        finish();
                    }
                }).show();
    }

    /**
     * Posts the given email and password to the login endpoint and only reports the outcome in a
     * toast; it changes no state here.
     */
    private void login(EditText email, EditText password1) {
        Net net = new Net(this, "userapi/login");
        net.setParams("username", email);
        net.setParams("password", password1);
        net.sendPost("正在登录...", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                showToast("登录成功");
            }

            @Override
            public void onFail(int code, String data) {
                showToast("登录失败" + data);
            }
        });
    }

    /**
     * Posts a name under the userInfo.name key. On success it stores the name in userInfo, then
     * starts addSpeaker and login2 one after the other without waiting for addSpeaker's reply.
     */
    private void adduserinfo(EditText account) {
        Net net = new Net(this, "userapi/adduserinfo");
        net.setParams("userInfo.name", account);
        net.sendPost("正在提交昵称...", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                showToast("添加成功");
                userInfo.setName(account);
                addSpeaker();
                login2();
            }

            @Override
            public void onFail(int code, String data) {
                LogUtil.showLog("添加失败" + data);
            }
        });
    }

    /**
     * Logs in with the user name and password held in userInfo rather than the form fields;
     * success is only logged and failure is ignored.
     */
    private void login2() {
        String userName = userInfo.getUserName();
        String passWord = userInfo.getPassword();
        Net net = new Net(this, "userapi/login");
        net.setParams("username", userName);
        net.setParams("password", passWord);
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                LogUtil.showLog("login success " + data);
            }

            @Override
            public void onFail(int code, String data) {

            }
        });
    }

    /**
     * Adds a speaker under userInfo's name. On success the response data is saved as the speaker
     * id before MainActivity opens. A failure does nothing.
     */
    private void addSpeaker() {
        Net net = new Net(this, "speaker/add");
        net.setParams("speaker.name", userInfo.getName());
        net.sendPost("正在添加讲述者...", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                LogUtil.showLog("speaker add " + data);
                userInfo.saveSpeakerId(data);
                openActivity(MainActivity.class);
            }

            @Override
            public void onFail(int code, String data) {

            }
        });
    }
}
