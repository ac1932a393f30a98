/*
 * Shows a horizontally paging banner with one page for each interactive feature that currently has
 * data: lucky draw, vote and bet. bindData stores the three managers and calls refresh. refresh
 * rebuilds the list of page type codes, replaces the pager adapter and redraws the dot indicators.
 * The timer, count and result callbacks either update matching live pages in place or fall back to
 * refresh. The adapter reports a huge count so paging wraps around the types list, and with two or
 * more types a delayed handler message advances one page every three seconds until reset,
 * stopAutoScroll or the next refresh removes it.
 */
package com.jalvebex.miroro.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.player.ui.bet.BetNotifier;
import com.jalvebex.miroro.player.ui.bet.BetResultPoller;
import com.jalvebex.miroro.player.ui.h5.model.H5Item;
import com.jalvebex.miroro.player.ui.h5.vote.VoteManager;
import com.jalvebex.miroro.player.ui.h5.luckydraw.LuckyDrawManager;
import com.jalvebex.miroro.player.ui.h5.luckydraw.LuckydrawNotifier;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.CallbackHandler;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;

public class InteractNotifier extends RelativeLayout implements Handler.Callback, ViewPager.OnPageChangeListener {

    private final Context context;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;

    private VoteManager interactInfo;
    private LuckyDrawManager luckyDraw;
    private BetResultPoller betInfo;

    /**
     * Page type codes in display order: 1 for lucky draw, 0 for the vote manager, 2 for the bet
     * poller, each present only while its manager returns non-null data; pager position p shows
     * types.get(p % types.size()).
     */
    private final List<Integer> types = new ArrayList<>();
    private final List<ImageView> indicators = new ArrayList<>();
    /**
     * Pages the adapter currently has instantiated, added in instantiateItem and removed in
     * destroyItem, so the timer and count callbacks reach only live pages: the selected one and,
     * with the offscreen limit of 1, its neighbours.
     */
    private final List<View> notifiers = new ArrayList<>();
    /**
     * Last selected pager position, not wrapped; the auto-scroll step moves to currentPage + 1.
     */
    private int currentPage = 0;

    /**
     * Delivers the auto-scroll messages, whose what is 1, to handleMessage on this view.
     */
    private final CallbackHandler handler = new CallbackHandler(this);
    /**
     * Set after the first bindData so later calls are ignored; cleared on detach from the window
     * and by release, which lets the next bindData bind again.
     */
    private boolean attached = false;

