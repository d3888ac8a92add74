package com.aldatra.dialect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// Placeholder so the tree compiles; its developer replaces it.
public class AudioPlayVisualizerView extends View {
    public AudioPlayVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateVisualizer(byte[] bytes) {
    }
}
