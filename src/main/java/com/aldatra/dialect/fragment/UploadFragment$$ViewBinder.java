/*
 * Connects an UploadFragment to its inflated layout. bind looks up each required view by id,
 * stores it in the fragment's matching field and, for the three buttons, installs a click listener
 * that calls the fragment's handler method. unbind clears the same four fields, so bind must run
 * before the fields are used and unbind after the views are gone.
 */
package com.aldatra.dialect.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldatra.dialect.R;

public class UploadFragment$$ViewBinder<T extends com.aldatra.dialect.fragment.UploadFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method in the error raised when the id is absent
    // from source. The same view is then reused for both the cast and the listener.
    view = finder.findRequiredView(source, R.id.record_video, "field 'uploadVideo' and method 'recordVideo'");
    target.uploadVideo = finder.castView(view, R.id.record_video, "field 'uploadVideo'");
    // A debounced listener passes a click on only if no other debounced click was just handled, so
    // a quick double tap does not call recordVideo twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.record_audio, "field 'uploadAudio' and method 'recordAudio'");
    target.uploadAudio = finder.castView(view, R.id.record_audio, "field 'uploadAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordAudio();
      }
    });
    view = finder.findRequiredView(source, R.id.select_local_file, "field 'uploadLocal' and method 'selectLocalFile'");
    target.uploadLocal = finder.castView(view, R.id.select_local_file, "field 'uploadLocal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectLocalFile();
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override
  public void unbind(T target) {
    target.uploadVideo = null;
    target.uploadAudio = null;
    target.uploadLocal = null;
    target.title = null;
  }
}
