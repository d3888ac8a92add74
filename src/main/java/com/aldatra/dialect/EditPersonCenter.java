package com.aldatra.dialect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotia.utils.ETUtil;
import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.NetUtil;
import com.zalvotia.view.UploadImageView;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.base.NetNoHandler;
import com.aldatra.dialect.conf.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

/**
 * Profile editor. A picked avatar is posted to "userapi/uploadIcon" at once; submit posts the
 * other fields to "userapi/adduserinfo" (a new user, extra "add_user_info") or
 * "userapi/updateuserinfo" and stores them on userInfo. A new user then goes on as after a login.
 */
public class EditPersonCenter extends MyActivity {
    private static final String[] SEXES = {"男", "女"};

    UploadImageView avatar;
    EditText name;
    TextView sex;
    EditText age;
    EditText address;
    TextView dialectType;
    boolean addUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_person_center);
        addUserInfo = getIntent().getBooleanExtra("add_user_info", false);
        showTitle(addUserInfo ? "完善个人信息" : "个人信息");
        avatar = (UploadImageView) findViewById(R.id.avatar);
        name = (EditText) findViewById(R.id.name);
        sex = (TextView) findViewById(R.id.sex);
        age = (EditText) findViewById(R.id.age);
        address = (EditText) findViewById(R.id.address);
        dialectType = (TextView) findViewById(R.id.dialect_type);

        avatar.init(R.drawable.ic_avatar_default, 1, userInfo.getAvatar(), Constant.IMG_DIR, 1);
        avatar.setIsRoundRect(true);
        avatar.setRadius(8);
        avatar.setOnCropListener(new UploadImageView.OnCropListener() {
            @Override
            public void croped(File file) {
                uploadIcon(file);
            }
        });
        name.setText(userInfo.getName());
        sex.setText(userInfo.getSex());
        age.setText(userInfo.getAge());
        address.setText(userInfo.getAddress());
        dialectType.setText(userInfo.getDialectType());
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(sex, SEXES);
            }
        });
        dialectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(dialectType, getResources().getStringArray(R.array.res_types));
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void choose(final TextView view, final String[] items) {
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.setText(items[which]);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        avatar.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * NetNoHandler answers on its own thread, so the reply is handled on the main thread.
     */
    private void uploadIcon(File file) {
        NetNoHandler net = new NetNoHandler("userapi/uploadIcon");
        net.setFile("file", file);
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userInfo.setIcon(data);
                        showToast("头像上传成功");
                    }
                });
            }

            @Override
            public void onFail(int code, final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("头像上传失败," + data);
                    }
                });
            }
        });
    }

    private void submit() {
        if (ETUtil.isHaveNull(name)) {
            return;
        }
        Net net = new Net(this, addUserInfo ? "userapi/adduserinfo" : "userapi/updateuserinfo");
        net.setParams("userInfo.name", name);
        // The server keeps the sex as UserItem.getSex reads it: 0 for 男, 1 for 女.
        int sexCode = Arrays.asList(SEXES).indexOf(sex.getText().toString());
        net.setParams("userInfo.sex", sexCode < 0 ? "" : String.valueOf(sexCode));
        net.setParams("userInfo.age", age);
        net.setParams("userInfo.address", address);
        net.setParams("userInfo.nationality", dialectType.getText().toString());
        net.sendPost("正在提交...", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                userInfo.setName(name);
                userInfo.setSex(sex);
                userInfo.setAge(age);
                userInfo.setAddress(address);
                userInfo.setDialectType(dialectType);
                if (addUserInfo) {
                    getSpeakerList();
                } else {
                    showToast("修改成功");
                    finish();
                }
            }

            @Override
            public void onFail(int code, String data) {
                showToast("提交失败," + data);
            }
        });
    }

    /**
     * As LoginActivity after a login: the first speaker is saved, or one is added when there is
     * none, then MainActivity opens.
     */
    private void getSpeakerList() {
        Net net = new Net(this, "speaker/list");
        net.sendPost("正在获取讲述者列表...", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray jsonArray = new JSONObject(data).getJSONArray("list");
                    if (jsonArray.length() == 0) {
                        addSpeaker();
                    } else {
                        userInfo.saveSpeakerId(jsonArray.get(0).toString());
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
