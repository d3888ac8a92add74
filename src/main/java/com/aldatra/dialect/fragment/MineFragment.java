/*
 * Runs the "mine" tab: it shows the stored user's avatar, name, city and dialect type, and opens
 * the profile, login, favourites, files and settings screens on taps. When a login is stored,
 * onActivityCreated starts a chain of requests. First comes a fresh login with the saved
 * credentials, then fetching and saving the user info, then reading the speaker list and either
 * storing its first entry as the speaker id or creating a speaker when the list is empty. Each
 * step starts only from the previous step's onSuccess, and every onFail is empty, so a failed
 * request ends the chain. onResume rereads the user state whenever the tab returns and refreshes
 * the login frame and profile fields.
 */
package com.aldatra.dialect.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.NetUtil;
import com.aldatra.dialect.EditPersonCenter;
import com.aldatra.dialect.LoginActivity;
import com.aldatra.dialect.MyFavourite;
import com.aldatra.dialect.MyFile;
import com.aldatra.dialect.MySettings;
import com.aldatra.dialect.R;
import com.aldatra.dialect.base.MyFragment;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.conf.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends MyFragment {

    @Bind(R.id.avatar)
    ImageView avatar;
    @Bind(R.id.my_file)
    TextView myFile;
    @Bind(R.id.settings)
    TextView settings;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.city)
    TextView city;
    @Bind(R.id.dialect_type)
    TextView dialectType;
    @Bind(R.id.mine_login)
    Button mineLogin;
    @Bind(R.id.my_favourite)
    TextView myFavourite;
    @Bind(R.id.title)
    TextView title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setText("我的");
        // Inherited field, set to the default avatar drawable before any user data loads.
        defaultImageId = R.drawable.ic_avatar_default;
        initUser();
    }

    private void initUser() {
        // Without a stored login no request is sent, and updateUserInfo returns early, leaving the
        // profile fields as laid out.
        if (userInfo.isLogin()) {
            String userName = userInfo.getUserName();
            String passWord = userInfo.getPassword();

            Net net = new Net(getActivity(), "userapi/login");
            net.setParams("username", userName);
            net.setParams("password", passWord);
            net.sendPost(new NetUtil.OnJsonResultListener() {
                @Override
                public void onSuccess(String data) {
                    LogUtil.showLog("login success " + data);
                    // The user info request is sent from here, so it runs only after this login
                    // has succeeded.
                    getUserInfo();
                }

                @Override
                public void onFail(int code, String data) {

                }
            });
        }
    }

    private void getSpeakerList() {
        Net net = new Net(getActivity(), "speaker/list");
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getJSONArray throws when the response has no list key; the catch then only
                    // prints the trace and neither branch runs.
                    if (jsonObject.getJSONArray("list").length() == 0) {
                        addSpeaker();
                    } else {
                        saveSpeaker(data);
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

    private void saveSpeaker(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray speakerList = jsonObject.getJSONArray("list");
            // Only the first entry is kept; toString on a JSONObject entry gives its JSON text, so
            // that whole text is what gets saved as the id.
            userInfo.saveSpeakerId(speakerList.get(0).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addSpeaker() {
        Net net = new Net(getActivity(), "speaker/add");
        net.setParams("speaker.name", userInfo.getName());
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                LogUtil.showLog("speaker add " + data);
                // The raw response body is saved as the speaker id, unlike saveSpeaker, which
                // takes it from a list entry.
                userInfo.saveSpeakerId(data);
            }

            @Override
            public void onFail(int code, String data) {
            }
        });
    }

    private void getUserInfo() {
        Net net = new Net(getActivity(), "userapi/getuserinfo");
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                // Saving comes first so that addSpeaker and updateUserInfo read the fresh name and
                // profile values.
                userInfo.saveUserInfo(data);
                getSpeakerList();
                updateUserInfo();
            }

            @Override
            public void onFail(int code, String data) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user state is reread on every resume, so a login or logout done in another activity
        // shows here when the tab comes back.
        userInfo = UserInfo.getInstance(getActivity());
        ((FrameLayout) mineLogin.getParent()).setVisibility(userInfo.isLogin() ? View.GONE : View.VISIBLE);
        updateUserInfo();
    }

    private void updateUserInfo() {
        // Network callbacks can land after onDestroyView has nulled the views, and before login
        // there is nothing to show, so both cases return early.
        if (!userInfo.isLogin() || avatar == null || name == null || city == null || dialectType == null) {
            return;
        }

        LogUtil.showLog("avatar is " + userInfo.getAvatar());
        imageLoader.displayImage(userInfo.getAvatar(), avatar, options);
        name.setText(userInfo.getName());
        city.setText(userInfo.getAddress());
        dialectType.setText(userInfo.getDialectType());
    }

    @OnClick(R.id.avatar)
    public void avatar() {
        openActivity(EditPersonCenter.class);
    }

    @OnClick(R.id.mine_login)
    public void mineLogin() {
        openActivity(LoginActivity.class);
    }

    @OnClick(R.id.my_favourite)
    public void myFavourite() {
        openActivity(MyFavourite.class);
    }

    @OnClick(R.id.my_file)
    public void myFile() {
        openActivity(MyFile.class);
    }

    @OnClick(R.id.settings)
    public void settings() {
        openActivity(MySettings.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
