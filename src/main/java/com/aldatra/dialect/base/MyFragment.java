package com.aldatra.dialect.base;

import android.content.Context;

import com.zalvotia.base.BaseFragment;
import com.aldatra.dialect.conf.UserInfo;

public class MyFragment extends BaseFragment {
    protected UserInfo userInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        userInfo = UserInfo.getInstance(context);
    }
}
