/*
 * Popup list of suggested search words; the word the user picks moves to the top of the list and
 * the order is saved. Words come from a JSON array in preferences or, when none is stored, from a
 * string-array resource; an entry of the form "word##alias" shows the word but yields the alias as
 * search text. A click records the position and the resolved search text and dismisses; dismiss
 * reorders, saves and stops highlighting, and the caller reads the pick once through
 * consumeSelectedWord. While shown and not scrolling, the popup posts itself to a handler to
 * shimmer a random fully visible row, re-arming after each shimmer ends.
 */
package com.jalvebex.miroro.lite.view.main.popup;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;
import com.jalvebex.miroro.widget.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tv.miroro.zues.WeakHandler;

public class HotWordPopup extends PopupWindow implements Handler.Callback, Runnable
{
    private BaseRecyclerAdapter<String> adapter;
    /**
     * Set by a click, read and cleared by consumeSelectedWord; null means no pick is pending.
     */
    private String selectedWord = null;
    private List<String> words = new ArrayList<>();
    /**
     * Display word to search text, only for entries that carried "##".
     */
    private Map<String, String> wordAliases = new HashMap<>();
    /**
     * -1 means nothing picked since the last dismiss.
     */
    private int selectedPosition = -1;
    private LinearLayoutManager layoutManager;
    private WeakHandler ticker = new WeakHandler(this);
    /**
     * Starts at 0, so the first highlight never lands on row 0.
     */
    private int lastHighlightIndex;
    /**
     * Read by the shimmer end callback to decide whether to schedule the next highlight.
     */
    private boolean running = false;
    private RecyclerView listView;

    public HotWordPopup(Context context)
    {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.list_popup, null);
        view.setBackgroundResource(R.drawable.bg_popup_face_show_more);
        // The same key dismiss writes, so the saved order takes effect on the next popup.
        String json = KvPreferences.getDefault().getString("DISK_CACHE_KEY_HOT_WORDS");
        List<String> hotWords = null;
        if (!AppUtils.isBlank(json))
        {
            hotWords = JSONArray.parseArray(json, String.class);
        } else
        {
            hotWords = Arrays.asList(context.getResources().getStringArray(R.array.main_detail_hotwords));
        }

        if (!AppUtils.isEmpty(hotWords))
        {
            for (String hotWord : hotWords)
            {
                if (TextUtils.isEmpty(hotWord))
                {
                    continue;
                }
                // Example: "news##latest news" gives word "news" with alias "latest news"; "news"
                // alone gives just the word. Parts after the second are ignored.
                final String[] tmpWord = hotWord.split("##");
                if (tmpWord.length > 0)
                {
                    String word = tmpWord[0];
                    if (tmpWord.length > 1)
                    {
                        wordAliases.put(word, tmpWord[1]);
                    }
                    words.add(word);
                }
            }
        }

