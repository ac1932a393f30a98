/*
 * A bottom sheet that lists a timeline entry's comments and lets the user post, reply to and
 * delete them. show binds a TimelineVo, attaches keyboard tracking to the current activity, loads
 * the first page and slides in; hide resets the input, detaches that tracking and, once its
 * slide-out ends, empties the list and goes GONE. The soft keyboard and the emoji panel share one
 * slot, and setKeyboardLayout switches the comment bar between a compact form and a form raised to
 * keyboard height. Paged loads are serialized by loading and invalidated by loadGeneration.
 */
package com.jalvebex.miroro.lite.view.home;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.TimelineCommentVo;
import com.jalvebex.miroro.lite.bean.TimelineVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.adapterview.loadmore.LmRecyclerView;
import com.jalvebex.miroro.lite.widget.adapterview.loadmore.LoadMoreListener;
import com.jalvebex.miroro.lite.widget.animation.WeakAnimationListener;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;
import com.jalvebex.miroro.player.ui.button.ButtonUIEvent;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.hermes.view.CSEmojiLayout;
import tv.miroro.hermes.view.CSEmojiTextView;
import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.toolkit.listener.SimpleTextWatcher;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class HomeCommentView extends LinearLayout
{
    /**
     * Returned by KeyboardUtil.attach in bindTimeline and handed back to KeyboardUtil.detach in
     * resetInput; it is null until a bind finds a current activity.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private RelativeLayout contentLayout;
    private LinearLayout titleLayout;
    private LinearLayout editLayout;
    private EditText commentInput;
    private ImageView emojiIcon;
    private Button sendButton;
    private KPSwitchPanelLinearLayout panelLayout;
    private LmRecyclerView commentList;
    private LinearLayout commentBar;

    private FrameLayout emojiContainer;
    private CSEmojiLayout emojiLayout;

    /**
     * Set true by initEmojiMenu once the emoji grid is set up, and cleared in
     * onDetachedFromWindow.
     */
    private boolean emojiPanelShown = false;
    /**
     * Mirrors the last report from keyboardListener; resetInput forces it false before detaching
     * the listener that would otherwise update it.
     */
    private boolean keyboardVisible = false;

    /**
     * Rows shown by adapter; each change made to this list below is followed by a matching notify
     * call on adapter so the RecyclerView stays in step.
     */
    private List<TimelineCommentVo> comments = new ArrayList<>();
    private BaseRecyclerAdapter<TimelineCommentVo> adapter;

    private TimelineVo timelineVo;

    /**
     * Read once at construction; a value of zero or below hides every delete button in convert.
     */
    private long currentUid = -1;

    private cn.dreamtobe.kpswitch.util.KeyboardUtil.OnKeyboardShowingListener keyboardListener;

    /**
     * True while the slide-in or slide-out animation runs; show and hide return at once while it
     * is set, so a second call can't start over one in progress.
     */
    private boolean animating = false;
    /**
     * Paging cursor sent with each request; a refresh resets it to null first, and
     * onTimelineResult replaces it with the next-page value from the response.
     */
    private String nextCursor = null;
    /**
     * Blocks overlapping requests. resetInput clears it, and a response that lands after hide()
     * is dropped.
     */
    private boolean loading = false;
    /**
     * Bumped by resetInput; a response whose request saw an older value is ignored.
     */
    private int loadGeneration = 0;

    /**
     * Pixel size passed to the emoji text views when rows are bound.
     */
    private int emojiSize;
    /**
     * Applied on all four sides of commentBar in compact style and removed in keyboard style.
     */
    private int padding;

    public HomeCommentView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HomeCommentView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.home_view_comment, this, true);
        // A clickable view consumes the touches it receives, so taps on the sheet don't reach
        // views beneath it.
        setClickable(true);
        currentUid = AppUtils.getLoginUid();

        padding = DensityUtils.dpToPx(12.0F);
        emojiSize = DensityUtils.dpToPx(getContext(), 9.0F);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        editLayout = (LinearLayout) findViewById(R.id.ll_edt_comment);
        commentInput = (EditText) findViewById(R.id.edt_comment);
        emojiIcon = (ImageView) findViewById(R.id.iv_emoji);
        sendButton = (Button) findViewById(R.id.btn_send);
        panelLayout = (KPSwitchPanelLinearLayout) findViewById(R.id.kps_panel);
        commentList = (LmRecyclerView) findViewById(R.id.rv_content);
        commentBar = (LinearLayout) findViewById(R.id.ll_comment);

        emojiContainer = (FrameLayout) findViewById(R.id.fl_emoji_container);
        // The emoji menu is merged into emojiContainer first because chat_emoji_menu can only be
        // found after this inflate.
        layoutInflater.inflate(R.layout.main_detail_merge_emoji_menu, emojiContainer, true);
        emojiLayout = (CSEmojiLayout) findViewById(R.id.chat_emoji_menu);

        // The panel height is instead set explicitly by setKeyboardLayout.
        panelLayout.setIgnoreRecommendHeight(true);

        // When switchToPanel is true the panel shows, the bar rises to keyboard height and the
        // icon turns into a keyboard glyph; when false the panel hides and the emoji glyph
        // returns. The bar is not lowered here; that is left to keyboardListener and hideKeyboard.
        cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.attach(panelLayout, emojiIcon, commentInput, new cn.dreamtobe
                .kpswitch.util.KPSwitchConflictUtil.SwitchClickListener()
        {
            @Override
            public void onClickSwitch(boolean switchToPanel)
            {
                if (emojiIcon == null)
                {
                    return;
                }
                if (switchToPanel)
                {
                    panelLayout.handleShow();
                    setKeyboardLayout(true);

                    emojiIcon.setImageResource(R.drawable.home_comment_keyboard);
                } else
                {
                    panelLayout.handleHide();
                    emojiIcon.setImageResource(R.drawable.home_comment_emoji);
                }
            }
        });

        keyboardListener = new cn.dreamtobe.kpswitch.util.KeyboardUtil.OnKeyboardShowingListener()
        {
            @Override
            public void onKeyboardShowing(boolean shown)
            {
                // isInputActive and the touch handling read this flag. The sheet returns to the
                // compact bar only when the keyboard closes and panelLayout.isVisible() is false.
                keyboardVisible = shown;
                // An opening keyboard takes over the shared slot, so the emoji panel is hidden and
                // the icon reverts to the emoji glyph.
                if (shown)
                {
                    emojiIcon.setImageResource(R.drawable.home_comment_emoji);
                    setKeyboardLayout(true);
                    panelLayout.handleHide();
                } else if (!panelLayout.isVisible())
                {
                    EventBus.post(new ButtonUIEvent(7, null));
                    setKeyboardLayout(false);
                }
            }
        };

        adapter = new BaseRecyclerAdapter<TimelineCommentVo>(comments, R.layout.home_item_comment,
                new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Positions outside comments are ignored, so a click on an index no longer in the
                // list does nothing.
                if (position < 0 || position >= comments.size())
                {
                    return;
                }
                final TimelineCommentVo comment = comments.get(position);
                int id = view.getId();
                switch (id)
                {
                    // A tap on the avatar opens the author's user card.
                    case R.id.iv_avatar:
                        new UserCardDialog(getContext()).showUserCard(comment.getCreatorUid());
                        break;
                    // Deletion asks for confirmation first; only the confirm button reaches
                    // confirmDelete, cancel just dismisses.
                    case R.id.btn_delete:
                        SweetAlertDialog dialog = new SweetAlertDialog(getContext())
                                .setCancelClickListener(new SweetAlertDialog
                                        .SweetAlertOnClickListener()
                                {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog
                                        .SweetAlertOnClickListener()
                                {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog)
                                    {
                                        confirmDelete(comment, dialog);
                                    }
                                })
                                .setCancelText(getResources().getString(R.string.alert_dialog_cancel))
                                .setConfirmText(getResources().getString(R.string.alert_dialog_ok))
                                .setContentText(getResources().getString(R.string
                                        .dynamics_comment_delete_alert));
                        // Width is the screen width minus alert_margin_h on each side; e.g. a 1080
                        // px screen with a 48 px margin gives 984 px. The height wraps its
                        // content, and the size is set before show.
                        dialog.getWindow().setLayout(AppUtils.getScreenSize().x - getResources()
                                        .getDimensionPixelSize(R.dimen.alert_margin_h) * 2,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.show();
                        break;
                    // Taps on the text, and any other registered id, start a reply to that
                    // comment.
                    case R.id.tv_content:
                    default:
                        replyTo(comment);
                        break;
                }
            }

            // Closes the dialog with its animation and sends the delete request at once, without
            // waiting for the animation to end.
            private void confirmDelete(TimelineCommentVo comment, SweetAlertDialog dialog)
            {
                dialog.dismissWithAnimation();
                deleteComment(comment);
            }
        })
        {
            @Override
            public void convert(CommonViewHolder holder, TimelineCommentVo peekingItem)
            {
                holder.setImage(R.id.iv_avatar, peekingItem.creator.avatar,
                        R.drawable.main_default_user_icon);
                holder.setText2(R.id.tv_nickname, peekingItem.creator.nickname);
                holder.setChecked2(R.id.tv_nickname, peekingItem.creator.isFeMale());
                // Reads timelineVo, which bindTimeline assigns before any rows load; the owner
                // badge shows when the comment's author is the entry's creator.
                holder.setVisible(timelineVo.main.creator.uid == peekingItem.creator.uid, R.id
                        .tv_owner);

                // Shown to the comment's author or to the entry's creator, and only when
                // currentUid is above zero; e.g. with currentUid 42, a comment written by 42 shows
                // it, and a comment by 7 shows it only if the entry's creator is 42.
                holder.setVisible(currentUid > 0 && (currentUid == peekingItem.getCreatorUid() ||
                        timelineVo.getCreateUid() == currentUid), R.id.btn_delete);

                holder.setText2(R.id.tv_time, AppUtils.formatTimeAgo(peekingItem.createdTime));

                CSEmojiTextView contentView = (CSEmojiTextView) holder.findView(R.id.tv_content);

                // Content that is blank or lacks the reply prefix is drawn as plain emoji text, so
                // startsWith is never reached for blank content. Otherwise a colour span runs from
                // the first '@' to the first ':'; e.g. for the prefix followed by abc:hi, '@' sits
                // at index 2 and ':' at index 6.
                if (AppUtils.isBlank(peekingItem.content) || !peekingItem.content.startsWith("回复@"))
                {
                    contentView.setTextWithSize(peekingItem.content, emojiSize);
                } else
                {
                    contentView.setSpannedText(peekingItem.content, emojiSize, peekingItem.content
                            .indexOf("@"), peekingItem.content.indexOf(":"),
                            new ForegroundColorSpan(Color.parseColor("#3F98FF")));
                }

                // Registers the three ids that the OnItemClickListener switch above dispatches on.
                holder.setOnClickListeners(new int[]{R.id.iv_avatar, R.id.btn_delete, R.id.tv_content});
            }
        };
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        commentList.setLmAdapter(adapter);
        commentList.setupLoadMore();
        commentList.setLoadMoreHandler(new LoadMoreListener()
        {
            @Override
            public void onLoadMore(LmRecyclerView view)
            {
                // Load-more always appends from nextCursor; loadComments drops the call while
                // another request is in flight.
                loadComments(false);
            }
        });
        // Starts with the same arguments onCommentsLoaded passes when total is positive and more
        // rows remain to fetch.
        commentList.loadMoreFinish(false, true);

        commentInput.addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                super.afterTextChanged(s);
                // Send is enabled only while AppUtils.isBlank reports the text as not blank, so an
                // emptied field disables it again.
                if (AppUtils.isBlank(s.toString()))
                {
                    sendButton.setEnabled(false);
                } else
                {
                    sendButton.setEnabled(true);
                }
            }
        });

        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The keyboard's send action posts just like the button and consumes the action;
                // any other action falls through to the default handling.
                if (EditorInfo.IME_ACTION_SEND == actionId)
                {
                    sendComment();
                    return true;
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendComment();
            }
        });

        // The sheet starts hidden; bindTimeline makes it visible when show is called with a
        // timeline.
        setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        emojiPanelShown = false;
    }

    /**
     * Sets up the emoji grid with the child fragment manager of the fragment HomeTimelineBinder
     * returns; with no fragment or no emoji layout it returns before setting emojiPanelShown.
     * bindTimeline calls it on every show, so setupEmoji runs again each time.
     */
    private void initEmojiMenu()
    {
        HomeFragment fragment = HomeTimelineBinder.getActivityListener();
        if (fragment == null)
        {
            return;
        }
        if (emojiLayout == null)
        {
            return;
        }

        emojiPanelShown = true;
        EmojiOptions emojiOptions = new EmojiOptions();
        emojiOptions.enabled = true;
        emojiOptions.type = "0";
        emojiLayout.setupEmoji(fragment.getChildFragmentManager(), emojiOptions, new
                tv.miroro.hermes.EmojiClickListener()
        {
            @Override
            public void onClick(EmojiItem emoji)
            {
                insertEmoji(emoji);
            }
        }, null);
    }

    private void insertEmoji(EmojiItem emoji)
    {
        EmojiManager.insertEmoji(commentInput, emoji, 140);
    }

    /**
     * 键盘是否打开
     */
    private boolean isInputActive()
    {
        // The touch handler and keyboardListener check panelLayout.isVisible instead, while this
        // reads getVisibility; either the keyboard flag or a visible panel counts as open.
        return keyboardVisible || panelLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first closes the keyboard or emoji panel, a second back closes the sheet, and only
        // when neither applies does the event reach super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isInputActive())
            {
                hideKeyboard();
                return true;
            } else if (getVisibility() == View.VISIBLE)
            {
                hide();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void hide()
    {
        if (animating)
        {
            return;
        }
        animating = true;

        // Input is reset before the slide-out starts, so keyboard tracking is detached and any
        // pending load is invalidated at once, while the rows stay on screen until the animation
        // ends.
        resetInput();
        Animation dialogAnim = AnimationUtils.loadAnimation(getContext(), R.anim
                .anim_alert_dialog_bottom_modal_out);
        dialogAnim.setAnimationListener(new WeakAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                super.onAnimationEnd(animation);
                // Rows are cleared only at the end so the list doesn't empty mid-slide; going GONE
                // and clearing animating come last, which reopens show.
                comments.clear();
                adapter.notifyDataSetChanged();
                setVisibility(View.GONE);
                animating = false;
            }
        });
        contentLayout.startAnimation(dialogAnim);
    }

    private void resetInput()
    {
        loading = false;
        loadGeneration++;
        // Clearing the text also triggers the watcher above, which disables Send.
        keyboardVisible = false;
        commentInput.setText(null);
        hideKeyboard();
        // Detaches the listener that bindTimeline attached; this step is skipped when no activity
        // is current.
        if (ActivityTracker.getInstance().getCurrentActivity() != null)
        {
            cn.dreamtobe.kpswitch.util.KeyboardUtil.detach(ActivityTracker.getInstance()
                    .getCurrentActivity(), globalLayoutListener);
        }
    }

    public void show(TimelineVo timelineVo)
    {
        if (animating)
        {
            return;
        }
        animating = true;

        // Binding happens before the slide-in, so the first page starts loading and the view
        // becomes visible as it animates. A null timeline leaves the previous binding and
        // visibility as they were, yet the animation still plays.
        bindTimeline(timelineVo);
        Animation dialogAnim = AnimationUtils.loadAnimation(getContext(), R.anim
                .anim_alert_dialog_bottom_modal_in);
        dialogAnim.setAnimationListener(new WeakAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        contentLayout.startAnimation(dialogAnim);
    }

    private void bindTimeline(TimelineVo timelineVo)
    {
        if (timelineVo == null)
        {
            return;
        }
        // timelineVo is assigned before loadComments because both the request and convert read it.
        this.timelineVo = timelineVo;
        AppUtils.hideKeyboard(commentInput);
        if (ActivityTracker.getInstance().getCurrentActivity() != null)
        {
            // The returned listener is kept so resetInput can detach it when the sheet hides.
            globalLayoutListener = cn.dreamtobe.kpswitch.util.KeyboardUtil.attach(ActivityTracker.getInstance()
                    .getCurrentActivity(), panelLayout, keyboardListener);
        }
        sendButton.setSelected(true);
        loadComments(true);
        setVisibility(View.VISIBLE);
        initEmojiMenu();
    }

    /**
     * Closes both the soft keyboard and the emoji panel and returns the bar to compact form; back,
     * touches on the bar and sendComment all use it.
     */
    public void hideKeyboard()
    {
        AppUtils.hideKeyboard(commentInput);
        panelLayout.handleHide();
        setKeyboardLayout(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // While the keyboard or panel is open, a touch landing on the comment bar only closes
            // them and is consumed. A touch outside contentLayout closes the whole sheet. Every
            // other touch, including MOVE and UP, goes to the children as usual.
            if ((keyboardVisible || panelLayout.isVisible()) && BaseFragment.isTouchInside(commentBar, ev))
            {
                hideKeyboard();
                return true;
            } else if (!BaseFragment.isTouchInside(contentLayout, ev))
            {
                hide();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Raises or lowers the comment bar. With a keyboard height of 800 px from KeyboardUtil, the
     * panel becomes 800 px tall and commentBar gets an 800 px bottom margin; compact form resets
     * the margin to 8 dp. A null panelLayout falls through to the compact branch.
     */
    private void setKeyboardLayout(boolean visible)
    {
        if (visible && panelLayout != null)
        {
            final int softKeyboardHeight = cn.dreamtobe.kpswitch.util.KeyboardUtil.getKeyboardHeight(getContext());
            ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
            params.height = softKeyboardHeight;
            panelLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams commentBarLp = (RelativeLayout.LayoutParams) commentBar
                    .getLayoutParams();
            commentBarLp.bottomMargin = softKeyboardHeight;
            commentBar.setLayoutParams(commentBarLp);
        } else
        {
            RelativeLayout.LayoutParams commentBarLp = (RelativeLayout.LayoutParams) commentBar
                    .getLayoutParams();
            commentBarLp.bottomMargin = DensityUtils.dpToPx(8.0F);
            commentBar.setLayoutParams(commentBarLp);
        }
        // Style follows the same flag: the raised bar is white with dark text, the compact bar
        // uses its drawables with white text.
        applyInputStyle(visible);
    }

    private void applyInputStyle(boolean keyboard)
    {
        if (keyboard)
        {
            editLayout.setBackgroundResource(android.R.color.transparent);
            commentBar.setBackgroundColor(Color.WHITE);
            commentBar.setPadding(0, 0, 0, 0);
            commentInput.setTextColor(Color.parseColor("#231E32"));
            sendButton.setBackgroundResource(R.drawable.home_comment_send_btn2);
        } else
        {
            editLayout.setBackgroundResource(R.drawable.home_comment_edt_bg);
            commentBar.setBackgroundResource(R.drawable.home_comment_bg);
            commentInput.setTextColor(Color.WHITE);
            sendButton.setBackgroundResource(R.drawable.home_comment_send_btn);
            commentBar.setPadding(padding, padding, padding, padding);
            // Only compact style drops a pending reply target, and only when nothing has been
            // typed.
            clearReplyHint();
        }
    }

    /**
     * 加载评论列表
     */
    private void loadComments(final boolean refresh)
    {
        // A call made while loading is dropped entirely, a refresh included; e.g. the refresh
        // after a post does not run if a load-more is still pending.
        if (loading)
        {
            return;
        }
        if (refresh)
        {
            nextCursor = null;
        }
        loading = true;
        // Captured now; if resetInput bumps loadGeneration before the response arrives, every
        // callback below returns without touching state.
        final int generation = loadGeneration;
        MiroroApi.getCommentFlow(timelineVo.getTimelineId(), nextCursor, new
                TimelineDetailHttpCallback(timelineVo.getTimelineId())
        {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data)
            {
                // The superclass handler runs first; only a current-generation response then
                // clears loading, so a stale one leaves the flag as the newer request set it.
                super.onResultWithData(responseBodyString, message, data);
                if (generation != loadGeneration)
                {
                    return;
                }
                loading = false;
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message)
            {
                if (generation != loadGeneration)
                {
                    return;
                }
                // Failure shows the server message and allows the next load.
                ToastUtil.showText(message);
                loading = false;
            }

            @Override
            protected void onTimelineResult(int retNum, String nextPage, int total,
                                            TimelineVo data)
            {
                if (generation != loadGeneration)
                {
                    return;
                }
                loading = false;
                // The cursor is saved before rows are applied so the next load-more continues from
                // this page.
                nextCursor = nextPage;
                onCommentsLoaded(refresh, retNum, total, data);
            }
        });
    }

    private void onCommentsLoaded(boolean refresh, int retNum, int total, TimelineVo
            data)
    {
        // A null body leaves the rows and the load-more state unchanged.
        if (data == null)
        {
            return;
        }
        List<TimelineCommentVo> commentVos = data.replyList;

        if (refresh)
        {
            // A refresh replaces every row, and a null replyList leaves the list empty.
            comments.clear();
            if (commentVos != null)
            {
                comments.addAll(commentVos);
            }
            adapter.notifyDataSetChanged();
        } else
        {
            final int posStart = comments.size();
            final int retSize = commentVos != null ? commentVos.size() : 0;
            if (retSize > 0)
            {
                comments.addAll(commentVos);
            }
            // Notifies only the appended range; e.g. with 20 rows held and 10 returned, start is
            // 20 and count is 10. An empty page gives a count of 0.
            adapter.notifyItemRangeInserted(posStart, retSize);
        }
        // The first argument is true only when total is zero or below, the second while fewer rows
        // are held than total; e.g. total 25 with 20 held gives (false, true), and 25 held gives
        // (false, false).
        commentList.loadMoreFinish(total <= 0, comments.size() < total);
    }

    private void deleteComment(final TimelineCommentVo comment)
    {
        MiroroApi.deleteComment(comment.id, new DefaultKSHttpCallback()
        {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data)
            {
                // The position is looked up when the response arrives, because rows may have been
                // refreshed, appended or cleared since the tap; if the comment is gone indexOf
                // gives -1 and nothing changes.
                int pos = comments.indexOf(comment);
                if (pos >= 0)
                {
                    comments.remove(comment);
                    adapter.notifyItemRemoved(pos);
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message)
            {
                // On failure the row stays and the server message is shown.
                ToastUtil.showText(message);
            }
        });
    }

    private void replyTo(TimelineCommentVo comment)
    {
        // While the keyboard or panel is open, tapping a row only closes them instead of starting
        // a reply.
        if (isInputActive())
        {
            hideKeyboard();
            return;
        }
        String userName = comment.getCreatorName();
        // Without an author name the input falls back to a plain comment with no reply target.
        if (AppUtils.isBlank(userName))
        {
            commentInput.setHint(R.string.home_comment_hint);
            commentInput.setTag(null);
        } else
        {
            commentInput.setHint(getResources().getString(R.string.reply_hint, userName));
            // The tag carries the replied-to comment's id, which sendComment passes to addComment.
            commentInput.setTag(comment.id);
        }
        cn.dreamtobe.kpswitch.util.KeyboardUtil.showKeyboard(commentInput);
    }

    private void clearReplyHint()
    {
        // A reply target is dropped only when the field is blank, so a typed draft keeps its
        // target.
        if (AppUtils.isBlank(commentInput.getText().toString()) && commentInput.getTag() !=
                null)
        {
            commentInput.setHint(R.string.home_comment_hint);
            commentInput.setTag(null);
        }
    }

    private void sendComment()
    {
        // Send stays unclickable until a response arrives, which stops duplicate posts. Both
        // callbacks restore it. Blank text is not sent, so Send stays as it is; the keyboard still
        // closes.
        if (AppUtils.isBlank(commentInput.getText().toString()))
        {
            hideKeyboard();
            return;
        }
        sendButton.setClickable(false);
        // The tag set by replyTo is sent with the text, so a pending reply target goes along; it
        // is null when no reply is pending.
        MiroroApi.addComment(timelineVo.getTimelineId(), commentInput.getTag(), commentInput
                .getText().toString(), new DefaultKSHttpCallback()
        {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data)
            {
                sendButton.setClickable(true);
                // On success the reply target and text are cleared and the list reloads from the
                // first page.
                commentInput.setHint(R.string.home_comment_hint);
                commentInput.setTag(null);
                commentInput.setText(null);
                loadComments(true);
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message)
            {
                sendButton.setClickable(true);
                ToastUtil.showText(message);
            }
        });
        // The keyboard closes right after the request is issued, not when the response returns.
        hideKeyboard();
    }
}
