// Small replacement for DanmakuFlameMaster (not served), written from the app's callers: only the type DrawHandler.Callback names; this renderer passes no timer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
