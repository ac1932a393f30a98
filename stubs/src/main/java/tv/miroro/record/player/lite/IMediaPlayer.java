package tv.miroro.record.player.lite;

/**
 * Stand-in for the player handle of the record player library (a native decoder, not rebuilt
 * here), as the live room sees it: the same handle as RecMediaPlayer, with its play info and the
 * listener forms that take it.
 */
public interface IMediaPlayer extends RecMediaPlayer {

    /**
     * A line describing the source and the playback state, for logs.
     */
    String getPlayInfo();

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sarNum, int sarDen);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer player, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer player, int what, int extra);
    }
}
