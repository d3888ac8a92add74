/*
 * Attaches a HelpFeedback activity to its layout. bind finds the content, count and submit views
 * by id, casts them to the field types, stores them on the target and makes a click on submit call
 * target.submit(). unbind sets the three fields back to null.
 */
package com.aldatra.dialect;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class HelpFeedback$$ViewBinder<T extends com.aldatra.dialect.HelpFeedback> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = finder.castView(view, R.id.count, "field 'count'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'submit'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.content = null;
    target.count = null;
    target.submit = null;
  }
}
