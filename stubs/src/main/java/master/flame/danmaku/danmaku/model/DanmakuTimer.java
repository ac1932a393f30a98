// Stand-in for DanmakuFlameMaster's DanmakuTimer (danmaku renderer); the app only names the type.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
