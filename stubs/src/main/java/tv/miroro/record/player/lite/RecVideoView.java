/*
 * Drives a simulated playback session with one main-looper Handler and an int state. setVideoPath
 * resets the session, cancels pending tasks and posts open() after 100 ms; start() on an idle view
 * that still has a path also posts open(). A start() before open() runs reports onPlayStart and
 * sets startWanted, so open() begins playback once the source is prepared. Until a frame has
 * rendered, beginPlayback reports buffering and posts the first-frame task 200 ms later; after
 * that, a start resumes the clock at once. The position is the stored position plus the uptime
 * since playingSince. For a clip, the completion task is posted for duration minus position and is
 * posted again on each seek while the clock runs. stop() removes every pending task and reports
 * onPlayEnd once, and only if a session had started.
 */
package tv.miroro.record.player.lite;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the video view of the record player library, a native decoder and renderer that
 * is not rebuilt here. It decodes and draws nothing (the view stays black), but it opens the
 * source it is given and reports to its listeners on the main looper the way the player does:
 * prepared with a 1280x720 frame, then on start buffering (701), buffering end (702) and the first
 * rendered frame (3), completion at the end of a clip, and an error for a source it cannot open.
 * Position, duration and state follow the clock. Rules of the stand-in: an http, https, rtmp or
 * rtsp url needs a host, a file path or file url an existing file; a live source (rtmp, rtsp, .flv
 * or .m3u8) has no duration, any other source is a 30 s clip.
 */
public class RecVideoView extends View implements IMediaPlayer {

    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;
    private static final int CLIP_DURATION = 30000;
    private static final long OPEN_DELAY = 100;
    private static final long BUFFER_DELAY = 200;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private int state = STATE_IDLE;
    private boolean startWanted;
    private boolean sessionStarted;
    private boolean rendered;
    private int duration;
    private int position;
    private long playingSince;
    private int aspectRatio;

    private PlayerListener playerListener;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private OnVideoSizeChangedListener sizeListener;

    private final Runnable openTask = new Runnable() {
        @Override
        public void run() {
            open();
        }
    };

    private final Runnable firstFrameTask = new Runnable() {
        @Override
        public void run() {
            info(MediaPlayer.MEDIA_INFO_BUFFERING_END);
            if (playerListener != null) {
                playerListener.onBufferingEnd();
            }
            rendered = true;
            info(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
            startClock();
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playingSince = 0;
            state = STATE_COMPLETED;
            startWanted = false;
            endSession();
            if (completionListener != null) {
                completionListener.onCompletion(RecVideoView.this);
            }
        }
    };

    public RecVideoView(Context context) {
        this(context, null);
    }

    public RecVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Loads the player library; the stand-in has none to load.
     */
    public static void init() {
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnSizeChangeListener(OnVideoSizeChangedListener listener) {
        this.sizeListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnInfoListener(final RecMediaPlayer.OnInfoListener listener) {
        this.infoListener = listener == null ? null : new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer player, int what, int extra) {
                return listener.onInfo(player, what, extra);
            }
        };
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnErrorListener(final RecMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener == null ? null : new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer player, int what, int extra) {
                return listener.onError(player, what, extra);
            }
        };
    }

    /**
     * Opens the source; it is prepared, or fails, a moment later.
     */
    public void setVideoPath(String path) {
        handler.removeCallbacksAndMessages(null);
        this.path = path;
        startWanted = false;
        sessionStarted = false;
        rendered = false;
        position = 0;
        playingSince = 0;
        state = STATE_PREPARING;
        handler.postDelayed(openTask, OPEN_DELAY);
    }

    public void start() {
        if (state == STATE_IDLE && path != null) {
            state = STATE_PREPARING;
            handler.postDelayed(openTask, OPEN_DELAY);
        }
        if (state == STATE_IDLE || state == STATE_ERROR || state == STATE_PLAYING) {
            return;
        }
        if (!sessionStarted) {
            sessionStarted = true;
            if (playerListener != null) {
                playerListener.onPlayStart();
            }
        }
        startWanted = true;
        if (state != STATE_PREPARING) {
            beginPlayback();
        }
    }

