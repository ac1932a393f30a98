/*
 * Plays gift animations one at a time inside a container layout. enqueue keeps the incoming danmu
 * items that have an animation, merges them with items still pending, keeps only the highest-stage
 * items per user-and-gift (or related-user-and-animation) key, orders the result by priority and
 * then creation time, and starts playback. playNextAnimation shows one view through
 * GiftAnimManager; when it ends, the view is removed and the next item is scheduled 800 ms later.
 * Together, pendingQueue and currentView hold the playback state. release clears everything and
 * stops further chaining.
 */
package com.jalvebex.miroro.lite.view.main.danmu;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.main.popup.FilterSettingPopup;
import com.jalvebex.miroro.plugin.anim.GiftAnimManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DanmuAnimQueue {
    /**
     * Puts higher animationStage first and, within a stage, earlier createdTime first.
     */
    private static Comparator<DanmuItemsVo> stageComparator = new Comparator<DanmuItemsVo>() {

        @Override
        public int compare(DanmuItemsVo o1, DanmuItemsVo o2) {
            if (o1.metaInfo.animationStage == o2.metaInfo.animationStage) {
                //时间靠前的放前面
                return (int) (o1.createdTime - o2.createdTime);
            } else {
                //stage越大的放前面
                return -(o1.metaInfo.animationStage - o2.metaInfo.animationStage);
            }
        }
    };
    /**
     * Same ordering as stageComparator but on animationPriority; it sets the final play order.
     */
    private static Comparator<DanmuItemsVo> priorityComparator = new Comparator<DanmuItemsVo>() {

        @Override
        public int compare(DanmuItemsVo o1, DanmuItemsVo o2) {
            if (o1.metaInfo.animationPriority == o2.metaInfo.animationPriority) {
                //时间靠前的放前面
                return (int) (o1.createdTime - o2.createdTime);
            } else {
                //优先级高的放前面
                return -(o1.metaInfo.animationPriority - o2.metaInfo.animationPriority);
            }
        }
    };
    private RelativeLayout container;
    /**
     * Items waiting to play, already deduplicated and sorted by enqueue; the head is played next.
     */
    private LinkedList<DanmuItemsVo> pendingQueue = new LinkedList<DanmuItemsVo>();

    public DanmuAnimQueue(RelativeLayout container) {
        this.container = container;
    }

    public void enqueue(List<DanmuItemsVo> queue) {
        //根据筛选设置，过滤动画
        if (FilterSettingPopup.isGiftEffectFiltered()) {
            pendingQueue.clear();
            return;
        }

        if (AppUtils.isEmpty(queue)) {
            return;
        }
        if (container == null) {
            return;
        }
        //筛选出可启动的动画
        List<DanmuItemsVo> l0 = new LinkedList<DanmuItemsVo>();
        for (DanmuItemsVo tmp : queue) {
            // Only items with a positive animation id and a stage of at least 1 are eligible;
            // items with a null metaInfo are skipped here.
            if (tmp.metaInfo != null && tmp.metaInfo.animation > 0 && tmp.metaInfo.animationStage >= 1) {
                l0.add(tmp);
            }
        }
        //用(uid,giftId)或(relatedUid,animation)标识一个动画
        Map<String, List<DanmuItemsVo>> keyValues = new HashMap<>();
        // Pending items are grouped first, so a new item can displace a lower-stage item of the
        // same key that has not played yet.
        for (DanmuItemsVo danmu : pendingQueue) {
            String key;
            // Key example: user 42 sending gift 7 gives "42_7"; without a positive uid or a gift,
            // relatedUid 5 with animation 3 gives "5_3".
            if (danmu.user.uid > 0 && danmu.metaInfo.gift != null) {
                key = danmu.user.uid + "_" + danmu.metaInfo.gift.id;
            } else {
                key = danmu.metaInfo.relatedUid + "_" + danmu.metaInfo.animation;
            }
            List<DanmuItemsVo> set = keyValues.get(key);
            if (set == null) {
                set = new LinkedList<>();
                keyValues.put(key, set);
            }
            set.add(danmu);
        }
        for (DanmuItemsVo danmu : l0) {
            String key;
            if (danmu.user.uid > 0 && danmu.metaInfo.gift != null) {
                key = danmu.user.uid + "_" + danmu.metaInfo.gift.id;
            } else {
                key = danmu.metaInfo.relatedUid + "_" + danmu.metaInfo.animation;
            }
            List<DanmuItemsVo> set = keyValues.get(key);
            if (set == null) {
                set = new LinkedList<>();
                keyValues.put(key, set);
            }
            set.add(danmu);
        }

        List<DanmuItemsVo> chooseList = new LinkedList<>();

        for (String key : keyValues.keySet()) {
            List<DanmuItemsVo> set = keyValues.get(key);
            //只保留每一个gift最高stage的动画
            if (AppUtils.isEmpty(set)) {
                continue;
            }
            // After sorting, the first item holds the highest stage and every item with a lower
            // stage is removed, so all items tied at that stage stay. Example: stages 1, 3, 3
            // leave both stage-3 items.
            Collections.sort(set, stageComparator);
            int stage = set.get(0).metaInfo.animationStage;
            Iterator<DanmuItemsVo> iterator = set.iterator();
            while (iterator.hasNext()) {
                DanmuItemsVo danmuItemsVo = iterator.next();
                if (danmuItemsVo.metaInfo.animationStage < stage) {
                    iterator.remove();
                }
            }
            chooseList.addAll(set);
        }

        // Groups are gathered by iterating a HashMap, whose order is unspecified, so this sort
        // sets the play order across keys.
        Collections.sort(chooseList, priorityComparator);
        pendingQueue.clear();
        pendingQueue.addAll(chooseList);
        try {
            // Errors from starting an animation are logged instead of being thrown from enqueue.
            playNextAnimation();
        } catch (Exception e) {
            AppLogger.logThrowable("PluginGiftTask", "startPluginAnim", e);
        }
    }

    private void playNextAnimation() {
        if (container == null) {
            return;
        }
        if (currentView != null) {//上一个还没播放完成
            return;
        }
        DanmuItemsVo item = pollNext();
        if (item == null) {
            return;
        }
        // The item is converted to an org.json object with roomType set to "3" and passed to the
        // animation manager as its data.
        String json = JSON.toJSONString(item);
        JSONObject gift = null;
        try {
            gift = new JSONObject(json);
            gift.put("roomType", String.valueOf(3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If conversion failed, the item is dropped and the next one is tried at once.
        if (gift == null) {
            playNextAnimation();
            return;
        }

        // A positive animationSubType overrides animation as the id passed to GiftAnimManager.
        int animId = item.metaInfo.animation;
        if (item.metaInfo.animationSubType > 0) {
            animId = item.metaInfo.animationSubType;
        }
        AppLogger.logValue("PluginGiftTask", "startPluginAnim : " + item);
        currentView = GiftAnimManager.getInstance().startAnimation(container.getContext(), String.valueOf(animId),
                container, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After release, the end callback must not touch the container or start
                        // another animation.
                        if (released) {
                            return;
                        }
                        removeCurrentView();
                        if (container != null) {
                            // The next item starts 800 ms after the previous one ends, posted
                            // through the container.
                            container.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playNextAnimation();
                                }
                            }, 800);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }, gift);
        if (currentView != null) {
            // The tag carries the item so that removeCurrentView can work out the animation id. A
            // null view means the manager did not start this item, so the next item is tried.
            currentView.setTag(item);
        } else {
            playNextAnimation();
        }
    }

    private void removeCurrentView() {

        try {
            if (currentView != null && container != null) {
                boolean removeManagerView = false;
                {
                    Object t = currentView.getTag();
                    if (t instanceof DanmuItemsVo) {
                        DanmuItemsVo tmp = (DanmuItemsVo) t;
                        // Removed under the same id it was started with.
                        int animId = tmp.metaInfo.animationSubType > 0 ? tmp.metaInfo.animationSubType : tmp.metaInfo.animation;
                        removeManagerView = GiftAnimManager.getInstance().removeAnimation(container.getContext(), String
                                .valueOf(animId), container, currentView);
                    }
                }

                // If the manager did not remove the view itself, the view is hidden and detached
                // here.
                if (!removeManagerView) {
                    currentView.setVisibility(View.GONE);
                    container.removeView(currentView);
                    currentView = null;
                } else {
                    currentView = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Whatever happened above, the container is emptied and currentView is reset, so
            // playNextAnimation can start again.
            if (container != null) {
                container.removeAllViews();
            }
            currentView = null;
        }
    }

    public void release() {
        pendingQueue.clear();
        removeCurrentView();
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        // Set last; a pending end callback checks this flag and stops the chain.
        released = true;
    }

    public DanmuItemsVo pollNext() {
        if (AppUtils.isEmpty(pendingQueue)) {
            return null;
        }
        // Takes from the head, which holds the highest-priority item after the sort in enqueue.
        return pendingQueue.remove(0);
    }

    /**
     * Only hides the container; the queued animations keep playing underneath.
     */
    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    private View currentView;//当前正在执行的动画
    private boolean released = false;
}
