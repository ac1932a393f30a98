package tv.miroro.zues.widget.tabstrip;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager: tapping a tab shows its page, and the tab of the
 * shown page is drawn selected. An adapter that implements b gets icon tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Tab content given by a pager adapter.
     */
    public interface b {
        /** Icon of the tab when not selected. */
        int a(int position);

        /** Icon of the tab when selected. */
        int b(int position);

        /** Title; a tab with a title shows it instead of the icons. */
        String c(int position);

        /** Not read by the strip. */
        int d(int position);

        /** Padding around the icon, or null for none. */
        PaddingRect e(int position);
    }

    private final LinearLayout tabsContainer;
    private ViewPager pager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateTabs(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(adapter, i);
        }
        updateTabs(pager.getCurrentItem());
    }

    private void addTab(PagerAdapter adapter, final int position) {
        View tab;
        String title = adapter instanceof b ? ((b) adapter).c(position) : null;
        if (adapter instanceof b && title == null) {
            ImageView icon = new ImageView(getContext());
            PaddingRect padding = ((b) adapter).e(position);
            if (padding != null) {
                icon.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
            tab = icon;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(title != null ? title : adapter.getPageTitle(position));
            tab = text;
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void updateTabs(int selected) {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selected);
            if (tab instanceof ImageView && adapter instanceof b) {
                ((ImageView) tab).setImageResource(i == selected ? ((b) adapter).b(i) : ((b) adapter).a(i));
            }
        }
    }
}
