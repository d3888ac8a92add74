/*
 * Connects a MainActivity to its layout by finding the pager and tab bar by id and storing them in
 * its fields; bind fails if either view is missing or has another type, and unbind clears both.
 */
package com.aldatra.dialect;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_pager, "field 'mainPager'");
    target.mainPager = finder.castView(view, R.id.main_pager, "field 'mainPager'");
    view = finder.findRequiredView(source, R.id.main_tablayout, "field 'mainTablayout'");
    target.mainTablayout = finder.castView(view, R.id.main_tablayout, "field 'mainTablayout'");
  }

  @Override public void unbind(T target) {
    target.mainPager = null;
    target.mainTablayout = null;
  }
}
