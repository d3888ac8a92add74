/*
 * Connects a SearchResult screen to its layout. bind finds the search box, the search button and
 * the intro text by id, casts each to its widget type and stores it on the target. unbind sets the
 * three fields back to null.
 */
package com.aldatra.dialect;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SearchResult$$ViewBinder<T extends com.aldatra.dialect.SearchResult> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_search_content, "field 'homeSearchContent'");
    target.homeSearchContent = (EditText) finder.castView(view, R.id.home_search_content, "field 'homeSearchContent'");
    view = finder.findRequiredView(source, R.id.home_search_submit, "field 'homeSearchSubmit' and method 'submit'");
    target.homeSearchSubmit = (ImageButton) finder.castView(view, R.id.home_search_submit, "field 'homeSearchSubmit'");
    // A click on the search button calls target.submit() through a debouncing listener that
    // suppresses rapid repeat clicks; the keyboard's search action calls the same method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.intro, "field 'intro'");
    target.intro = (TextView) finder.castView(view, R.id.intro, "field 'intro'");
  }

  @Override public void unbind(T target) {
    target.homeSearchContent = null;
    target.homeSearchSubmit = null;
    target.intro = null;
  }
}
