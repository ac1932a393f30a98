// Stand-in for DanmakuFlameMaster's DrawHandler (danmaku renderer): only its Callback, through which
// the stand-in DanmakuView reports that it is prepared and which items it shows.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
