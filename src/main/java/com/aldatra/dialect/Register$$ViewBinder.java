/*
 * Connects a Register screen to its layout. bind looks up each required view under source by id,
 * casts it to the field's widget type and stores it on the target, and unbind clears those fields.
 * The description passed with each lookup names the field and method, so a missing or mistyped
 * view is reported against them.
 */
package com.aldatra.dialect;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Register$$ViewBinder<T extends com.aldatra.dialect.Register> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'submit'");
    target.submit = (Button) finder.castView(view, R.id.submit, "field 'submit'");
    // Clicks on submit reach target.submit() through a debouncing listener, which suppresses rapid
    // repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = (EditText) finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.password_1, "field 'password1'");
    target.password1 = (EditText) finder.castView(view, R.id.password_1, "field 'password1'");
    view = finder.findRequiredView(source, R.id.password_2, "field 'password2'");
    target.password2 = (EditText) finder.castView(view, R.id.password_2, "field 'password2'");
  }

  /**
   * Nulling the four fields drops the target's references to the old views; the click listener set
   * on submit is not removed here.
   */
  @Override public void unbind(T target) {
    target.submit = null;
    target.email = null;
    target.password1 = null;
    target.password2 = null;
  }
}
