// Small replacement for DanmakuFlameMaster (not served), written from the app's callers: keeps the comments it is given and draws their text scrolling right to left, each at its own time, dealt out to rows in turn.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private static final long CROSSING_MS = 3800;

    private final ArrayList<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean paused = true;
    /** The danmaku time at uptime {@link #since}; while paused, the time itself. */
    private long base;
    private long since;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Nothing is cached here. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        prepared = true;
        paused = true;
        base = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start() {
        paused = false;
        seekTo(0);
    }

    public void seekTo(long ms) {
        base = ms;
        since = SystemClock.uptimeMillis();
        invalidate();
    }

    public long getCurrentTime() {
        return paused ? base : base + SystemClock.uptimeMillis() - since;
    }

    public void pause() {
        base = getCurrentTime();
        paused = true;
    }

    public void resume() {
        if (paused) {
            since = SystemClock.uptimeMillis();
            paused = false;
            invalidate();
        }
    }

    public void stop() {
        pause();
        prepared = false;
        invalidate();
    }

    public void release() {
        stop();
        danmakus.clear();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
    }

    /**
     * The flag is ignored and every comment goes at once; with false, the library leaves those
     * already on screen until they pass.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        danmakus.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!prepared) {
            return;
        }
        long now = getCurrentTime();
        long crossing = (long) (CROSSING_MS * config.scrollSpeedFactor);
        for (int i = 0; i < danmakus.size(); i++) {
            BaseDanmaku d = danmakus.get(i);
            long age = now - d.getTime();
            if (age < 0 || age > crossing) {
                continue;
            }
            paint.setTextSize(d.textSize * config.scaleTextSize);
            paint.setColor(d.textColor);
            float width = paint.measureText(d.text, 0, d.text.length());
            float line = paint.getTextSize() + 2 * d.padding;
            int rows = Math.max(1, (int) (getHeight() / line));
            if (config.maximumLines > 0) {
                rows = Math.min(rows, config.maximumLines);
            }
            float x = getWidth() - (getWidth() + width) * age / crossing;
            float y = (i % rows) * line + d.padding - paint.ascent();
            // Only the text, its size, color and padding are drawn; the shadow and border colors,
            // which the library draws, are ignored here.
            canvas.drawText(d.text, 0, d.text.length(), x, y, paint);
        }
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