    public void pause() {
        startWanted = false;
        if (state != STATE_PLAYING) {
            return;
        }
        position = getCurrentPosition();
        playingSince = 0;
        handler.removeCallbacks(firstFrameTask);
        handler.removeCallbacks(completionTask);
        state = STATE_PAUSED;
        if (playerListener != null) {
            playerListener.onPlayPause();
        }
    }

    /**
     * Stops playback and ends the session; release also forgets the source, else start() opens it
     * again.
     */
    public void stop(boolean release) {
        handler.removeCallbacksAndMessages(null);
        endSession();
        state = STATE_IDLE;
        startWanted = false;
        rendered = false;
        position = 0;
        playingSince = 0;
        if (release) {
            path = null;
        }
    }

    public void seekTo(int msec) {
        int limit = duration > 0 ? duration : Integer.MAX_VALUE;
        position = Math.max(0, Math.min(msec, limit));
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        if (state == STATE_PLAYING && playingSince > 0) {
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getCurrentPosition() {
        if (state == STATE_PLAYING && playingSince > 0) {
            long played = position + SystemClock.uptimeMillis() - playingSince;
            return (int) (duration > 0 ? Math.min(played, duration) : played);
        }
        return position;
    }

    /**
     * In milliseconds; 0 for a live source, -1 before the source is open.
     */
    public int getDuration() {
        return state >= STATE_PREPARED ? duration : -1;
    }

    /**
     * 0 fits the frame inside the view, 1 lets the view fill its space.
     */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public String getPlayInfo() {
        return String.format(Locale.US, "url=%s state=%d position=%d duration=%d", path, state,
                getCurrentPosition(), duration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean open = state >= STATE_PREPARED;
        int width = getDefaultSize(open ? FRAME_WIDTH : 0, widthMeasureSpec);
        int height = getDefaultSize(open ? FRAME_HEIGHT : 0, heightMeasureSpec);
        if (open && aspectRatio == 0) {
            // Shrinks one side so the view keeps the frame's shape.
            if (width * FRAME_HEIGHT > height * FRAME_WIDTH) {
                width = height * FRAME_WIDTH / FRAME_HEIGHT;
            } else {
                height = width * FRAME_HEIGHT / FRAME_WIDTH;
            }
        }
        setMeasuredDimension(width, height);
    }

    private void open() {
        if (!canOpen(path)) {
            state = STATE_ERROR;
            if (errorListener != null) {
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        duration = isLive(path) ? 0 : CLIP_DURATION;
        state = STATE_PREPARED;
        requestLayout();
        if (playerListener != null) {
            playerListener.onVideoReady();
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (sizeListener != null) {
            sizeListener.onVideoSizeChanged(this, FRAME_WIDTH, FRAME_HEIGHT, 1, 1);
        }
        if (startWanted && state == STATE_PREPARED) {
            beginPlayback();
        }
    }

    /**
     * The first start of a source buffers before its first frame shows.
     */
    private void beginPlayback() {
        if (state == STATE_COMPLETED) {
            position = 0;
        }
        state = STATE_PLAYING;
        if (rendered) {
            startClock();
            return;
        }
        info(MediaPlayer.MEDIA_INFO_BUFFERING_START);
        if (playerListener != null) {
            playerListener.onBufferingStart();
        }
        handler.postDelayed(firstFrameTask, BUFFER_DELAY);
    }

    private void startClock() {
        playingSince = SystemClock.uptimeMillis();
        if (playerListener != null) {
            playerListener.onPlayResume();
        }
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        if (duration > 0) {
            handler.postDelayed(completionTask, duration - position);
        }
    }

    private void endSession() {
        if (sessionStarted) {
            sessionStarted = false;
            if (playerListener != null) {
                playerListener.onPlayEnd();
            }
        }
    }

    private void info(int what) {
        if (infoListener != null) {
            infoListener.onInfo(this, what, 0);
        }
    }

    private static boolean canOpen(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath() != null && new File(uri.getPath()).isFile();
        }
        if ("http".equals(scheme) || "https".equals(scheme) || "rtmp".equals(scheme) || "rtsp".equals(scheme)) {
            return uri.getHost() != null && !uri.getHost().isEmpty();
        }
        return false;
    }

    private static boolean isLive(String path) {
        Uri uri = Uri.parse(path);
        String file = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        return "rtmp".equals(uri.getScheme()) || "rtsp".equals(uri.getScheme())
                || file.endsWith(".flv") || file.endsWith(".m3u8");
    }
}
