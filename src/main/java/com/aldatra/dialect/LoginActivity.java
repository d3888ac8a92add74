/*
 * Signs a user in and decides which screen comes next. A login click posts both input fields to
 * the login endpoint; on success it fetches the profile, sends users without a name to the profile
 * editor, and otherwise loads the speaker list, creating a first speaker when that list is empty,
 * before opening the main screen. Each step starts only from the success callback of the step
 * before, so a failed request ends the chain there.
 */
package com.aldatra.dialect;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyActivity {
    @Bind(R.id.account)
    EditText account;
    @Bind(R.id.password)
    EditText password;
    @Bind(R.id.login)
    Button login;
    @Bind(R.id.register)
    Button register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Binding has to follow setContentView, because the views are looked up in the layout it
        // has just set.
        ButterKnife.bind(this);
        super.showTitleGray("登录");
    }

    @OnClick(R.id.login)
    public void login() {
        // Nothing is sent when isHaveNull reports one of the two fields, and the click then has no
        // further effect here.
        if (!ETUtil.isHaveNull(account, password)) {
            Net net = new Net(this, "userapi/login");
            net.setParams("username", account);
            net.setParams("password", password);
            net.sendPost("正在验证登录信息...", new NetUtil.OnJsonResultListener() {
                @Override
                public void onSuccess(String data) {
                    showToast("登录成功");
                    getUserInfo();
                    userInfo.saveInfo(account, password);
                }

                @Override
                public void onFail(int code, String data) {
                    showToast("登录失败,帐号或密码错误,或者没有激活");
                }
            });
        }
    }

    private void getUserInfo() {
        Net net = new Net(this, "userapi/getuserinfo");
        net.sendPost("正在获取用户信息", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                userInfo.saveUserInfo(data);
                // An empty name counts as an incomplete profile: the editor opens with
                // add_user_info set to true, this screen finishes, and the speaker list is not
                // loaded on this path.
                if (StringUtil.isEmpty(userInfo.getName())) {
                    Intent intent = new Intent(LoginActivity.this, EditPersonCenter.class);
                    intent.putExtra("add_user_info", true);
                    startActivity(intent);
                    finish();
                } else {
                    getSpeakerList();
                }
            }

            @Override
            public void onFail(int code, String data) {

            }
        });
    }

    private void getSpeakerList() {
        Net net = new Net(this, "speaker/list");
        net.sendPost("正在获取讲述者列表...", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // An empty list means the user has no speaker yet, so one is created;
                    // otherwise the first entry is stored and the main screen opens.
                    if (jsonArray.length() == 0) {
                        addSpeaker();
                    } else {
                        saveSpeaker(data);
                        openActivity(MainActivity.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String data) {

            }
        });

    }
    private void saveSpeaker(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // Only the first element is kept, as its string form; the only caller passes a
            // response already checked to hold at least one element, so get(0) finds one.
            userInfo.saveSpeakerId(jsonArray.get(0).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @OnClick(R.id.register)
    public void register() {
        openActivity(Register.class);
    }

    private void addSpeaker() {
        Net net = new Net(this, "speaker/add");
        // The new speaker takes the profile name saved by getUserInfo, and the raw response body
        // is stored as the speaker id.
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
