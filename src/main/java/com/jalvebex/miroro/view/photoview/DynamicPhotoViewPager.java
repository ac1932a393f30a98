/*
 * Shows a full-screen overlay for one timeline post, in one of two modes. Image mode is a
 * swipeable pager with the post text, like and comment controls. Video mode is a player with a
 * seek bar and play toggle, chosen when the first attachment carries a video id. Content enters
 * through setInfo/setTimelineData or through setImageList, which takes bare image URLs.
 * showWithAnimation grows the pager or video container out of an origin view's on-screen rectangle
 * while fading in the surrounding chrome; hideWithAnimation reverses this and hides the overlay.
 * In video mode, loadPlayUrl fetches a URL and setVideoInfo hands it to the player; once prepared,
 * seekVideo starts playback and progressUpdater keeps the seek bar and time labels current.
 */
package com.jalvebex.miroro.view.photoview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.AttachmentsVo;
import com.jalvebex.miroro.lite.bean.LikeResultVo;
import com.jalvebex.miroro.lite.bean.PlayInfoVo;
import com.jalvebex.miroro.lite.bean.PlayUrlDetailVo;
import com.jalvebex.miroro.lite.bean.PlayUrlVo;
import com.jalvebex.miroro.lite.bean.TimelineMainVo;
import com.jalvebex.miroro.lite.bean.TimelineVo;
import com.jalvebex.miroro.lite.event.VideoVisibilityEvent;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.animation.ViewAnimationHelper;
import com.jalvebex.miroro.lite.view.home.HomeFragment;
import com.jalvebex.miroro.lite.view.home.HomeTimelineBinder;
import com.jalvebex.miroro.lite.view.mine.LoginManager;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.animation.AnimationEndAdapter;
import com.jalvebex.miroro.lite.widget.animation.NoOpAnimatorUpdateListener;
import com.jalvebex.miroro.lite.widget.dialog.BottomMenuDialog;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;
import com.jalvebex.miroro.view.adapter.TimelineImageAdapter;
import com.jalvebex.miroro.view.dialog.report.ReportDialog;
import com.jalvebex.miroro.widget.popup.PlusOnePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import tv.miroro.hermes.EmojiManager;
import tv.miroro.record.player.lite.RecMediaPlayer;
import tv.miroro.record.player.lite.RecVideoView;
import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.utils.CommonUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoUtils;
import tv.miroro.zues.widget.span.RichText;

/**
 * 动态预览图Pager
 */
public class DynamicPhotoViewPager extends RelativeLayout implements View.OnClickListener {
    /**
     * The post being shown; the like and comment actions use it. Only setTimelineData assigns it.
     */
    TimelineVo timeline;
    TimelineMainVo timelineMain;
    /**
     * This is the same list instance handed to the adapter in initViews, so it is cleared and
     * refilled in place followed by notifyDataSetChanged, never reassigned.
     */
    List<AttachmentsVo> attachments = new ArrayList<>();
    private View rootView;
    private View backgroundView;
    private RelativeLayout titleLayout;
    private ImageButton menuButton;
    private TextView titleText;
    private ViewPager viewPager;
    private RelativeLayout bottomLayout;
    private TextView contentText;
    private TextView fullContentText;
    private CheckedTextView showFullToggle;
    private CheckedTextView thumbUpToggle;
    private CheckedTextView commentToggle;
    private TimelineImageAdapter adapter;
    private BottomMenuDialog menuDialog;
    private View likeAnchor;
    private RecVideoView videoView;
    private RelativeLayout videoTimeLayout;
    private RelativeLayout videoLayout;
    private SeekBar videoSeekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private CheckedTextView playToggle;
    private ProgressBar loadingBar;
    private ImageButton saveButton;
    private RelativeLayout videoParentLayout;
    private RelativeLayout imageParentLayout;
    private List<String> menuItems;
    /**
     * Chrome views whose alpha is driven together by the show and hide fade animators; filled once
     * in initViews.
     */
    private Set<View> animatedViews = new HashSet<>();
    /**
     * Set true only in onVideoPrepared and false only when pauseVideo stops a playing video;
     * togglePlay does nothing while it is false.
     */
    private boolean isVideoReady = false;
    /**
     * Playback position in milliseconds saved on pause and used by togglePlay to resume; reset to
     * 0 on completion and when the seek bar is dropped at its end.
     */
    private int videoPosition;

