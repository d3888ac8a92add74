// Stand-in for the video cloud SDK demo's subtitle helper (com.bokecc.sdk.mobile.demo.play.Subtitle):
// holds the lyric lines of one resource and answers the line playing at a given time.
package com.bokecc.sdk.mobile.demo.play;

import com.aldatra.dialect.item.LrcItem;
import com.aldatra.dialect.item.ResItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Subtitle {

    public interface OnSubtitleInitedListener {
        void onInited(Subtitle subtitle);
    }

    private static class Line {
        final long startTime;
        final String content;

        Line(long startTime, String content) {
            this.startTime = startTime;
            this.content = content;
        }
    }

    private final OnSubtitleInitedListener listener;
    private final List<Line> lines = new ArrayList<>();

    public Subtitle(OnSubtitleInitedListener listener) {
        this.listener = listener;
    }

    /**
     * Adds each line's start (ms) and text, keeps the lines in time order, then reports to the listener.
     */
    public void add(List<LrcItem> items, ResItem item) {
        if (items != null) {
            synchronized (lines) {
                for (LrcItem lrc : items) {
                    lines.add(new Line(lrc.startTime, lrc.getContent(item)));
                }
                Collections.sort(lines, new Comparator<Line>() {
                    @Override
                    public int compare(Line a, Line b) {
                        return a.startTime < b.startTime ? -1 : a.startTime == b.startTime ? 0 : 1;
                    }
                });
            }
        }
        if (listener != null) {
            listener.onInited(this);
        }
    }

    /**
     * The last line starting at or before ms; "" before the first line.
     */
    public String getSubtitleByTime(int ms) {
        String text = "";
        synchronized (lines) {
            for (Line line : lines) {
                if (line.startTime > ms) {
                    break;
                }
                text = line.content;
            }
        }
        return text == null ? "" : text;
    }
}
