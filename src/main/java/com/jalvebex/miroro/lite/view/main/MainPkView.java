/*
 * Drives the PK battle panel of a live room page. It binds the PK bar, countdown image, result,
 * MVP, first-kill, strike and prepare views, then updates them from two server feeds. A full PK
 * snapshot arrives through onPkInfo, and incremental background events arrive through onDanmuFull,
 * whose action codes handleBgItem routes to the prepare, start, update, special-moment, phase-end,
 * result and close steps. The fields pkState, pkMode, bgState, hidden and mvpUser carry progress
 * between these calls, and refreshVisibility shows or hides the whole panel from them. bind must
 * run before the feeds are handled, and unbind or the close action returns everything to the empty
 * state.
 */
package com.jalvebex.miroro.lite.view.main;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.bean.DanmuBgItemsVo;
import com.jalvebex.miroro.lite.bean.DanmuFullVo;
import com.jalvebex.miroro.lite.bean.DanmuOpponentRoomVo;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.bean.DanmuPKSMVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.StatusCodes;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.lite.widget.visible.VRelativeLayout;
import com.jalvebex.miroro.lite.widget.visible.VisibilityListener;
import com.jalvebex.miroro.router.Router2;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.LinkedHashMap;
import java.util.List;

import tv.miroro.record.live.widget.LivePKBar;
import tv.miroro.record.live.widget.LivePKMvpView;
import tv.miroro.record.live.widget.LivePKPrepareAnimView;
import tv.miroro.record.live.widget.LivePKResultView;
import tv.miroro.record.live.widget.LivePkFirstKillView;
import tv.miroro.record.live.widget.LivePkStrikeView;

/**
 * 直播页PK状态
 */
public class MainPkView extends MainSubView implements View.OnClickListener, VisibilityListener {
    /**
     * Holds the opponent name and look buttons. Its tag carries the current DanmuOpponentRoomVo
     * that onClick reads, or null when no opponent can be opened.
     */
    private LinearLayout pkNameLayout;
    private TextView pkNameText;
    private TextView pkLookText;

    /**
     * Root of the PK panel. Its visibility changes reach onVisibilityChanged, which tells the
     * callback whether PK mode is on or off.
     */
    private VRelativeLayout pkLayout;
    private LivePKBar pkBar;
    private ImageView pkCounter;
    private LivePKResultView pkResultView;
    private LivePKMvpView mvpView;
    private LivePkFirstKillView firstKillView;
    private LivePkStrikeView strikeView;
    private LivePKPrepareAnimView prepareView;
    /**
     * Container for the start animation. playSvga adds a fresh SVGAImageView to it and clearSvga
     * empties it.
     */
    private FrameLayout svgaFrame;
    private SVGAImageView svgaView;



    /**
     * Highest countdown value shown as an image. It matches the ten icons in the counter listener,
     * so counter values 1 to 10 map to indexes 0 to 9.
     */
    private final int maxCountdown = 10;
    /**
     * Passed to the prepare view when a normal-mode PK enters the prepare state.
     */
    private final int countdownStep = 5;

    /**
     * Makes pkBar.start run once. It is cleared on bind and on each prepare state, and set after
     * the first updateRoom.
     */
    private boolean timerStarted = false;

    /**
     * Last PK state applied by updateRoom. pkStateNone means no PK, which keeps the panel hidden.
     */
    private int pkState = StatusCodes.pkStateNone;

    private int pkMode = StatusCodes.pkModeNone;

    /**
     * True while a strike animation runs, so further strike moments are ignored until the strike
     * view's finish callback clears it.
     */
    private boolean strikeActive = false;

    /**
     * MVP from the latest result event. A uid of -1 with null avatar and nickname means none,
     * which lets showResult fall back to the reward lists.
     */
    private UserVo mvpUser = new UserVo();

    /**
     * Starts true, so the panel stays hidden until ensureViews clears it. hideBetFragment sets it
     * again.
     */
    private boolean hidden = true;

    /**
     * Owner item whose nav animation helper is hidden while results show. It is cleared on unbind,
     * and after that the timer helpers do nothing.
     */
    private MainSubItemView callback;

    /**
     * PK state the background was last drawn for, so the PK background is set only when the state
     * changes.
     */
    private int bgState = StatusCodes.pkStateNone;

