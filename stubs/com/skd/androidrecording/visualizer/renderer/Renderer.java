// Stand-in for the recording library's renderer base (com.skd.androidrecording.visualizer.renderer.Renderer):
// draws FFT levels (one unsigned byte a bin) into a rectangle.
package com.skd.androidrecording.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class Renderer {
    public abstract void render(Canvas canvas, byte[] fft, Rect rect);
}
