/*
 * Inflates the emoji menu and, in setupEmoji, fills its category pager and sizes the tab strip
 * above it. The pager gets one page per category id from EmojiManager. The tab strip is then bound
 * to that pager, and the pager ends on page 0.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.hermes.EmojiPageListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.widget.tabstrip.PagerSlidingTabStrip;

public class CSEmojiLayout extends LinearLayout {

    private Context context;

    public CSEmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.hermes_emoji_menu, this, true);
        this.context = context;
    }

    public void setupEmoji(FragmentManager fragmentManager, EmojiOptions options,
                           EmojiClickListener listener, EmojiPageListener pageListener) {
        // A null options is replaced by defaults, so PageSetViewPager and getCategoryIds receive a
        // non-null object.
        if (options == null) {
            options = new EmojiOptions();
        }
        PageSetViewPager viewPager = (PageSetViewPager) this.findViewById(R.id.emoji_viewPager);
        viewPager.setupPages(fragmentManager, options, listener, pageListener);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.emoji_tabs);
        Drawable normalDrawable = ContextCompat.getDrawable(context,
                R.drawable.hermes_emoticon_01_n);
        int icoWidth = normalDrawable.getIntrinsicWidth();
        // The cast requires the tab strip's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabStrip.
                getLayoutParams();
        List<Integer> categoryIds = EmojiManager.getInstance().getCategoryIds(options);
        // The strip is one normal tab icon wide per category; for example, 4 categories with a 144
        // px icon give 576 px.
        layoutParams.width = categoryIds.size() * icoWidth;
        // With more than one category, the pager moves to page 1 before the strip is bound and
        // back to 0 after, so the final move is a real page change made once the strip is
        // attached.
        if (categoryIds.size() > 1) {
            viewPager.setCurrentItem(1);
        }
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }
}
