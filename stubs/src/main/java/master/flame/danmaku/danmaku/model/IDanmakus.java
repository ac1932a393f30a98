// Stand-in for DanmakuFlameMaster's IDanmakus (danmaku renderer): the items a view holds.
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    void clear();

    List<BaseDanmaku> items();
}
