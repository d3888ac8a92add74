package com.aldatra.dialect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last captured FFT bytes as bars: each (real, imaginary) pair gives one bar whose
 * height is its magnitude, from the bottom of the view.
 */
public class AudioPlayVisualizerView extends View {
    private byte[] bytes;
    private Paint paint = new Paint();

    public AudioPlayVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
    }

    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length < 2) {
            return;
        }
        int bars = bytes.length / 2;
        float barWidth = (float) getWidth() / bars;
        int height = getHeight();
        for (int i = 0; i < bars; i++) {
            float magnitude = (float) Math.hypot(bytes[2 * i], bytes[2 * i + 1]);
            float barHeight = Math.min(height, magnitude / 128 * height);
            canvas.drawRect(i * barWidth, height - barHeight, (i + 1) * barWidth - 1, height, paint);
        }
    }
}
