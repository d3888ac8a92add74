/*
 * Ties the views of a MineFragment's inflated layout to its nine fields and sends taps on five of
 * them (avatar, file, settings, login and favourites) to same-named fragment methods. bind finds
 * each id as a required view and casts it to the field's declared type. Title, name, city and
 * dialect type are display-only and get no listener. unbind nulls every field bound here, which is
 * what lets MineFragment tell a torn-down view apart by checking its fields for null.
 */
package com.aldatra.dialect.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldatra.dialect.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    // A debouncing listener ignores a second click posted before the first has been handled, so a
    // quick double tap opens the screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.avatar();
      }
    });
    view = finder.findRequiredView(source, R.id.my_file, "field 'myFile' and method 'myFile'");
    target.myFile = finder.castView(view, R.id.my_file, "field 'myFile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.myFile();
      }
    });
    view = finder.findRequiredView(source, R.id.settings, "field 'settings' and method 'settings'");
    target.settings = finder.castView(view, R.id.settings, "field 'settings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.settings();
      }
    });
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.city, "field 'city'");
    target.city = finder.castView(view, R.id.city, "field 'city'");
    view = finder.findRequiredView(source, R.id.dialect_type, "field 'dialectType'");
    target.dialectType = finder.castView(view, R.id.dialect_type, "field 'dialectType'");
    // MineFragment hides this button's parent frame while logged in.
    view = finder.findRequiredView(source, R.id.mine_login, "field 'mineLogin' and method 'mineLogin'");
    // Cast to Button to match the declared field type; a different view class at this id would
    // fail the cast.
    target.mineLogin = finder.castView(view, R.id.mine_login, "field 'mineLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.mineLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.my_favourite, "field 'myFavourite' and method 'myFavourite'");
    target.myFavourite = finder.castView(view, R.id.my_favourite, "field 'myFavourite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.myFavourite();
      }
    });
  }

  /**
   * Clears all nine fields after the view is destroyed, so the fragment keeps no reference to the
   * old view tree.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.avatar = null;
    target.myFile = null;
    target.settings = null;
    target.name = null;
    target.city = null;
    target.dialectType = null;
    target.mineLogin = null;
    target.myFavourite = null;
  }
}
