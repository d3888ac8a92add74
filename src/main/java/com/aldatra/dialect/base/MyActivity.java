package com.aldatra.dialect.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.EditText;

import com.zalvotia.utils.DialogUtil;
import com.zalvotia.utils.ETUtil;
import com.aldatra.dialect.conf.MyApplication;
import com.aldatra.dialect.conf.UserInfo;

import java.io.Serializable;

public class MyActivity extends AppCompatActivity {
    protected UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = UserInfo.getInstance(this);
        ((MyApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    public void showTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void showTitleGray(String title) {
        showTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0x88, 0x88, 0x88)));
        }
    }

    /**
     * The home-as-up button, which closes the screen.
     */
    public void showBack(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(String msg) {
        DialogUtil.getInstance().showToast(this, msg);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivity(Class<?> cls, Serializable item) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("item", item);
        startActivity(intent);
    }

    public void finishDelayed(long delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delayMillis);
    }

    public void showSimpleDialog(String msg, DialogInterface.OnClickListener listener) {
        DialogUtil.getInstance().showSimpleDialog(this, msg, listener);
    }

    public String getString(EditText et) {
        return ETUtil.getString(et);
    }
}