    /**
     * Both constructors delegate to initViews, so every instance has its child views bound before
     * any setter runs.
     */
    public DynamicPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DynamicPhotoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only initViews assigns rootView, so after detaching it stays null unless initViews is
        // called again.
        rootView = null;
    }

    /**
     * Inflates the layout directly into this view, binds every child field, wires the listeners
     * and builds the adapter over the shared attachments list. All public setters rely on these
     * fields, so this must have run first.
     */
    public void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_dynamic_photoview, this, true);

        backgroundView = findViewById(R.id.view_bg);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_image_title);
        viewPager = (ViewPager) findViewById(R.id.vp_photo_view);
        // The title id is read from a different resource class than the other ids in this method.
        titleText = (TextView) findViewById(tv.miroro.poseidon.R.id.tv_title);
        menuButton = (ImageButton) findViewById(R.id.ib_menu);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        contentText = (TextView) findViewById(R.id.tv_content);
        fullContentText = (TextView) findViewById(R.id.tv_full_content);
        showFullToggle = (CheckedTextView) findViewById(R.id.tv_show_full);
        thumbUpToggle = (CheckedTextView) findViewById(R.id.ct_thumb_up);
        commentToggle = (CheckedTextView) findViewById(R.id.ct_comment);
        likeAnchor = findViewById(R.id.v_like_anchor);
        videoView = (RecVideoView) findViewById(R.id.view_video);
        imageParentLayout = (RelativeLayout) findViewById(R.id.rl_image_parent);
        videoParentLayout = (RelativeLayout) findViewById(R.id.rl_video_parent);
        saveButton = (ImageButton) findViewById(R.id.ib_save);
        currentTimeText = (TextView) findViewById(R.id.tv_current);
        playToggle = (CheckedTextView) findViewById(R.id.ct_play);
        durationText = (TextView) findViewById(R.id.tv_duration);
        loadingBar = (ProgressBar) findViewById(R.id.pb_video_loading);
        videoTimeLayout = (RelativeLayout) findViewById(R.id.rl_video_time);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        videoSeekBar = (SeekBar) findViewById(R.id.sb_video);
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for user drags and for progressUpdater's setProgress calls, so the
                // current-time label follows playback as well as scrubbing.
                currentTimeText.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar max is the duration in milliseconds (set in onVideoPrepared).
                // Dropping the thumb at the very end seeks MAX_SEEKBAR_VALUE before it: for a
                // 60000 ms video, the seek goes to 59900. Any other drop seeks straight to the
                // dragged millisecond; either seek also starts playback.
                if (seekBar.getProgress() == seekBar.getMax()) {
                    videoPosition = 0;
                    seekVideo(seekBar.getProgress() - MAX_SEEKBAR_VALUE);
                } else {
                    seekVideo(seekBar.getProgress());
                }

            }
        });
        // onMenuItemClick maps index 0 to save and 1 to report, so the order of this string array
        // matters.
        menuItems = Arrays.asList(context.getResources().getStringArray(R.array.home_timeline_detail_menu));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the "n/total" title in step with swipes.
                updatePageIndicator(position, attachments.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Setting a click listener also makes the view clickable, so taps on the overlay are
        // consumed here rather than reaching views beneath it.
        rootView.setOnClickListener(this);
        videoView.setOnClickListener(this);


        // The adapter is built over the shared attachments list. Tapping any page closes the
        // viewer back to its origin view.
        adapter = new TimelineImageAdapter(getContext(), attachments);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                hideToOrigin();
            }
        });
        viewPager.setAdapter(adapter);

        menuButton.setOnClickListener(this);
        playToggle.setOnClickListener(this);
        showFullToggle.setOnClickListener(this);
        thumbUpToggle.setOnClickListener(this);
        commentToggle.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Both the show and the hide animators fade exactly these views.
        animatedViews.add(backgroundView);
        animatedViews.add(titleLayout);
        animatedViews.add(bottomLayout);
        animatedViews.add(saveButton);
        animatedViews.add(videoTimeLayout);
        animatedViews.add(loadingBar);
    }

    /**
     * Opens a post at its first attachment.
     */
    public void setInfo(TimelineVo timeline) {
        setTimelineData(timeline, 0);
    }

    /**
     * Bare-URL mode: each URL serves as both the full image and the thumbnail, and resetLayout
     * hides the post details while leaving the save button shown.
     */
    public void setImageList(List<String> imageList, int position) {
        resetLayout();
        attachments.clear();
        for (String item : imageList) {
            AttachmentsVo itemVo = new AttachmentsVo();
            itemVo.url = item;
            itemVo.thumbnail = item;
            attachments.add(itemVo);
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position, false);
        updatePageIndicator(position, attachments.size());
    }

    /**
     * Image mode without post details. The title is INVISIBLE rather than GONE, so it keeps its
     * space while updatePageIndicator still sets its text.
     */
    private void resetLayout() {
        imageParentLayout.setVisibility(VISIBLE);
        videoParentLayout.setVisibility(GONE);
        titleLayout.setVisibility(INVISIBLE);
        bottomLayout.setVisibility(GONE);
        saveButton.setVisibility(VISIBLE);
    }

    /**
     * Returns silently on any missing level or on an empty attachment list, leaving the previous
     * content on screen. Only the first attachment decides the mode: type 0 with meta and a
     * positive videoId selects video; otherwise non-null meta selects images. If the first
     * attachment's meta is null, neither branch runs, even though timeline and timelineMain were
     * already replaced. position only matters in image mode.
     */
    public void setTimelineData(TimelineVo timeline, int position) {
        if (timeline == null || timeline.main == null || timeline.main.meta == null || AppUtils.isEmpty(timeline.main.meta.attachments)) {
            return;
        }
        this.timeline = timeline;
        this.timelineMain = timeline.main;
        List<AttachmentsVo> attachs = this.timelineMain.meta.attachments;
        if (attachs.get(0).type == 0 && attachs.get(0).meta != null && attachs.get(0).meta.videoId > 0) {
            showVideoLayout();
            loadPlayUrl(String.valueOf(this.timelineMain.meta.attachments.get(0).meta.videoId));
            // playerInited is static, so RecVideoView.init runs once per process, shared by every
            // instance.
            if (!playerInited) {
                //首次播放视频时初始化播放器
                RecVideoView.init();
                playerInited = true;
            }
        } else if (attachs.get(0).meta != null) {
            // The post's hasUp flag supplies the initial liked state of the thumb-up toggle.
            showTimelineDetail(this.timelineMain, this.timeline.hasUp);
            this.attachments.clear();
            this.attachments.addAll(attachs);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position, false);
            updatePageIndicator(position, this.attachments.size());
        }
    }

    private static boolean playerInited;

    /**
     * The spinner shows from here until onVideoPrepared or a buffering-end event hides it.
     */
    private void showVideoLayout() {
        imageParentLayout.setVisibility(GONE);
        videoParentLayout.setVisibility(VISIBLE);
        loadingBar.setVisibility(VISIBLE);

        loadingBar.setVisibility(VISIBLE);
    }

    /**
     * Shows the pager, title, bottom bar and counts, and hides the save button, which in this mode
     * is reached through the menu. updateThumbUp reads timelineMain, so that field must already be
     * set.
     */
    private void showTimelineDetail(TimelineMainVo item, boolean isFull) {
        imageParentLayout.setVisibility(VISIBLE);
        videoParentLayout.setVisibility(GONE);
        titleLayout.setVisibility(VISIBLE);
        bottomLayout.setVisibility(VISIBLE);
        saveButton.setVisibility(GONE);
        commentToggle.setText(AppUtils.formatCount(item.replyCount));

        // Emoji are drawn at 14 dp converted to pixels; the same spannable goes into both the
        // collapsed and the full text views.
        int emojiSize = DensityUtils.dpToPx(AppUtils.getContext(), 14.0F);
        RichText text = EmojiManager.getInstance().toSpannable(getContext(), item.content, emojiSize, null);
        fullContentText.setText(text);

        contentText.setText(text);
        // Posted so the measurement runs after layout, when bottomLayout has a real width; before
        // layout getWidth returns 0, which would always pick the expanded state.
        contentText.post(() -> updateFullToggle(item));

        updateThumbUp(isFull);
    }

    /**
     * Compares the single-line pixel width of the raw content string with the bottom bar's width.
     * For example, 500 px of text in a 1080 px bar stays collapsed with the toggle hidden, while
     * 1500 px shows the full text with the hide toggle.
     */
    private void updateFullToggle(TimelineMainVo item) {
        Paint textPaint = contentText.getPaint();
        float fontWidth = textPaint.measureText(item.content);
        if (fontWidth < bottomLayout.getWidth()) {
            setFullContentExpanded(false);
        } else {
            setFullContentExpanded(true);
        }
    }

    /**
     * The checked state equals expanded. Expanded shows the full text and the toggle; collapsed
     * shows the short text and hides the toggle entirely.
     */
    private void setFullContentExpanded(boolean expanded) {
        showFullToggle.setChecked(expanded);
        if (expanded) {
            showFullToggle.setVisibility(VISIBLE);
            showFullToggle.setText(R.string.home_timeline_detail_hide_full);
            fullContentText.setVisibility(VISIBLE);
            contentText.setVisibility(GONE);
        } else {
            showFullToggle.setVisibility(GONE);
            showFullToggle.setText(R.string.home_timeline_detail_show_full);
            fullContentText.setVisibility(GONE);
            contentText.setVisibility(VISIBLE);
        }
    }

    private void updatePageIndicator(int position, int pageNum) {
        if (adapter != null) {
            // Pages are shown one-based: position 2 of 5 displays 3/5.
            titleText.setText(position + 1 + "/" + pageNum);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_menu:
                menuDialog = new BottomMenuDialog(getContext());
                menuDialog.setOnSelectListener(position -> {
                    onMenuItemClick(position);
                });
                menuDialog.showItems(menuItems);
                break;
            case R.id.tv_show_full:
                // Collapsing hides the toggle inside setFullContentExpanded, so it is made visible
                // again here so the user can re-expand.
                setFullContentExpanded(!showFullToggle.isChecked());
                showFullToggle.setVisibility(VISIBLE);
                break;
            case R.id.ct_thumb_up:
                // A post that is already liked cannot be unliked from here; the tap is ignored.
                if (thumbUpToggle.isChecked()) {
                    return;
                }
                likeTimeline();
                break;
            case R.id.ct_comment:
                // Showing comments is delegated to the host fragment obtained from the binder; if
                // none is registered, nothing happens.
                HomeFragment comp = HomeTimelineBinder.getActivityListener();
                if (comp != null) {
                    comp.showComment(timeline);
                }
                break;
            case R.id.view_video:
                hideToOrigin();
                break;
            case R.id.ib_save:
                saveImage();
                break;
            case R.id.ct_play:
                togglePlay();
                break;
            default:
                break;
        }
    }

    /**
     * Only indexes 0 (save) and 1 (report) act; any other index is ignored.
     */
    private void onMenuItemClick(int position) {
        if (position == 0) {
            saveImage();
        } else if (position == 1) {
            ReportDialog.newInstance(getContext(), String.valueOf(timelineMain.id)).show();
        }
    }

    /**
     * Acts only when both the overlay and the video view are visible and the video is prepared.
     * Pausing stores the current position and checks the toggle (checked means paused). Resuming
     * goes through seekVideo, which restarts playback from the saved position along with the
     * progress loop.
     */
    public void togglePlay() {
        if (getVisibility() == VISIBLE && videoView != null && videoView.getVisibility() == VISIBLE && isVideoReady) {
            if (videoView.isPlaying()) {
                AppLogger.debugLog("");
                videoPosition = videoView.getCurrentPosition();
                videoView.pause();
                playToggle.setChecked(true);
            } else {
                AppLogger.debugLog(" 视频  resume");
                seekVideo(videoPosition);
                playToggle.setChecked(false);
            }
            return;
        }
        AppLogger.debugLog("");
    }

    /**
     * Results that arrive after the view is detached are dropped. A null jsonObject counts as a
     * failure with no message. Otherwise the raw status text is parsed with fastjson: code 0 with
     * data shows the +1 popup, stores the new count and marks the post liked; 401 opens login; any
     * other code toasts the server message. Code 0 without data is ignored.
     */
    private void likeTimeline() {
        final ReportCallback callback = new ReportCallback() {

            @Override
            public void onSuccess(String statusMsg, JSONObject jsonObject) {
                if (!ViewCompat.isAttachedToWindow(DynamicPhotoViewPager.this)) {
                    return;
                }
                if (jsonObject == null) {
                    onFailure(-1, null);
                    return;
                }
                LikeResultVo vo = JSON.parseObject(statusMsg, LikeResultVo.class);
                if (vo == null || (vo.code == 0 && vo.data == null))
                    return;
                if (vo.code == 0) {
                    showPlusOne(likeAnchor);
                    timelineMain.upCount = vo.data.upCount;
                    timeline.hasUp = true;
                    updateThumbUp(true);
                } else if (vo.code == 401) {
                    LoginManager.getInstance().showLogin();
                } else {
                    onFailure(vo.code, vo.message);
                }
            }

            @Override
            public void onFailure(int i, String statusMsg) {
                ToastUtils.show(statusMsg);
            }

            @Override
            public void onStart() {
            }

        };
        AgreementUrls.getInstance().requestLike(String.valueOf(timelineMain.id), callback, null);
    }

    /**
     * The checked state mirrors whether the post is liked. The count text comes from timelineMain,
     * so this must only run after setTimelineData has set it.
     */
    private void updateThumbUp(boolean isFull) {
        thumbUpToggle.setChecked(isFull);
        if (isFull) {
            thumbUpToggle.setTextColor(Color.parseColor(""));
        } else {
            thumbUpToggle.setTextColor(Color.parseColor(""));
        }
        thumbUpToggle.setText(AppUtils.formatCount(timelineMain.upCount));
    }

    /**
     * 动画+1
     */
    private void showPlusOne(View anchor) {
        // Shows a transient +1 popup anchored to the given view, here the like anchor.
        PlusOnePopup toast = new PlusOnePopup(anchor.getContext());
        toast.setText("+1");
        toast.show(anchor);
    }

    /**
     * Stops playback, tells listeners the overlay video is gone, and removes any pending progress
     * callback from the video view's queue.
     */
    private void releaseVideo() {
        pauseVideo();
        EventBus.post(new VideoVisibilityEvent(true));
        videoView.removeCallbacks(progressUpdater);
    }

    /**
     * Downloads the current page's image into the public Pictures directory. An empty URL shows
     * the failure toast without starting a download.
     */
    private void saveImage() {
        if (adapter == null) {
            return;
        }
        String url = adapter.getItem(viewPager.getCurrentItem()).url;
        if (CommonUtils.isEmpty(url)) {
            ToastUtils.show(CommonUtils.getAppContext(), tv.miroro.zues.R.string.zues_str_download_fail);
            return;
        }
        FrescoUtils.downloadImage(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                new FrescoUtils.DownloadCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, String filePath) {
                        // The save can come from the bottom menu, so the menu is closed once the
                        // download finishes either way.
                        if (menuDialog != null && menuDialog.isShowing()) {
                            menuDialog.dismiss();
                        }
                        if (isSuccess) {
                            ToastUtils.show(CommonUtils.getAppContext(),
                                    getContext().getString(tv.miroro.zues.R.string.zues_str_img_already_download, filePath));
                        } else {
                            ToastUtils.show(CommonUtils.getAppContext(), tv.miroro.zues.R.string.zues_str_download_fail);
                        }
                    }
                });
    }

    //-------------begin video----------------
    public void loadPlayUrl(String id) {
        // Only the success-with-data path is handled. A blank body is ignored, so the player never
        // gets a path and the spinner stays visible.
        String userId = "";
        MiroroApi.getPlayInfo(id, 1, userId, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                AppLogger.debugLog("playUrl = " + responseBodyString);
                if (AppUtils.isBlank(responseBodyString)) {
                    return;
                }
                PlayInfoVo vo = JSON.parseObject(responseBodyString, PlayInfoVo.class);
                applyPlayInfo(vo);
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
            }
        });
    }

    private void applyPlayInfo(PlayInfoVo playInfo) {
        String video = extractVideoUrl(playInfo, 0);
        setVideoInfo(video);
    }

    /**
     * The same index selects both the entry in data and the detail within it; with index 0, that
     * is the first detail of the first entry. Any missing level yields an empty string.
     */
    private String extractVideoUrl(PlayInfoVo playInfo, int index) {
        String tSrc = "";
        if (playInfo != null && !AppUtils.isEmpty(playInfo.data) && playInfo.data.size() >= 1 && playInfo.data.get(0) != null) {
            PlayUrlVo vo = playInfo.data.get(index);
            if (vo != null && !AppUtils.isEmpty(vo.getUrlDetails()) && vo.getUrlDetails().size() - 1 >= index) {
                tSrc = ((PlayUrlDetailVo) vo.getUrlDetails().get(index)).getUrl();
            }
        }
        return tSrc;
    }

    /**
     * Hands the path to the player and then installs the listeners; preparation ends in
     * onVideoPrepared, which starts playback.
     */
    private void setVideoInfo(String path) {
        videoView.setVideoPath(path);
        videoView.setOnSizeChangeListener(
                (player, width, height, sar_num, sar_den)
                        -> onVideoSizeChanged(player, width, height, sar_num, sar_den)
        );
        videoView.setOnInfoListener(new RecMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(RecMediaPlayer player, int what, int extra) {
                // Buffering start and end show and hide the spinner; other info codes are ignored.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        loadingBar.setVisibility(VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        loadingBar.setVisibility(GONE);
                        break;
                }
                return false;
            }
        });

        videoView.setOnErrorListener(new RecMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(RecMediaPlayer player, int what, int extra) {
                // Errors are reported as handled, and no UI change is made.
                return true;
            }
        });

        videoView.setOnCompletionListener(player -> onVideoCompletion(player));
        videoView.setOnPreparedListener(player -> onVideoPrepared(player));

    }

    /**
     * Landscape video (width greater than height) fills the width and wraps the height; portrait
     * or square video fills the height. For example, 1920x1080 matches the parent's width.
     */
    private void onVideoSizeChanged(RecMediaPlayer player, int width, int height, int sar_num, int sar_den) {
        AppLogger.debugLog("playUrl 宽高" + width + "  " + height);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        if (width > height) {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        videoView.setLayoutParams(lp);
    }

    /**
     * Stops progress updates, pins the seek bar at its end and resets the saved position, so the
     * next togglePlay restarts from 0. The checked toggle shows the paused state.
     */
    private void onVideoCompletion(RecMediaPlayer player) {
        AppLogger.debugLog("playUrl = " + videoView.getDuration() + " " + videoView.getCurrentPosition());
        videoView.removeCallbacks(progressUpdater);
        videoSeekBar.setProgress(videoView.getDuration());
        videoPosition = 0;
        playToggle.setChecked(true);
    }

    /**
     * A prepare that finishes after the viewer has closed is ignored. Otherwise the seek bar range
     * becomes the duration in milliseconds and the spinner is hidden. progressUpdater later
     * overwrites durationText with the full duration, and seekVideo(0) starts playback.
     */
    private void onVideoPrepared(RecMediaPlayer player) {
        if (getVisibility() != VISIBLE || videoView == null || videoView.getVisibility() != VISIBLE) {
            AppLogger.debugLog(" 视频  已经退出 加载完成忽略 ");
            return;
        }
        AppLogger.debugLog("" + videoView.getDuration() + " " + videoView.getCurrentPosition());
        isVideoReady = true;
        videoSeekBar.setMax(videoView.getDuration());
        videoSeekBar.setProgress(0);
        durationText.setText(formatTime(videoView.getCurrentPosition()));
        loadingBar.setVisibility(GONE);
        seekVideo(0);
    }

    /**
     * One builder and formatter are reused by every formatDuration call; the builder is cleared at
     * the start of each call because Formatter appends to it.
     */
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * Seeks, starts the player if it is not already running, shows the playing state (unchecked),
     * and restarts progressUpdater.
     */
    private void seekVideo(int position) {
        videoView.seekTo(position);
        if (!videoView.isPlaying()) {
            videoView.start();
        }
        playToggle.setChecked(false);
        videoView.removeCallbacks(progressUpdater);
        videoView.post(progressUpdater);
    }

    /**
     * While the video plays, it pushes the millisecond position into the seek bar (which also
     * refreshes the current-time label through onProgressChanged) and updates both time labels. It
     * reschedules itself every 500 ms whether or not the video is playing.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoView.isPlaying()) {
                int pos = videoView.getCurrentPosition();
                AppLogger.debugLog("playUrl = " + pos);
                videoSeekBar.setProgress(pos);
                durationText.setText(formatTime(videoView.getDuration()));
                currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
            }
            AppLogger.debugLog("");
            postDelayed(progressUpdater, 500);
        }
    };
    /**
     * Used as a 100 ms back-off when the seek bar is dropped at its maximum.
     */
    private static final int MAX_SEEKBAR_VALUE = 100;

    /**
     * Formats a millisecond value for the time labels.
     */
    private String formatTime(int time) {
        return formatDuration(time);
    }

    /**
     * 格式化时分秒
     *
     * @param millisecond 毫秒
     * @return 格式化的时间
     */
    private String formatDuration(int millisecond) {
        // Integer division drops the sub-second part. For example, 3725000 ms gives 3725 s, split
        // into 1 hour, 2 minutes and 5 seconds and taking the three-value branch; 125000 ms gives
        // 0 hours, so the two-value branch formats 2 minutes and 5 seconds.
        int seconds = millisecond / 1000;
        // 计算目前秒数
        int currentSecond = seconds % 60;
        // 计算目前分钟数
        int currentMinutes = (seconds / 60) % 60;
        // 计算目前小时数
        int currentHour = seconds / 3600;
        formatBuilder.setLength(0);
        if (currentHour > 0) {
            return formatter.format("", currentHour, currentMinutes, currentSecond).toString();
        }
        return formatter.format("", currentMinutes, currentSecond).toString();
    }


    //-------------end video ----------------

    public void pauseVideo() {
        // Only a playing video is stopped. Stopping clears isVideoReady, so togglePlay stays inert
        // until the next prepare; an already paused video is left untouched.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stop(true);
            isVideoReady = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is visible, the back key closes it with the shrink animation instead
        // of passing the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE) {
            hideToOrigin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //-------------animation----------------
    private final int animationDuration = 300;
    /**
     * Drops any show or hide request while one is already running; cleared when the animation
     * ends, or just before retrying once layout has happened.
     */
    private boolean isAnimating = false;
    /**
     * The view to shrink back into; hideToOrigin does nothing while it is null, which is before a
     * show and again after a hide finishes.
     */
    private View originView;

    /**
     * Before the first layout the measured size is 0, so the method waits for a global layout
     * pass, clears the guard and calls itself again. Once measured, it fades the chrome from 0 to
     * 1 and moves and scales the pager or video container from the origin's screen rectangle to
     * its own. For example, a 270x270 origin and a 1080x1920 overlay start at scaleX 0.25 and
     * scaleY about 0.14. With a null origin, the rectangle stays empty and the scale starts at 0.
     */
    public void showWithAnimation(final View view) {
        if (isAnimating) {
            return;
        }
        isAnimating = true;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setVisibility(VISIBLE);

        if (width > 0 && height > 0) {
            originView = view;
            Rect toRect = new Rect();
            getGlobalVisibleRect(toRect);
            Rect fromRect = new Rect();
            if (view != null) {
                view.getGlobalVisibleRect(fromRect);
            }
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
            alphaAnimator.addUpdateListener(new NoOpAnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    super.onAnimationUpdate(animation);
                    float alpha = (float) animation.getAnimatedValue();
                    for (View view : animatedViews) {
                        ViewAnimationHelper.setAlpha(view, alpha);
                    }

                }
            });
            alphaAnimator.setInterpolator(new DecelerateInterpolator());
            alphaAnimator.setDuration(animationDuration);
            alphaAnimator.start();

            ViewGroup targetView;

            // The visible container decides what animates; in video mode, listeners are also told
            // the video overlay is showing.
            if (imageParentLayout.getVisibility() == VISIBLE) {
                targetView = viewPager;
            } else {
                targetView = videoLayout;
                EventBus.post(new VideoVisibilityEvent(false));
            }
            float scaleX = (float) fromRect.width() / toRect.width();
            float scaleY = (float) fromRect.height() / toRect.height();
            float imageWidth = fromRect.width();
            float imageHeight = fromRect.height();
            float pageWidth = toRect.width();
            float pageHeight = toRect.height();

            // A top-left pivot makes the scaled corner sit exactly at the animated position, so
            // the start frame covers the origin rectangle.
            ViewAnimationHelper.setPivotX(targetView, 0);
            ViewAnimationHelper.setPivotY(targetView, 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    targetView,
                    PropertyValuesHolder.ofFloat("", fromRect.left, toRect.left),
                    PropertyValuesHolder.ofFloat("", fromRect.top, toRect.top),
                    PropertyValuesHolder.ofFloat("scaleX", scaleX, 1),
                    PropertyValuesHolder.ofFloat("scaleY", scaleY, 1));
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The guard is cleared and a relayout requested once the target reaches full
                    // size.
                    isAnimating = false;
                    DynamicPhotoViewPager.this.requestLayout();
                }
            });
            animator.setDuration(animationDuration);
            animator.start();
        } else {
            ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    isAnimating = false;
                    DynamicPhotoViewPager.this.showWithAnimation(view);

                    // removeOnGlobalLayoutListener exists only from API 16, hence the version
                    // check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }
    }

    private void hideToOrigin() {
        if (originView != null) {
            hideWithAnimation(originView);
        }
    }

    /**
     * Reverses showWithAnimation: the chrome fades from 1 to 0 and the container moves and scales
     * from the overlay's rectangle to the origin's. The visibility is set first so the measurement
     * and animation can run. It waits for layout in the same way when the overlay is not yet
     * measured. In video mode, playback is released before the animation starts.
     */
    public void hideWithAnimation(final View view) {
        if (isAnimating) {
            return;
        }
        isAnimating = true;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setVisibility(VISIBLE);

        if (width > 0 && height > 0) {

            Rect toRect = new Rect();
            getGlobalVisibleRect(toRect);
            Rect fromRect = new Rect();
            if (view != null) {
                view.getGlobalVisibleRect(fromRect);
            }

            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0);
            alphaAnimator.addUpdateListener(new NoOpAnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    super.onAnimationUpdate(animation);
                    float alpha = (float) animation.getAnimatedValue();
                    for (View view : animatedViews) {
                        ViewAnimationHelper.setAlpha(view, alpha);
                    }
                }
            });

            alphaAnimator.setInterpolator(new DecelerateInterpolator());
            alphaAnimator.setDuration(animationDuration);
            alphaAnimator.start();


            ViewGroup targetView;
            if (imageParentLayout.getVisibility() == VISIBLE) {
                targetView = this.viewPager;
            } else {
                targetView = this.videoLayout;
                releaseVideo();
                EventBus.post(new VideoVisibilityEvent(true));
            }

            float scaleX = (float) fromRect.width() / toRect.width();
            float scaleY = (float) fromRect.height() / toRect.height();
            float imageWidth = toRect.width();
            float imageHeight = toRect.height();
            float pageWidth = fromRect.width();
            float pageHeight = fromRect.height();


            ViewAnimationHelper.setPivotX(view, 0);
            ViewAnimationHelper.setPivotY(view, 0);

            // When the origin is larger on either axis, one uniform scale (the larger ratio) is
            // used, and the origin rectangle is shifted by half the size difference on the other
            // axis. For example, a 1200x1000 origin against a 1080x1920 overlay gives scaleX 1.11
            // and scaleY 0.52; scaleX wins, the rectangle moves by (1000-1920)/2 = -460 px
            // vertically, and both scales become 1.11.
            if (scaleX >= 1 || scaleY >= 1) {
                float maxScale = Math.max(scaleX, scaleY);
                if (maxScale == scaleX) {
                    int offset = (fromRect.height() - toRect.height()) / 2;
                    fromRect.offset(0, offset);
                } else {
                    int offset = (fromRect.width() - toRect.width()) / 2;
                    fromRect.offset(offset, 0);
                }
                scaleX = scaleY = maxScale;
            }
            ObjectAnimator seq = ObjectAnimator.ofPropertyValuesHolder(
                    targetView,
                    PropertyValuesHolder.ofFloat("", toRect.left, fromRect.left),
                    PropertyValuesHolder.ofFloat("", toRect.top, fromRect.top),
                    PropertyValuesHolder.ofFloat("scaleX", 1, scaleX),
                    PropertyValuesHolder.ofFloat("scaleY", 1, scaleY));
            seq.setInterpolator(new DecelerateInterpolator());
            // At the end, the guard is released, the origin is forgotten, the pager returns to
            // page 0 for the next show, and the overlay is hidden.
            seq.addListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;
                    originView = null;
                    viewPager.setCurrentItem(0, false);
                    setVisibility(View.GONE);
                }
            });
            seq.setDuration(animationDuration);
            seq.start();
        } else {
            ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    isAnimating = false;
                    DynamicPhotoViewPager.this.hideWithAnimation(view);

                    // Same API 16 check as in showWithAnimation before removing the one-shot
                    // layout listener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }
    }
}
