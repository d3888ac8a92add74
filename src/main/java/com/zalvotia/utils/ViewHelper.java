/*
 * Wraps a root view and chains short setup calls on one child at a time.
 */
package com.zalvotia.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Finds a view under the root with id(), then sets it up through the other calls.
 */
public class ViewHelper {
    private View root;
    /**
     * The current target; it starts as the root and is replaced by each id call.
     */
    public View view;

    public ViewHelper(View root) {
        this.root = root;
        this.view = root;
    }

    public ViewHelper id(int id) {
        // If the id is not under root, view becomes null and the next call on it throws.
        view = root.findViewById(id);
        return this;
    }

    public ViewHelper text(CharSequence text) {
        ((TextView) view).setText(text);
        return this;
    }

    public ViewHelper image(String url, DisplayImageOptions options) {
        // Needs an ImageView and the shared ImageLoader already initialised.
        ImageLoader.getInstance().displayImage(url, (ImageView) view, options);
        return this;
    }

    public ViewHelper image(String url, int placeholderRes) {
        // Each call builds new options using one placeholder for loading, an empty address and
        // failure, cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return image(url, options);
    }

    public ViewHelper clicked(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }
}