    public InteractNotifier(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractNotifier(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.widget_interact_notifier, this);

        viewPager = (ViewPager) findViewById(R.id.interact_notifier_viewpager);
        indicatorLayout = (LinearLayout) findViewById(R.id.interact_notifier_indicator);
        NotifierPagerAdapter adapter = new NotifierPagerAdapter();
        // This first adapter is built while types is empty, so getCount returns 0 until bindData
        // triggers refresh.
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * The managers are kept by reference and read again on every refresh, so new data appears only
     * after a callback triggers refresh.
     */
    public void bindData(LuckyDrawManager luckyDraw, VoteManager interactInfo, BetResultPoller betInfo) {
        if (attached) {
            return;
        }

        this.luckyDraw = luckyDraw;
        this.interactInfo = interactInfo;
        this.betInfo = betInfo;

        refresh();

        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public void onTimerTypeTwo(long remain) {
        // A positive remain while a type-0 page exists updates in place each live
        // LuckydrawNotifier whose own getType is 2; zero or negative remain, or no type-0 page,
        // rebuilds everything through refresh so the set of pages is re-evaluated.
        if (remain > 0) {
            if (types.contains(0)) {
                //刷新那个固定类型的页面
                for (View view : notifiers) {
                    if (view instanceof LuckydrawNotifier) {
                        LuckydrawNotifier n = (LuckydrawNotifier) view;
                        if (n.getType() == 2) {
                            n.updateRemainTime(remain);
                        }
                    }
                }
            } else {
                //不存在则刷新整个布局
                refresh();
            }
        } else {
            refresh();
        }
    }

    public void onTimerTypeOne(long remain) {
        // Same pattern keyed on type 1: while the lucky draw page exists, a positive remain goes
        // to live notifiers reporting type 1, otherwise refresh re-evaluates which pages exist.
        if (remain > 0) {
            if (types.contains(1)) {
                //刷新那个固定类型的页面
                for (View view : notifiers) {
                    if (view instanceof LuckydrawNotifier) {
                        LuckydrawNotifier n = (LuckydrawNotifier) view;
                        if (n.getType() == 1) {
                            n.updateRemainTime(remain);
                        }
                    }
                }
            } else {
                //不存在则刷新整个布局
                refresh();
            }
        } else {
            refresh();
        }
    }

    public void onCountTypeOne(int remainCount) {
        // Like onTimerTypeOne, but pushes a remaining count instead of a time; a count of 0 or
        // less triggers refresh.
        if (remainCount > 0) {
            if (types.contains(1)) {
                //刷新那个固定类型的页面
                for (View view : notifiers) {
                    if (view instanceof LuckydrawNotifier) {
                        LuckydrawNotifier n = (LuckydrawNotifier) view;
                        if (n.getType() == 1) {
                            n.updateRemainCount(remainCount);
                        }
                    }
                }
            } else {
                //不存在则刷新整个布局
                refresh();
            }
        } else {
            refresh();
        }
    }

    public void onResultReceived(H5Item result) {
        // Null results are ignored; a result of type -1000 rebuilds only while a bet page (type 2)
        // exists, and any other type always rebuilds.
        if (result == null) {
            return;
        }

        if (result.type == -1000) {
            if (types.contains(2)) {
                refresh();
            }
        } else {
            refresh();
        }
    }

    public void reset() {
        // Installs a fresh adapter whose count is 0, removing all pages, and cancels pending
        // auto-scroll; visibility and the indicator dots are left as they were.
        types.clear();
        viewPager.setAdapter(new NotifierPagerAdapter());
        handler.removeCallbacksAndMessages(null);
    }

    public void stopAutoScroll() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        reset();
        stopAutoScroll();
        // The managers are dropped first, so refresh() leaves the pager empty and hidden.
        luckyDraw = null;
        interactInfo = null;
        betInfo = null;
        refresh();
        attached = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Advances one page and queues the next step, so the loop repeats every 3000 ms until the
        // messages are removed; positions never wrap back, so with 3 types page 4 follows page 3
        // and shows types.get(1).
        if (msg.what == 1) {
            viewPager.setCurrentItem(currentPage + 1);
            handler.sendEmptyMessageDelayed(1, 3000);
        }
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Lights the dot for the wrapped position, so with 2 types position 5 lights dot 1;
        // indicators holds one dot per type as built by refresh.
        int key = wrapPosition(position);
        for (int i = 0; i < types.size(); i++) {
            indicators.get(i).setBackgroundResource(i == key ? R.drawable.indicator_red : R.drawable.indicator_gray);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private void refresh() {
        //刷新布局等
        List<Integer> types = new ArrayList<>();
        // Present types are collected into a local list before being swapped in, so the order is
        // lucky draw, vote, then bet for whichever are present.
        if ((luckyDraw != null ? luckyDraw.getData() : null) != null) {
            types.add(1);
        }
        if ((interactInfo != null ? interactInfo.getData() : null) != null) {
            types.add(0);
        }
        if ((betInfo != null ? betInfo.getData() : null) != null) {
            types.add(2);
        }

        // Any queued scroll step is dropped before the adapter changes; a new one is queued below
        // only when there are at least two pages.
        handler.removeMessages(1);
        this.types.clear();
        this.types.addAll(types);
        // Replacing the adapter makes the pager discard its old pages and instantiate fresh ones
        // from the current managers, then the view returns to position 0 and dot 0.
        viewPager.setAdapter(new NotifierPagerAdapter());
        viewPager.setCurrentItem(0);
        currentPage = 0;
        // With no data at all the whole widget is hidden, and the old indicator views are left
        // untouched.
        if (AppUtils.isEmpty(this.types)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            indicatorLayout.removeAllViews();
            this.indicators.clear();

            for (int i = 0; i < this.types.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundResource(i == 0 ? R.drawable.indicator_red : R.drawable.indicator_gray);
                this.indicators.add(imageView);

                // Each dot is 6 dp square, while the margins of 5 are raw pixels.
                int radiusPx = DisplayUtils.dp2px(context, 6F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(radiusPx, radiusPx);
                params.leftMargin = 5;
                params.rightMargin = 5;
                indicatorLayout.addView(imageView, params);
            }

            // A single page shows no dots and does not auto-scroll.
            if (this.types.size() > 1) {
                indicatorLayout.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(1, 3000);
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }
        }
    }

    private int wrapPosition(int position) {
        // Maps an unbounded pager position onto the types list, so 7 with 3 types gives 1; callers
        // need types to be non-empty.
        return position % types.size();
    }

    public class NotifierPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets both the user and the auto-scroll keep moving forward through
            // the repeating pages; with no types the pager is empty.
            if (types.size() == 0) {
                return 0;
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            //根据types(wrapped position)展示不同的notifier
            int index = wrapPosition(position);
            View notifier;
            // Code 0 builds a LuckydrawNotifier fed by the vote manager, code 1 a
            // LuckydrawNotifier fed by the lucky draw manager, and code 2 a BetNotifier; an
            // unknown code yields an empty View.
            switch (types.get(index)) {
                case 0:
                    LuckydrawNotifier normalNotifier = new LuckydrawNotifier(context);
                    notifier = normalNotifier;
                    normalNotifier.setData(interactInfo);
                    break;
                case 1:
                    LuckydrawNotifier luckydrawNotifier = new LuckydrawNotifier(context);
                    notifier = luckydrawNotifier;
                    luckydrawNotifier.setData(luckyDraw);
                    break;
                case 2:
                    BetNotifier betNotifier = new BetNotifier(context);
                    notifier = betNotifier;
                    betNotifier.setData(betInfo);
                    break;
                default:
                    notifier = new View(context);
            }
            container.addView(notifier);
            notifiers.add(notifier);
            return notifier;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so destroyItem can cast it
            // back and isViewFromObject is an identity check.
            View view = (View) object;
            notifiers.remove(view);
            container.removeView(view);
        }


        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
