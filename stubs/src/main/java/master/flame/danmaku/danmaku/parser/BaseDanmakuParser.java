// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (danmaku renderer): gives the view the item
// store its subclass makes.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    protected abstract IDanmakus parse();

    public IDanmakus getDanmakus() {
        return parse();
    }
}
