package tv.miroro.record.player.lite;

/**
 * Stand-in for the record player library's play-quality listener: a PlayerListener that
 * measures the session (PlayQosTracker).
 */
public interface PlayerQosListener extends PlayerListener {
}
