package tv.miroro.record.player.lite;

/**
 * Stand-in for the playback session listener of the record player library: RecVideoView calls
 * it on the main thread as a session goes on.
 */
public interface PlayerListener {
    /** start() was called for the source. */
    void onPlayStart();

    /** The source is open and its header read. */
    void onVideoReady();

    void onBufferingStart();

    void onBufferingEnd();

    /** Frames are playing, after the first frame or a resume. */
    void onPlayResume();

    void onPlayPause();

    /** The session ended: the clip completed or playback was stopped. */
    void onPlayEnd();
}
