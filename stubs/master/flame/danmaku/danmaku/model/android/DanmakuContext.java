// Small replacement for DanmakuFlameMaster (not served), written from the app's callers: the settings the view uses (speed, text scale, rows) and the factory.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    /** Larger is slower: a comment crosses the view in 3.8 s times this. */
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    /** Rows for scrolling comments; 0: as many as fit. */
    public int maximumLines;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** The plain renderer never merges duplicates. */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
        Integer lines = maxLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        maximumLines = lines == null ? 0 : lines;
        return this;
    }

    /** The plain renderer only deals comments out to rows in turn. */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> enabled) {
        return this;
    }

    public static class DanmakuFactory {
        /** Every comment scrolls right to left here, whatever the type. */
        public BaseDanmaku createDanmaku(int type) {
            return new BaseDanmaku();
        }
    }
}
