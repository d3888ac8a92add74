/*
 * Binds the dialect_map view to the mapView field of a DialectMapFragment, failing if the id is
 * missing, and unbind clears that field when the view is torn down.
 */
package com.aldatra.dialect.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.aldatra.dialect.R;

// Generated code from Butter Knife. Do not modify!
public class DialectMapFragment$$ViewBinder<T extends DialectMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialect_map, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.dialect_map, "field 'mapView'");
  }

  @Override public void unbind(T target) {
    target.mapView = null;
  }
}
