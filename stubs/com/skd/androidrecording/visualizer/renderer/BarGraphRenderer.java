// Stand-in for the recording library's bar renderer (com.skd.androidrecording.visualizer.renderer.BarGraphRenderer):
// one bar for every `divisions` bins, its height the loudest of them, grown from the top or the bottom.
package com.skd.androidrecording.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarGraphRenderer extends Renderer {
    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = Math.max(1, divisions);
        this.paint = paint;
        this.top = top;
    }

    @Override
    public void render(Canvas canvas, byte[] fft, Rect rect) {
        int bars = fft.length / divisions;
        if (bars == 0) {
            return;
        }
        float barWidth = rect.width() / (float) bars;
        for (int i = 0; i < bars; i++) {
            int level = 0;
            for (int j = i * divisions; j < (i + 1) * divisions; j++) {
                level = Math.max(level, fft[j] & 0xFF);
            }
            float height = rect.height() * level / 255f;
            float x = rect.left + barWidth * (i + 0.5f);
            if (top) {
                canvas.drawLine(x, rect.top, x, rect.top + height, paint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
            }
        }
    }
}
