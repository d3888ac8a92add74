/*
 * Connects a FullScreenPlay activity to its layout. bind looks up each annotated view by resource
 * id in the given source, casts it to the field's type and stores it on the target. For the back,
 * play/pause and full-screen buttons it also installs a click listener that calls the matching
 * target method. The description passed with each lookup names the field and method, so a missing
 * or mistyped view gives a readable error. unbind clears the same ten fields, and it does not
 * remove the click listeners from the views.
 */
package com.aldatra.dialect;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class FullScreenPlay$$ViewBinder<T extends com.aldatra.dialect.FullScreenPlay> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every lookup, so each click listener must be attached right after
   * its own findRequiredView, before view is reassigned to the next id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.full_screen_playerSurfaceView, "field 'fullScreenPlayerSurfaceView'");
    target.fullScreenPlayerSurfaceView = finder.castView(view, R.id.full_screen_playerSurfaceView, "field 'fullScreenPlayerSurfaceView'");
    view = finder.findRequiredView(source, R.id.full_screen_back, "field 'fullScreenBack' and method 'fullScreenBack'");
    target.fullScreenBack = finder.castView(view, R.id.full_screen_back, "field 'fullScreenBack'");
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap does not call the target method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fullScreenBack();
      }
    });
    view = finder.findRequiredView(source, R.id.full_screen_play_pause, "field 'fullScreenPlayPause' and method 'playPause'");
    target.fullScreenPlayPause = finder.castView(view, R.id.full_screen_play_pause, "field 'fullScreenPlayPause'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playPause();
      }
    });
    view = finder.findRequiredView(source, R.id.full_screen_progress, "field 'fullScreenProgress'");
    target.fullScreenProgress = finder.castView(view, R.id.full_screen_progress, "field 'fullScreenProgress'");
    view = finder.findRequiredView(source, R.id.full_screen_time, "field 'fullScreenTime'");
    target.fullScreenTime = finder.castView(view, R.id.full_screen_time, "field 'fullScreenTime'");
    view = finder.findRequiredView(source, R.id.full_screen_full_screen, "field 'fullScreenFullScreen' and method 'fullScreen'");
    target.fullScreenFullScreen = finder.castView(view, R.id.full_screen_full_screen, "field 'fullScreenFullScreen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fullScreen();
      }
    });
    view = finder.findRequiredView(source, R.id.full_screen_control, "field 'fullScreenControl'");
    target.fullScreenControl = finder.castView(view, R.id.full_screen_control, "field 'fullScreenControl'");
    view = finder.findRequiredView(source, R.id.buffer_progress_bar, "field 'bufferProgressBar'");
    target.bufferProgressBar = finder.castView(view, R.id.buffer_progress_bar, "field 'bufferProgressBar'");
    view = finder.findRequiredView(source, R.id.full_screen_parent, "field 'fullScreenParent'");
    target.fullScreenParent = finder.castView(view, R.id.full_screen_parent, "field 'fullScreenParent'");
    view = finder.findRequiredView(source, R.id.subtitleText, "field 'subtitleText'");
    target.subtitleText = finder.castView(view, R.id.subtitleText, "field 'subtitleText'");
  }

  /**
   * Only the field references are cleared, so the target must not use these views after unbind.
   */
  @Override public void unbind(T target) {
    target.fullScreenPlayerSurfaceView = null;
    target.fullScreenBack = null;
    target.fullScreenPlayPause = null;
    target.fullScreenProgress = null;
    target.fullScreenTime = null;
    target.fullScreenFullScreen = null;
    target.fullScreenControl = null;
    target.bufferProgressBar = null;
    target.fullScreenParent = null;
    target.subtitleText = null;
  }
}
