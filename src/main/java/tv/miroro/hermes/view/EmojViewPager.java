/*
 * Splits a flat emoji list into grid pages, one EmojiFragment each, and shows them in a pager. The
 * first item's category picks the layout. Categories 1 and 2 give large pages of 5 columns by 2
 * rows. Any other category gives small pages of 6 columns by 3 rows whose last cell is a
 * backspace. While attached, the pager listens on the event bus and follows the FocusEvents that
 * EmojiFragment posts around long presses.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.event.FocusEvent;
import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.widget.tabstrip.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class EmojViewPager extends KasViewPager {

    public EmojViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiList(FragmentManager fragmentManager, ArrayList<EmojiItem> emojiList,
                             EmojiClickListener listener, EmojiOptions options) {
        // Nothing is set up without a fragment manager or with an empty list, so any earlier
        // adapter stays in place.
        if (fragmentManager == null || AppUtils.isEmpty(emojiList)) {
            return;
        }

        int size = emojiList.size();
        EmojiItem emojiItem = emojiList.get(0);
        boolean largeMode = false;
        if (!AppUtils.isEmpty(emojiItem.category)) {
            if (emojiItem.category.equals("1") || emojiItem.category.equals("2")) {
                largeMode = true;
            }
        }

        int column;
        int pageSize;
        if (largeMode) {
            column = 5;
            pageSize = 5 * 2;// 每页两行
        } else {
            column = 6;
            // 17 emojis plus the backspace fill 18 cells, exactly three rows of six.
            pageSize = 6 * 3 - 1;// 每页三行，先减去一个退格
        }

        // Ceiling division: 40 small emojis give 40/17 = 2 full pages plus a third for the
        // remaining 6.
        int pageCount = size / pageSize + (size % pageSize == 0 ? 0 : 1);
        List<EmojiFragment> fragments = new ArrayList<EmojiFragment>();
        for (int i = 0; i < pageCount; i++) {
            ArrayList<EmojiItem> emojiItems = new ArrayList<EmojiItem>();
            if (i == pageCount - 1) {
                int start = i * pageSize;
                int fillCount = size - start;
                for (int j = 0; j < fillCount; j++) {
                    emojiItems.add(emojiList.get(start + j));
                }
                if (!largeMode) {
                    // Pads the last row so the backspace lands in its final column. 6 leftover
                    // emojis give 6-0-1 = 5 spaces and two full rows; 3 give 6-3-1 = 2 spaces and
                    // one row; 5 give none.
                    int spaceCount = column - fillCount % column - 1;// 减去表情的个数，再减一个退格键
                    for (int j = 0; j < spaceCount; j++) {
                        EmojiItem space = new EmojiItem();
                        space.name = "space";
                        space.gifResId = 0;
                        space.iconResId = 0;
                        emojiItems.add(space);
                    }
                }
            } else {
                for (int j = 0; j < pageSize; j++) {
                    emojiItems.add(emojiList.get(i * pageSize + j));
                }
            }
            // every small-mode page ends in its backspace
            if (!largeMode) {
                // The backspace has an icon but no gif, so EmojiFragment shows it and reports its
                // clicks but never opens a preview for it.
                EmojiItem backspace = new EmojiItem();
                backspace.name = "backspace";
                backspace.gifResId = 0;
                backspace.iconResId = R.drawable.hermes_emoji_icon_back;
                emojiItems.add(backspace);
            }
            EmojiFragment fragment = EmojiFragment.newInstance(emojiItems, options);
            fragment.setEmojiListener(listener);
            fragments.add(fragment);
        }
        setAdapter(new EmojiPagerAdapter(fragmentManager, fragments));
        // The limit equals the page count, so no emoji page is destroyed while swiping between
        // them.
        setOffscreenPageLimit(pageCount);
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

    /**
     * A false flag, posted on long press, makes the pager pass true to setNoFocus; the true flag
     * posted on touch up or cancel undoes it.
     */
    @Subscribe
    public void onMessageEvent(FocusEvent event) {
        setNoFocus(!event.focused);
    }

    /**
     * Adapter over the prebuilt fragments. Every page uses the same pair of indicator drawables
     * from a and b, while c, d and e return null or 0.
     */
    private static class EmojiPagerAdapter extends FragmentStatePagerAdapter implements
            PagerSlidingTabStrip.b {

        private List<EmojiFragment> fragments;

        EmojiPagerAdapter(FragmentManager fm, List<EmojiFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return this.fragments != null ? this.fragments.size() : 0;
        }

        @Override
        public int a(int position) {
            return R.drawable.hermes_emoji_pager_indicator_n;
        }

        @Override
        public int b(int position) {
            return R.drawable.hermes_emoji_pager_indicator_p;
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
