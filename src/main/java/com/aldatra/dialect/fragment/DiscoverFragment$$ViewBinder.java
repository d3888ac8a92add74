/*
 * Ties the views of a DiscoverFragment's inflated layout to its fields and sends taps on three of
 * them to its methods, using the ButterKnife finder passed in. bind looks up each id as a required
 * view, casts it to the field's type, and for the three tappable rows sets a debouncing click
 * listener that calls the fragment method. unbind nulls the same four fields, so the two methods
 * must be kept in step when a binding is added or removed.
 */
package com.aldatra.dialect.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldatra.dialect.R;

public class DiscoverFragment$$ViewBinder<T extends DiscoverFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string goes into the error ButterKnife raises when this id is absent from
    // the layout, naming both the field and the method that needed it.
    view = finder.findRequiredView(source, R.id.recent_upload, "field 'recentUpload' and method 'recentUpload'");
    target.recentUpload = finder.castView(view, R.id.recent_upload, "field 'recentUpload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.recentUpload();
      }
    });
    view = finder.findRequiredView(source, R.id.discover_charts, "field 'discoverCharts' and method 'discoverCharts'");
    target.discoverCharts = finder.castView(view, R.id.discover_charts, "field 'discoverCharts'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.discoverCharts();
      }
    });
    view = finder.findRequiredView(source, R.id.discover_special_topic, "field 'discoverSpecialTopic' and method 'setDiscoverSpecialTopic'");
    target.discoverSpecialTopic = finder.castView(view, R.id.discover_special_topic, "field 'discoverSpecialTopic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.setDiscoverSpecialTopic();
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.recentUpload = null;
    target.discoverCharts = null;
    target.discoverSpecialTopic = null;
    target.title = null;
  }
}
