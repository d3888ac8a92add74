/*
 * Base fragment with a shared image loader, placeholder-based display options, and helpers for
 * toasts and for starting activities, optionally with one serializable item.
 */
package com.zalvotia.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvotia.utils.DialogUtil;
import com.zalvotia.utils.R;

import java.io.Serializable;

public class BaseFragment extends Fragment {

    /**
     * The same singleton that MyApplication initialises at start.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Left as a subclass sets it; otherwise built in onResume from defaultImageId.
     */
    protected DisplayImageOptions options;
    /**
     * Placeholder drawable used for loading, for an empty address and for failure, but only if
     * options is still null at the first onResume.
     */
    protected int defaultImageId = R.drawable.default_image;

    @Override
    public void onResume() {
        super.onResume();
        // The options are built once per fragment. Changing defaultImageId after the first
        // onResume has no effect.
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImageId)
                    .showImageForEmptyUri(defaultImageId)
                    .showImageOnFail(defaultImageId)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
    }

    public void showToast(String msg) {
        // DialogUtil ignores a null context, so a fragment no longer attached to an activity shows
        // nothing.
        DialogUtil.getInstance().showToast(getActivity(), msg);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void openActivity(Class<?> cls, Serializable item) {
        Intent intent = new Intent(getActivity(), cls);
        // Receivers read the object back under the extra key "item".
        intent.putExtra("item", item);
        startActivity(intent);
    }
}
