/*
 * Connects a VideoPlaySmall to its inflated layout. bind finds each required view by id and casts
 * it into the fragment's matching field. It also attaches debounced click listeners that call
 * back, playPause and fullScreen on the fragment. unbind nulls all nine fields again. The seek
 * bar, surface tap and surface callbacks are set up by the fragment itself, not here.
 */
package com.aldatra.dialect.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldatra.dialect.R;

public class VideoPlaySmall$$ViewBinder<T extends com.aldatra.dialect.fragment.VideoPlaySmall> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup here is a required one and raises an error carrying this description if the id
    // is missing, so the layout must contain all nine ids.
    view = finder.findRequiredView(source, R.id.playerSurfaceView, "field 'playerSurfaceView'");
    target.playerSurfaceView = finder.castView(view, R.id.playerSurfaceView, "field 'playerSurfaceView'");
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // Debounced, so a rapid double tap calls back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.play_pause, "field 'playPause' and method 'playPause'");
    target.playPause = finder.castView(view, R.id.play_pause, "field 'playPause'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPause();
      }
    });
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.full_screen, "field 'fullScreen' and method 'fullScreen'");
    target.fullScreen = finder.castView(view, R.id.full_screen, "field 'fullScreen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullScreen();
      }
    });
    view = finder.findRequiredView(source, R.id.control, "field 'control'");
    target.control = finder.castView(view, R.id.control, "field 'control'");
    view = finder.findRequiredView(source, R.id.buffer_progress_bar, "field 'bufferProgressBar'");
    target.bufferProgressBar = finder.castView(view, R.id.buffer_progress_bar, "field 'bufferProgressBar'");
    view = finder.findRequiredView(source, R.id.subtitleText, "field 'subtitleText'");
    target.subtitleText = finder.castView(view, R.id.subtitleText, "field 'subtitleText'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind are left on the views.
   */
  @Override
  public void unbind(T target) {
    target.playerSurfaceView = null;
    target.back = null;
    target.playPause = null;
    target.progress = null;
    target.time = null;
    target.fullScreen = null;
    target.control = null;
    target.bufferProgressBar = null;
    target.subtitleText = null;
  }
}
