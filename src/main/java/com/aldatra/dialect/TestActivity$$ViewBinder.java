/*
 * Connects a TestActivity to its layout by finding the required avatar view, casting it to
 * UploadImageView and storing it on the target; unbind clears that field again.
 */
package com.aldatra.dialect;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvotia.view.UploadImageView;

public class TestActivity$$ViewBinder<T extends com.aldatra.dialect.TestActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (UploadImageView) finder.castView(view, R.id.avatar, "field 'avatar'");
  }

  @Override public void unbind(T target) {
    target.avatar = null;
  }
}
