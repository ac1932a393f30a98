/*
 * Pages through emoji categories, one fragment per category id from EmojiManager, using each
 * category's normal and pressed icons as its tab icons. setupPages builds parallel lists of
 * categories and fragments, which PageSetAdapter reads by the same index. While attached, the
 * pager follows FocusEvents to toggle focus. On its first and last pages it stops its ancestors
 * from intercepting moves.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.EmojiPageListener;
import tv.miroro.hermes.event.FocusEvent;
import tv.miroro.hermes.model.EmojiCategory;
import tv.miroro.hermes.model.EmojiConfig;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.widget.tabstrip.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class PageSetViewPager extends KasViewPager {

    public PageSetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupPages(FragmentManager manager, EmojiOptions options, EmojiClickListener listener,
                           EmojiPageListener pageListener) {
        // options must be non-null with a non-null configs list; CSEmojiLayout substitutes
        // defaults for a null options before calling.
        List<Integer> categoryIds = EmojiManager.getInstance().getCategoryIds(options);

        // Configs are keyed by category id, keeping only ids that EmojiManager lists as valid; a
        // later config with the same id replaces an earlier one.
        SparseArray<EmojiConfig> configs = new SparseArray<>();
        for (EmojiConfig config : options.configs) {
            if (EmojiManager.validCategoryIds.contains(config.id)) {
                configs.put(config.id, config);
            }
        }

        List<EmojiCategory> categories = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        for (Integer categoryId : categoryIds) {
            categories.add(EmojiManager.categories.get(categoryId));
            EmojiConfig config = configs.get(categoryId);
            // In mode 1, a config of type 1 gets a DefaultEmojiFragment. Every other category,
            // including one with no config, gets a CustomEmojiFragment with a possibly null
            // config. In any other mode every category gets a DefaultEmojiFragment.
            if (options.mode == 1) {
                Fragment fragment;
                if (config != null && config.type == 1) {
                    fragment = DefaultEmojiFragment.newInstance(categoryId, options, listener);
                } else {
                    fragment = CustomEmojiFragment.newInstance(categoryId, config, pageListener);
                }
                fragments.add(fragment);
            } else {
                Fragment fragment = DefaultEmojiFragment.newInstance(categoryId, options, listener);
                fragments.add(fragment);
            }
        }
        setAdapter(new PageSetAdapter(manager, categories, fragments));
        // Keeps every category page alive while switching tabs.
        setOffscreenPageLimit(categoryIds.size());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On the first or last page, each move asks the parent chain not to intercept, so
        // ancestors cannot take over a drag there; middle pages leave interception to them.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int currentItem = getCurrentItem();
            if (getAdapter() != null && (currentItem == getAdapter().getCount() - 1 || currentItem ==
                    0)) {
                getParent().requestDisallowInterceptTouchEvent(true); //通知父控件和爷爷控件不要拦截事件
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Same toggle as in EmojViewPager: a false flag from a long press calls setNoFocus(true), and
     * a true flag clears it.
     */
    @Subscribe
    public void onMessageEvent(FocusEvent event) {
        setNoFocus(!event.focused);
    }

    private static class PageSetAdapter extends FragmentStatePagerAdapter implements
            PagerSlidingTabStrip.b {

        private List<EmojiCategory> categories;
        private List<Fragment> fragments;

        PageSetAdapter(FragmentManager fm, List<EmojiCategory> categories, List<Fragment> fragments) {
            super(fm);
            this.categories = categories;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        /**
         * Tab icons come from the category at the fragment's index, so categories and fragments
         * must keep equal length and order.
         */
        @Override
        public int a(int position) {
            return categories.get(position).normalIcon;
        }

        @Override
        public int b(int position) {
            return categories.get(position).pressedIcon;
        }

        @Override
        public String c(int position) {
            return null;
        }

        @Override
        public int d(int position) {
            return 0;
        }

        @Override
        public tv.miroro.zues.widget.tabstrip.PaddingRect e(int position) {
            return null;
        }
    }
}
