/*
 * Creates a fragment that keeps the guide ids passed to newInstance in a field and inflates the
 * single_view_pager layout as its view. newInstance is the only shown way to set those ids, and
 * onActivityCreated adds nothing beyond the base behaviour.
 */
package com.zalvotia.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvotia.utils.R;

/**
 * 引导Fragment
 *
 */
public class GuideFragment extends BaseFragment {

    public static GuideFragment newInstance(int... guideIds) {
        GuideFragment guideFragment = new GuideFragment();
        guideFragment.guideIds = guideIds;
        return guideFragment;
    }

    private int[] guideIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_view_pager, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
