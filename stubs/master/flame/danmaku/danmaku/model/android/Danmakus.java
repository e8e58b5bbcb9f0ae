// Small replacement for DanmakuFlameMaster (not served), written from the app's callers: the empty set the app's parsers hand back.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
}
