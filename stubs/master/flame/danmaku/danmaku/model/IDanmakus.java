// Small replacement for DanmakuFlameMaster (not served), written from the app's callers: the type a parser hands back.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}
