/*
 * Connects the views of the audio_play_small layout to the fields of an AudioPlaySmall fragment
 * and routes the back and play/pause buttons to its methods. bind looks up each id in the source
 * through the finder, casts the view to the field's type and assigns it, attaching click listeners
 * where a method is named. unbind clears the same nine fields, so the fragment keeps no views of a
 * torn-down layout.
 */
package com.aldatra.dialect.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldatra.dialect.R;

// Generated code from Butter Knife. Do not modify!
public class AudioPlaySmall$$ViewBinder<T extends AudioPlaySmall> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and the description string
    // goes into that error message.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a double tap runs back() once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.play_pause, "field 'playPause' and method 'playPause'");
    target.playPause = finder.castView(view, R.id.play_pause, "field 'playPause'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.playPause();
        }
      });
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.control, "field 'control'");
    target.control = finder.castView(view, R.id.control, "field 'control'");
    view = finder.findRequiredView(source, R.id.buffer_progress_bar, "field 'bufferProgressBar'");
    target.bufferProgressBar = finder.castView(view, R.id.buffer_progress_bar, "field 'bufferProgressBar'");
    view = finder.findRequiredView(source, R.id.subtitleText, "field 'subtitleText'");
    target.subtitleText = finder.castView(view, R.id.subtitleText, "field 'subtitleText'");
    view = finder.findRequiredView(source, R.id.visualizerView, "field 'visualizerView'");
    target.visualizerView = finder.castView(view, R.id.visualizerView, "field 'visualizerView'");
  }

  /**
   * Must clear every field that bind sets. A field left out would keep a view of the destroyed
   * layout reachable from the fragment.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.back = null;
    target.playPause = null;
    target.progress = null;
    target.time = null;
    target.control = null;
    target.bufferProgressBar = null;
    target.subtitleText = null;
    target.visualizerView = null;
  }
}
