// Small replacement for DanmakuFlameMaster (not served), written from the app's callers: the app's parsers are all empty (its danmaku come through DanmakuView.addDanmaku), so the view does not read them.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {
    protected abstract IDanmakus parse();
}