    protected MainPkView(MainFragment host) {
        super(host);
    }

    @Override
    protected void bind(MainSubContentView itemView, View parentView) {
        super.bind(itemView, parentView);
        pkNameLayout = (LinearLayout) parentView.findViewById(R.id.ll_pk_name);
        pkNameText = (TextView) parentView.findViewById(R.id.tv_pk_name);
        pkLookText = (TextView) parentView.findViewById(R.id.tv_pk_look);

        pkLayout = (VRelativeLayout) parentView.findViewById(R.id.rl_pk);
        // Registering here sends visibility changes of the panel to onVisibilityChanged.
        pkLayout.setListener(this);
        pkBar = (LivePKBar) parentView.findViewById(R.id.pk_bar);
        pkCounter = (ImageView) parentView.findViewById(R.id.pk_counter);
        pkResultView = (LivePKResultView) parentView.findViewById(R.id.pk_result);
        mvpView = (LivePKMvpView) parentView.findViewById(R.id.pk_mvp);
        firstKillView = (LivePkFirstKillView) parentView.findViewById(R.id.pk_first_blood_view);
        strikeView = (LivePkStrikeView) parentView.findViewById(R.id.pk_strike_view);
        prepareView = (LivePKPrepareAnimView) parentView.findViewById(R.id.pk_prepare);
        svgaFrame = (FrameLayout) parentView.findViewById(R.id.rl_pk_start);
        pkBar.init();

        pkBar.setClickListener(new LivePKBar.ClickListener() {
            @Override
            public void onRankClick(long anchorId, int origin) {
                // Builds the assist board URL from the web host, the current room key, pkMode and
                // the side that was clicked. With no room key, nothing opens.
                StringBuilder rankUrl = new StringBuilder(ServerConfig.getWebHost());
                rankUrl.append("m/pk-live/assist-billboard.htm?roomId=");
                if (navItem == null || AppUtils.isEmpty(navItem.targetKey)) {
                    return;
                }
                rankUrl.append(navItem.targetKey).append("&mode=").append(pkMode).append("&type=").append(origin);
                Router2.openWeb(host.getActivity(), rankUrl.toString(), null);
            }

            @Override
            public void onRuleClick() {
                showPlayShowH5(pkBar.getResources().getString(R.string.pk_rule), AgreementUrls.getUrl(48));
            }

            @Override
            public void onBarClick() {
            }
        });

        pkBar.setCounterListener(new LivePKBar.CounterListener() {
            // The animation and icon table are created once per listener and reused for every
            // tick.
            AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(pkBar.getContext(), R.anim.live_online_count_down_last_three);
            int[] countdownIcons = new int[]{R.drawable.live_pk_countdown_1, R.drawable.live_pk_countdown_2, R.drawable.live_pk_countdown_3, R.drawable.live_pk_countdown_4, R.drawable.live_pk_countdown_5,
                    R.drawable.live_pk_countdown_6, R.drawable.live_pk_countdown_7, R.drawable.live_pk_countdown_8, R.drawable.live_pk_countdown_9, R.drawable.live_pk_countdown_10};

            @Override
            public void onCount(long counter) {
                // Example: counter 3 shows live_pk_countdown_3 (index 2) and replays the
                // animation. Counter 11 changes nothing and leaves the last image. Counter 0 or
                // less stops the animation and hides the image.
                if (counter <= maxCountdown && counter > 0) {
                    pkCounter.setVisibility(View.VISIBLE);
                    pkCounter.setImageResource(countdownIcons[(int) (counter - 1)]);
                    pkCounter.startAnimation(animation);
                } else if (counter <= 0) {
                    pkCounter.clearAnimation();
                    pkCounter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMotivation(long motivation) {

            }
        });

        pkResultView.setCallback(new LivePKResultView.ResultCallback() {
            @Override
            public void onResultFinished() {
                // The result view has finished, so the item's nav animations come back before the
                // MVP card is considered.
                stopPkTimer();
                if (itemView == null || mvpUser == null)
                    return;
                String avatar = mvpUser.avatar;
                String name = mvpUser.nickname;
                // The MVP card appears only when mvpUser holds both avatar and nickname, and only
                // a live result event (action 5) fills them. onPkInfo does not set them.
                if (!TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(name)) {
                    mvpView.showMvp(avatar, name);
                }
            }
        });

        pkNameText.setOnClickListener(this);
        pkLookText.setOnClickListener(this);

        // A fresh binding starts hidden, with no MVP and no PK state, so refreshVisibility hides
        // the panel until ensureViews runs and a PK update arrives.
        timerStarted = false;
        hidden = true;
        mvpUser.uid = -1;
        resetState();
        refreshVisibility();
    }

    /**
     * Does nothing when no callback or helper is set. The item's gift animations are hidden while
     * the PK result shows.
     */
    private void stopPkTimer() {
        if (callback != null && callback.navAnimHelper != null) {
            callback.navAnimHelper.show();
        }
    }

    /**
     * Counterpart of stopPkTimer: it hides the item's nav animations. showResult calls it after
     * drawing a result, and the result finish callback and clearSvga bring the animations back.
     */
    private void startPkTimer() {
        if (callback != null && callback.navAnimHelper != null) {
            callback.navAnimHelper.hide();
        }
    }

    @Override
    protected void unbind(View parentView) {
        // All of this runs before super.unbind. The callback is dropped after resetViews, so
        // clearSvga inside resetViews can still show the item's nav animations.
        resetViews();
        resetState();
        callback = null;
        super.unbind(parentView);
    }

    /**
     * Each view is null-checked, so this can run before bind has found them. It also switches the
     * background back to the room cover and removes any start animation.
     */
    private void resetViews() {
        if (pkBar != null)
            pkBar.reset();
        if (pkCounter != null) {
            pkCounter.clearAnimation();
            pkCounter.setVisibility(View.GONE);
        }
        if (pkResultView != null)
            pkResultView.hide();
        if (mvpView != null)
            mvpView.hide();
        if (firstKillView != null)
            firstKillView.hide();
        if (strikeView != null)
            strikeView.hide();
        if (prepareView != null) {
            prepareView.stop();
        }
        displayBgWithCover(navItem);
        clearSvga();
    }

    /**
     * Example: the first info in state prepare, with bgState none, draws bg_showpk and records
     * prepare. A later info still in prepare changes nothing. resetState or a close event sets
     * bgState back to none, so the next info redraws it.
     */
    private void updateBgState(DanmuPKInfoVo pkInfo) {
        if (pkInfo == null)
            return;
        int state = pkInfo.PKState;
        if (bgState != state) {
            displayBgResource(R.drawable.bg_showpk);
            bgState = state;
        }
    }

    public void onPkInfo(DanmuPKInfoVo pkInfo) {
        // The background update runs before the guards, so it happens even when the view is
        // unbound or the parent is invalid.
        updateBgState(pkInfo);
        if (pkInfo == null || itemView == null || navItem == null || parentView == null || parentView.isParentInvalid())
            return;
        // A hidden-mode PK is ignored here entirely, which leaves pkState and the panel unchanged.
        if (pkInfo.mode == StatusCodes.pkModeHidden) {
            return;
        }
        AppLogger.logValue("MainSubItemPKView", "进入房间开始");

        updateRoom(pkInfo);
        List<DanmuPKSMVo> specialMoments = pkInfo.specialMoment;
        // Special moments in the snapshot go through the same handler as live action 8 events.
        if (!AppUtils.isNullOrEmpty(specialMoments)) {
            handleSpecialMoments(specialMoments);
        }
        refreshVisibility();
        int state = pkInfo.PKState;
        // Joining during the result phase redraws the result with played set to false, while live
        // action 5 passes true. The MVP falls back to the reward lists unless mvpUser still holds
        // one.
        if (state == StatusCodes.pkStateResult) {
            AppLogger.logValue("MainSubItemPKView", "进入房间时更新结果");
            List<UserVo> rewards = pkInfo.rewardList;
            List<UserVo> opponentRewards = pkInfo.opponentRewardList;
            int result = pkInfo.result;
            showResult(result, rewards, opponentRewards, false);
        }
    }

    public void onDanmuFull(DanmuFullVo danmuFull) {
        if (itemView == null || parentView == null)
            return;
        List<DanmuBgItemsVo> bgItems = danmuFull.bgItems;
        if (AppUtils.isNullOrEmpty(bgItems))
            return;
        for (DanmuBgItemsVo bgItem : bgItems) {
            int type = bgItem.type;
            if (type != StatusCodes.bgPk)
                continue;
            // Actions 3 and 2 adjust the background before the parent check, so the background
            // follows updates and closes even for an invalid parent. Every action code then acts
            // through handleBgItem only while the parent is valid.
            if (bgItem.action == 3) {
                updateBgState(bgItem.PKInfo);
            } else if (bgItem.action == 2) {
                displayBgWithCover(navItem);
                bgState = StatusCodes.pkStateNone;
            }
            if (!parentView.isParentInvalid()) {
                handleBgItem(bgItem);
            }
        }
    }

    /**
     * Dispatches one PK background event by its action code. Code 6 is only logged. Code 7 stops
     * the prepare view, clears the stored MVP and plays the start animation. Code 3 applies a room
     * update and 8 shows special moments. Code 4 ends the fighting phase by hiding the counter and
     * stopping the bar countdown. Code 5 stores the MVP and shows the result, and 2 closes the PK.
     * Any other code is ignored.
     */
    private void handleBgItem(DanmuBgItemsVo bgItem) {
        if (itemView == null || bgItem == null) {
            return;
        }
        if (bgItem.action == 6) {
            AppLogger.logValue("MainSubItemPKView", "准备");
        } else if (bgItem.action == 7) {
            AppLogger.logValue("MainSubItemPKView", "开始" + bgItem.action);
            prepareView.stop();
            mvpUser.uid = -1;
            mvpUser.avatar = null;
            mvpUser.nickname = null;
            playSvga();
        } else if (bgItem.action == 3) {
            DanmuPKInfoVo pkInfo = bgItem.PKInfo;
            if (pkInfo != null)
                updateRoom(pkInfo);
        } else if (bgItem.action == 8) {
            AppLogger.logValue("MainSubItemPKView", "特殊时刻");
            List<DanmuPKSMVo> specialMoments = bgItem.specialMoment;
            handleSpecialMoments(specialMoments);
        } else if (bgItem.action == 4) {
            AppLogger.logValue("MainSubItemPKView", "PK阶段结束");
            pkCounter.clearAnimation();
            pkCounter.setVisibility(View.GONE);
            pkBar.stopCountdown();
        } else if (bgItem.action == 5) {//结果
            AppLogger.logValue("MainSubItemPKView", "公布PK结果");
            // The MVP is stored before showResult, so it overrides the reward-list fallback there
            // and is the user onResultFinished shows.
            mvpUser.uid = bgItem.mvpUid;
            mvpUser.avatar = bgItem.mvpAvatar;
            mvpUser.nickname = bgItem.mvpNickname;
            showResult(bgItem.result, bgItem.rewardList, bgItem.opponentRewardList, true);
        } else if (bgItem.action == 2) {
            AppLogger.logValue("MainSubItemPKView", "关闭PK");
            // The order is resetViews, then resetState, then refreshVisibility. With pkState back
            // to none, the refresh hides the panel.
            resetViews();
            resetState();
            refreshVisibility();
        }
    }

    /**
     * Returns PK progress to the empty state: no opponent tag, no state or mode, and a background
     * that is redrawn on the next PK info. Views are not touched, so callers pair it with
     * resetViews or refreshVisibility.
     */
    private void resetState() {
        if (pkNameLayout != null) {
            pkNameLayout.setTag(null);
        }
        pkState = StatusCodes.pkStateNone;//invalid
        pkMode = StatusCodes.pkModeNone;
        bgState = StatusCodes.pkStateNone;
    }

    private void updateRoom(DanmuPKInfoVo pkInfo) {
        if (pkInfo == null || itemView == null) {
            return;
        }
        int mode = pkInfo.mode;
        int state = pkInfo.PKState;
        pkMode = mode;
        // Scores and reward avatars are refreshed on every update, whatever the state.
        pkBar.setReceiveCounts(pkInfo.receiveCount, pkInfo.opponentReceiveCount);
        List<UserVo> rewards = pkInfo.rewardList;
        // The maps stay null for empty lists. fillRewards then returns without work, and the bar
        // gets null for that side. A LinkedHashMap keeps the list's order; a repeated uid keeps
        // its first position but takes the later avatar.
        LinkedHashMap<Long, String> orderedRewards = null;
        if (!AppUtils.isNullOrEmpty(rewards)) {
            orderedRewards = new LinkedHashMap<>(rewards.size());
        }
        fillRewards(orderedRewards, rewards);
        List<UserVo> opponentRewards = pkInfo.opponentRewardList;
        LinkedHashMap<Long, String> orderedOppRewards = null;
        if (!AppUtils.isNullOrEmpty(opponentRewards)) {
            orderedOppRewards = new LinkedHashMap<>(opponentRewards.size());
        }
        fillRewards(orderedOppRewards, opponentRewards);
        pkBar.setRewardAvatars(orderedRewards, orderedOppRewards);


        // Transitions act only when the state differs from the last applied one, so repeated
        // snapshots in the same state do not restart countdowns.
        if (pkState != state) {
            if (state == StatusCodes.pkStatePrepare) {
                AppLogger.logValue("MainSubItemPKView", "更新状态 pre : " + pkState + ", now : 准备");
                firstKillView.hide();
                strikeView.hide();
                timerStarted = false;
                pkState = StatusCodes.pkStateNone;
                mvpUser.uid = -1;
                mvpUser.avatar = null;
                mvpUser.nickname = null;
                if (mode == StatusCodes.pkModeNormal) {
                    // resetViews puts the cover background back, so the PK background is drawn
                    // again right after it. The prepare countdown then starts from countdownStep.
                    // This happens only in normal mode.
                    resetViews();
                    displayBgResource(R.drawable.bg_showpk);
                    prepareView.startCountdown(countdownStep);
                }
            } else if (state == StatusCodes.pkStateRunning) {
                AppLogger.logValue("MainSubItemPKView", "更新状态 pre : " + pkState + ", now : PK");
                long duration = pkInfo.remainDuration;
                // remainDuration from the server seeds the bar countdown, which drives onCount and
                // so the counter image.
                pkBar.startPkCountdown(duration);
            } else if (state == StatusCodes.pkStateResult) {
                AppLogger.logValue("MainSubItemPKView", "更新状态 pre : " + pkState + ", now : 结果 " + pkInfo.result);
                long duration = pkInfo.remainDuration;
                pkBar.startResultCountdown(duration);
            }
        }
        // The new state is recorded before refreshVisibility, which reads it through isPkActive.
        // It also comes before updateOpponent, which keeps the opponent only while the panel is
        // shown.
        pkState = state;
        refreshVisibility();
        updateOpponent(pkInfo);
        // The bar timer starts on the first update after bind or after a prepare state.
        if (!timerStarted) {
            pkBar.start();
            timerStarted = true;
        }
    }

    private void updateOpponent(DanmuPKInfoVo pkInfo) {
        // When the panel is not displayed, the opponent tag is cleared, so taps on the name or
        // look button do nothing.
        if (ensureH5Container()) {
            pkNameLayout.setTag(null);
            return;
        }
        DanmuOpponentRoomVo opponentRoom = pkInfo.opponentRoom;
        pkNameLayout.setTag(opponentRoom);
        if (opponentRoom == null) {
            return;
        }
        pkNameText.setText(opponentRoom.pkUserNickname);
    }

    /**
     * A first kill shows with a flag that tells whether the killing room is the current one;
     * roomId is compared as a string with navItem.targetKey. A strike starts only when none is
     * running. The bar's strike effect starts with it and stops in the strike view's finish
     * callback, which also allows new strikes.
     */
    private void handleSpecialMoments(List<DanmuPKSMVo> specialMoments) {
        if (!AppUtils.isNullOrEmpty(specialMoments)) {
            for (DanmuPKSMVo specialMoment : specialMoments) {
                int smType = specialMoment.type;
                if (smType == StatusCodes.pkMomentFirstKill) {
                    firstKillView.show(String.valueOf(specialMoment.roomId).equals(navItem.targetKey), specialMoment.addition);
                } else if (smType == StatusCodes.pkMomentStrike) {
                    if (!strikeActive) {
                        strikeActive = true;
                        strikeView.show(specialMoment.addition, specialMoment.remainDuration);
                        strikeView.setCallback(new LivePkStrikeView.StrikeCallback() {
                            @Override
                            public void onFinish2() {
                                strikeActive = false;
                                if (pkBar != null) {
                                    pkBar.stopStrike();
                                }
                            }
                        });
                        if (pkBar != null) {
                            pkBar.startStrike();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the map with uid to avatar in list order and returns the first user as that side's MVP
     * candidate. It returns null without filling when the map is null or the list is empty.
     * Example: rewards [uid 7, uid 9] give {7, 9} and return user 7.
     */
    private UserVo fillRewards(LinkedHashMap<Long, String> orderedRewards, List<UserVo> rewards) {
        if (orderedRewards == null || AppUtils.isNullOrEmpty(rewards)) {
            return null;
        }
        UserVo mvp = null;
        for (UserVo reward : rewards) {
            if (mvp == null) {
                mvp = reward;
            }
            orderedRewards.put(reward.uid, reward.avatar);
        }
        return mvp;
    }

    private void showResult(int result, List<UserVo> rewards, List<UserVo> opponentRewards, boolean played) {
        // A cancelled result draws nothing and leaves the nav animations as they were.
        if (result == StatusCodes.pkResultCancelled) {
            return;
        }

        LinkedHashMap<Long, String> orderedRewards = null;
        if (!AppUtils.isNullOrEmpty(rewards)) {
            orderedRewards = new LinkedHashMap<>(rewards.size());
        }
        UserVo mvp = fillRewards(orderedRewards, rewards);

        LinkedHashMap<Long, String> orderedOppRewards = null;
        if (!AppUtils.isNullOrEmpty(opponentRewards)) {
            orderedOppRewards = new LinkedHashMap<>(opponentRewards.size());
        }
        UserVo mvpOpp = fillRewards(orderedOppRewards, opponentRewards);
        pkBar.setRewardAvatars(orderedRewards, orderedOppRewards);
        // A uid below zero means no MVP has come from a result packet (bind, action 7 and the
        // prepare state set it to -1). Then the first entry of the winning side's list is used: our list
        // on a win, the opponent's on a loss.
        long mvpId = mvpUser.uid;
        // A tie passes no MVP. Hidden mode uses the non-animated variants, and other modes use the
        // animated ones with the played flag.
        if (result == StatusCodes.pkResultTie) {
            pkBar.showTie(false);
            if (pkMode == StatusCodes.pkModeHidden) {
                pkResultView.showMidTie();
            } else {
                pkResultView.showTieAnimated(played);
            }
        } else if (result == StatusCodes.pkResultWin) {
            // Example: a win with mvpUser.uid -1 and our rewards [uid 7, uid 9] gives mvpId 7.
            // With no rewards it stays -1.
            if (mvpId < 0) {
                mvpId = mvp == null ? -1 : mvp.uid;
            }
            pkBar.showWin(mvpId, false);
            if (pkMode == StatusCodes.pkModeHidden) {
                pkResultView.showWinOrLose(true);
            } else {
                pkResultView.showWinLoseAnimated(true, played);
            }
        } else if (result == StatusCodes.pkResultLose) {
            if (mvpId < 0) {
                mvpId = mvpOpp == null ? -1 : mvpOpp.uid;
            }
            pkBar.showLose(mvpId, false);
            if (pkMode == StatusCodes.pkModeHidden) {
                pkResultView.showWinOrLose(false);
            } else {
                pkResultView.showWinLoseAnimated(false, played);
            }
        }

        // Hides the item's nav animations until onResultFinished or clearSvga shows them again.
        startPkTimer();
    }

    /**
     * Lets the panel appear. It shows only once pkState is not none and the mode is not hidden.
     */
    public void ensureViews() {
        hidden = false;
        refreshVisibility();
    }

    /**
     * Hides the panel and forgets PK progress, so the next PK info starts from the empty state.
     * The bar and result views are not reset here.
     */
    public void hideBetFragment() {
        hidden = true;
        resetState();
        clearSvga();
        refreshVisibility();
    }

    private void refreshVisibility() {
        // Uses the same condition as ensureH5Container. Each setVisibility runs only when the
        // value differs, so views already in the right state are left alone.
        if (!isPkActive() || hidden || pkMode == StatusCodes.pkModeHidden) {
            if (pkLayout.getVisibility() != View.GONE) {
                pkLayout.setVisibility(View.GONE);
            }
            if (videoSpace != null && videoSpace.getVisibility() != View.GONE) {
                videoSpace.setVisibility(View.GONE);
            }
            if (prepareView.getVisibility() != View.GONE) {
                prepareView.setVisibility(View.GONE);
            }
            if (pkNameLayout.getVisibility() != View.GONE) {
                pkNameLayout.setVisibility(View.GONE);
            }
            // Hiding the panel also drops the start animation and shows the nav animations again.
            clearSvga();
        } else {
            if (pkLayout.getVisibility() != View.VISIBLE) {
                pkLayout.setVisibility(View.VISIBLE);
            }
            if (videoSpace != null && videoSpace.getVisibility() != View.VISIBLE) {
                videoSpace.setVisibility(View.VISIBLE);
            }
            if (prepareView.getVisibility() != View.VISIBLE) {
                prepareView.setVisibility(View.VISIBLE);
            }
            if (pkNameLayout.getVisibility() != View.VISIBLE) {
                pkNameLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isPkActive() {
        return pkState != StatusCodes.pkStateNone;
    }

    /**
     * True whenever the PK panel is not displayed: for pkState none, for the hidden flag, or for
     * hidden mode.
     */
    public boolean ensureH5Container() {
        return !isPkActive() || hidden || pkMode == StatusCodes.pkModeHidden;
    }

    public void setCallback(MainSubItemView callback) {
        this.callback = callback;
    }

    /**
     * Both views may be null before the first play, and the calls are skipped then. It ends with
     * stopPkTimer, so clearing the animation always shows the item's nav animations again.
     */
    public void clearSvga() {
        if (svgaView != null) {
            svgaView.stopAnimation();
            svgaView.setVisibility(View.GONE);
        }
        if (svgaFrame != null) {
            svgaFrame.removeAllViews();
            svgaFrame.setVisibility(View.GONE);
        }
        stopPkTimer();
    }

    private void playSvga() {
        // Any earlier animation view is removed first, so the frame holds at most one
        // SVGAImageView.
        clearSvga();
        AppLogger.debugLog("svga flAnim子控件个数" + svgaFrame.getChildCount());
        svgaView = new SVGAImageView(svgaFrame.getContext());
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onRepeat() {
                // The first repeat means one full loop has played. The animation is then removed
                // and the panel visibility is recomputed.
                clearSvga();
                refreshVisibility();
            }
        });
        svgaView.setBackgroundColor(Color.TRANSPARENT);
        svgaView.setFillMode(SVGAImageView.FillMode.Backward);
        svgaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        svgaFrame.addView(svgaView);
        // Parsing the asset finishes asynchronously. The frame and view become visible only in
        // onComplete, and a parse error removes the view again.
        new SVGAParser(svgaFrame.getContext()).parse("svga/pk.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onError() {
                clearSvga();
                AppLogger.logWithArgs("svga 动画载入错误", new Object[0]);
            }

            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                svgaFrame.setVisibility(View.VISIBLE);
                svgaView.setVisibility(View.VISIBLE);
                svgaView.setVideoItem(videoItem);
                svgaView.startAnimation();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == pkNameText) {
            DanmuOpponentRoomVo room = (DanmuOpponentRoomVo) pkNameLayout.getTag();
            if (room == null || host == null)
                return;
            new UserCardDialog(host.getActivity()).showUserCardFrom(room.pkUid, String.valueOf(room.pkRoomId));
        } else if (v == pkLookText) {
            DanmuOpponentRoomVo room = (DanmuOpponentRoomVo) pkNameLayout.getTag();
            if (room == null || host == null)
                return;
            NavListItemVo item = new NavListItemVo();
            item.targetKey = String.valueOf(room.pkRoomId);
            item.cover = room.pkUserAvatar;
            host.onNavItemUpdated(item);
            pkNameLayout.setTag(null);
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View v, int visibility) {
        // Only VISIBLE and GONE of pkLayout are reported, and only while the listener accepts the
        // room key. INVISIBLE and other views are ignored.
        if (navItem == null)
            return;
        if (listener != null && listener.isRoomValid(navItem.targetKey)) {
            if (v == pkLayout) {
                if (visibility == View.VISIBLE && callback != null) {
                    callback.setPkMode(navItem.targetKey, true);
                } else if (visibility == View.GONE && callback != null) {
                    callback.setPkMode(navItem.targetKey, false);
                }
            }
        }
    }
}