        adapter = new BaseRecyclerAdapter<String>(words, R.layout.face_show_hotword_item, new OnItemClickListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                // Stored even when out of range; dismiss checks the range again before reordering.
                selectedPosition = position;
                if (!AppUtils.isEmpty(words) && position < words.size())
                {
                    String word = words.get(position);
                    String searchWord = word;
                    if (!AppUtils.isBlank(word) && wordAliases.containsKey(word))
                    {
                        searchWord = wordAliases.get(word);
                    }
                    selectedWord = searchWord;
                }
                // Reordering and saving happen in dismiss, which runs for clicks and outside
                // touches alike.
                dismiss();
            }
        })
        {
            @Override
            public void convert(CommonViewHolder holder, String item)
            {
                holder.setTextColor2(R.id.tv_name, holder.itemView.getResources().getColor(R.color.face_show_popitem_color_select));
                if (item != null)
                {
                    holder.setText2(R.id.tv_name, item);
                }
            }
        };
        listView = (RecyclerView) view.findViewById(R.id.popup_list);
        layoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        // No item animator, so the remove and insert in dismiss apply without animation.
        listView.setItemAnimator(null);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll stops the highlight; once idle it resumes after 2000 ms.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    resumeHighlight();
                }else
                {
                    stopHighlight();
                }
            }
        });

        setContentView(view);
        setWidth(DensityUtils.dpToPx(200));
        // Fixed height; show uses getHeight to place the popup above the anchor.
        setHeight(DensityUtils.dpToPx(290));
        setFocusable(true);
        setOutsideTouchable(true);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();
        setAnimationStyle(R.style.style_main_detail_hot_word_popup_anim);
    }


    @Override
    public void dismiss()
    {
        // An empty list skips reorder, save and scroll, but the state reset and highlight stop
        // below always run.
        if (!AppUtils.isEmpty(words))
        {
            // 需要把选中的关键词放到第一位
            if (selectedPosition >= 0 && selectedPosition < words.size())
            {
                // Example: [a, b, c] with position 2 becomes [c, a, b].
                String word = words.remove(selectedPosition);
                adapter.notifyItemRemoved(selectedPosition);

                words.add(0, word);
                adapter.notifyItemInserted(0);
            }
            // Rebuilds the "word##alias" form so the constructor parses the same words and aliases
            // next time; empty words are dropped.
            JSONArray jsonArray = new JSONArray();
            for (String tmp : words)
            {
                if (TextUtils.isEmpty(tmp))
                {
                    continue;
                }
                String alias = wordAliases.get(tmp);
                if (alias != null)
                {
                    jsonArray.add(tmp + "##" + alias);
                } else
                {
                    jsonArray.add(tmp);
                }
                // The stored array is rewritten after each word is appended, so the last write
                // holds the full list.
                KvPreferences.getDefault().put("DISK_CACHE_KEY_HOT_WORDS", jsonArray.toJSONString()).commit2();
            }

            if (layoutManager != null)
            {
                // Returns to the top so the moved word is visible the next time the popup opens.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
        selectedPosition = -1;
        stopHighlight();
        super.dismiss();
    }

    public void show(ImageView anchorView)
    {
        if(anchorView == null)  return;
        View contentView = getContentView();
        if (contentView != null)
        {
            contentView.measure(0, 0);

            int anchorLocation[] = new int[2];
            anchorView.getLocationOnScreen(anchorLocation);
            // x 0 with NO_GRAVITY puts the popup at the left edge. Example at density 2: anchor
            // top 1000px, height 580px, 6dp = 12px gives y = 408.
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, anchorLocation[1] - getHeight() - DensityUtils.dpToPx(6));
            // First highlight comes 800 ms after showing.
            startHighlightAfterShow();
        }
    }

    private void startHighlightAfterShow()
    {
        scheduleHighlight(800);
    }

    private void resumeHighlight()
    {
        scheduleHighlight(2000);
    }

    private void scheduleHighlight(long delay)
    {
        running = true;
        if (ticker != null)
        {
            // Removing first keeps at most one pending run of this popup on the handler.
            ticker.removeCallbacks(this);
            ticker.postDelayed(this, delay);
        }
    }

    private void stopHighlight()
    {
        // Cleared so a shimmer that ends afterwards does not schedule another run.
        running = false;
        if(ticker != null)
        {
            ticker.removeCallbacks(this);
        }
    }

    public String consumeSelectedWord()
    {
        // Returns the pick and clears it, so a second call yields null until the next click.
        String selectedWord = this.selectedWord;
        this.selectedWord = null;
        return selectedWord;
    }

    @Override
    public void run()
    {
        // Early returns do not re-arm; the cycle restarts only through scheduleHighlight.
        if (!isShowing())
        {
            return;
        }
        if (listView == null || adapter == null)
        {
            return;
        }
        if (layoutManager == null)
        {
            return;
        }

        int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        //如果完全可见的item个数少于2，不需要高亮
        if (firstPosition < 0 || firstPosition >= layoutManager.getItemCount() || lastPosition < 0 || lastPosition >= layoutManager.getItemCount() ||
                firstPosition >= lastPosition)
        {
            return;
        }
        // Example: first 2 and last 5 give nextInt(4) + 2, a value from 2 to 5; if the previous
        // pick was 3, drawing repeats until it is not 3.
        int index;
        do
        {
            // Picks a row from firstPosition to lastPosition that differs from the previous pick.
            // The loop ends because the range holds at least two rows.
            index = new Random().nextInt(lastPosition - firstPosition + 1) + firstPosition;
        }
        while (index == lastHighlightIndex);
        lastHighlightIndex = index;

        // Guards the child lookup below against a pick outside the adapter's items.
        if(lastHighlightIndex < 0 || lastHighlightIndex >= layoutManager.getItemCount()) return;

        // Each row's root view must be a ShimmerFrameLayout; the child index is taken relative to
        // the first visible row, even if that row is only partly shown.
        final ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) listView.getChildAt(lastHighlightIndex - layoutManager.findFirstVisibleItemPosition());
        // Each shimmer lasts 2000 ms and plays once; its end schedules the next run 1000 ms later
        // while running is set.
        shimmerFrameLayout.setDuration(2000);
        shimmerFrameLayout.setRepeatCount(0);
        shimmerFrameLayout.setAnimatorListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (ticker != null)
                {
                    // Clears any pending run before posting, so overlapping schedules never stack.
                    ticker.removeCallbacks(HotWordPopup.this);
                    if(running)
                    {
                        ticker.postDelayed(HotWordPopup.this, 1000);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        shimmerFrameLayout.startShimmerAnimation();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Returns false because the handler is used only for posted runnables, never for messages.
        return false;
    }
}
