// Stand-in for DanmakuFlameMaster's BaseDanmaku (danmaku renderer): one item, with the fields the
// app fills and the time at which the stand-in DanmakuView shows it.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public CharSequence text;
    public int textColor;
    public int textShadowColor;
    public float textSize;
    public int padding;
    public byte priority;
    public float paintWidth;
    public float paintHeight;
    public boolean isLive;
    public String userHash;
    private long time;

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
