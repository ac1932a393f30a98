package tv.miroro.record.player.lite;

/**
 * Stand-in for the media player handle of the record player library (a native decoder, not
 * rebuilt here): the listener types a RecVideoView reports through. RecVideoView is the only
 * implementation.
 */
public interface RecMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(RecMediaPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(RecMediaPlayer player);
    }

    /**
     * what is a MediaPlayer.MEDIA_INFO_* code: 3 first frame rendered, 701 buffering start, 702
     * buffering end.
     */
    interface OnInfoListener {
        boolean onInfo(RecMediaPlayer player, int what, int extra);
    }

    /**
     * what and extra are MediaPlayer.MEDIA_ERROR_* codes.
     */
    interface OnErrorListener {
        boolean onError(RecMediaPlayer player, int what, int extra);
    }
}
