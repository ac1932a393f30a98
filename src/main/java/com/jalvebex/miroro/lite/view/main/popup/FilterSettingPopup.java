/*
 * Popup where the user toggles which kinds of room content to hide: a gift-effect row at the top
 * and a list of three message types below it. The chosen keys live in one static set shared by
 * every popup instance and by the static query methods; it is loaded from preferences when the
 * class initialises and written back after each toggle. Each toggle also repaints the anchor icon
 * through updateIcon and tells the registered listener, gift effects and message types going to
 * separate callbacks. show places the popup above the anchor image and remembers it for later
 * repaints.
 */
package com.jalvebex.miroro.lite.view.main.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterSettingPopup extends PopupWindow implements View.OnClickListener
{
    /**
     * Static so the filter state outlives popup instances and can be queried without one; holds at
     * most the four known keys.
     */
    private static Set<String> selectedFilters = new HashSet<>();

    private BaseRecyclerAdapter<String> adapter;

    private List<String> titles = new ArrayList<>();
    private Map<String, String> keyMap = new HashMap<>();
    private ImageView checkIcon;
    private OnFilterChangeListener listener;
    private ImageView anchorView;

    /**
     * Runs once when the class loads; a missing or empty stored set leaves the filters empty.
     */
    static
    {
        Set<String> set = KvPreferences.getDefault().getStringSet("DISK_CACHE_KEY_FILTER_SETTING");
        if (!AppUtils.isEmpty(set))
        {
            selectedFilters.addAll(set);
        }
    }

    public FilterSettingPopup(Context context)
    {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_privacy_setting_black, null);
        view.setBackgroundResource(R.drawable.bg_popup_face_show_more);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(R.string.danmu_settings_no_gift_effect);
        checkIcon = (ImageView) view.findViewById(R.id.iv_check);
        // Gift-effect row starts from the persisted state.
        checkIcon.setSelected(selectedFilters.contains("FILTER_GIFT_EFFECT"));

        // Row order fixes list positions: 0 gift messages, 1 system messages, 2 chat messages.
        titles.add(context.getString(R.string.danmu_settings_no_gift));
        titles.add(context.getString(R.string.danmu_settings_no_system));
        titles.add(context.getString(R.string.danmu_settings_no_normal));

        // Keyed by the localized title, so the three titles must differ; identical strings would
        // collapse into one entry.
        keyMap.put(titles.get(0), "FILTER_GIFT_MESSAGE");
        keyMap.put(titles.get(1), "FILTER_SYS_MESSAGE");
        keyMap.put(titles.get(2), "FILTER_CHAT_MESSAGE");

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(context));

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.rl_content);
        // Tapping anywhere in the content row toggles the gift effect, handled in onClick.
        layout.setOnClickListener(this);

        adapter = new BaseRecyclerAdapter<String>(titles, R.layout.view_room_privacy_setting_check_black, new OnItemClickListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                // This local checkIcon belongs to the tapped row and shadows the gift-effect
                // field.
                ImageView checkIcon = (ImageView) v.findViewById(R.id.iv_check);
                String title = titles.get(position);
                if (title != null)
                {
                    String key = keyMap.get(title);
                    if (key == null)
                    {
                        return;
                    }
                    // Toggle: a present key is removed and its check cleared, an absent one is
                    // added and checked.
                    if (selectedFilters.contains(key))
                    {
                        checkIcon.setSelected(false);
                        selectedFilters.remove(key);
                    } else
                    {
                        checkIcon.setSelected(true);
                        selectedFilters.add(key);
                    }
                    refreshIcon();
                    // Persists the whole set after each change, then reports the key with its new
                    // state.
                    KvPreferences.getDefault().putStringSet("DISK_CACHE_KEY_FILTER_SETTING", selectedFilters).commit2();
                    if (listener != null)
                    {
                        listener.onFilterChanged(key, selectedFilters.contains(key));
                    }
                }
            }
        })
        {
            @Override
            public void convert(CommonViewHolder holder, String item)
            {
                // Check state is rebound from the shared set every time a row binds, so recycled
                // rows never keep a stale check.
                holder.setText2(R.id.tv_title, item);
                ImageView checkIcon = (ImageView) holder.findView(R.id.iv_check);
                String key = keyMap.get(item);
                if (key != null && selectedFilters.contains(key))
                {
                    checkIcon.setSelected(true);
                } else
                {
                    checkIcon.setSelected(false);
                }
            }
        };
        listView.setAdapter(adapter);

        setContentView(view);
        // 165dp must match the width used to centre the popup in show.
        setWidth(DensityUtils.dpToPx(165));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        // A non-null background lets outside touches dismiss the popup on older Android versions;
        // the transparent colour leaves only the content's own background visible.
        setBackgroundDrawable(new ColorDrawable(0));
        update();
        setAnimationStyle(R.style.style_main_detail_hot_word_popup_anim);
    }

    public void show(ImageView anchorView)
    {
        this.anchorView = anchorView;

        // Right edge of the anchor minus half the popup width, clamped at 0. Example at density 2:
        // x 300px, width 60px, popup 330px gives 300 + 60 - 165 = 195. getX is relative to the
        // anchor's parent, while the vertical offset uses screen coordinates.
        int xOffSet = (int) anchorView.getX() + anchorView.getWidth() - DensityUtils.dpToPx(165) / 2;
        xOffSet = xOffSet < 0 ? 0 : xOffSet;

        View contentView = getContentView();
        if (contentView != null)
        {
            // Measuring with unspecified specs yields the content height before the window exists.
            // Example: anchor top at 1000px, content 200px, 6dp = 12px gives y = 788, so the popup
            // bottom sits 6dp above the anchor.
            contentView.measure(0, 0);

            int anchorLocation[] = new int[2];
            anchorView.getLocationOnScreen(anchorLocation);
            showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, xOffSet, anchorLocation[1] - contentView.getMeasuredHeight() - DensityUtils.dpToPx(6));
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.rl_content)
        {
            // The new state is the inverse of what the icon currently shows.
            boolean check = !checkIcon.isSelected();
            checkIcon.setSelected(check);
            if (check)
            {
                selectedFilters.add("FILTER_GIFT_EFFECT");
            } else
            {
                selectedFilters.remove("FILTER_GIFT_EFFECT");
            }
            KvPreferences.getDefault().putStringSet("DISK_CACHE_KEY_FILTER_SETTING", selectedFilters).commit2();
            refreshIcon();
            if (listener != null)
            {
                listener.onGiftEffectChanged(check);
            }
        }
    }

    private void refreshIcon()
    {
        // Uses the anchor recorded by show; before show it is null and nothing is repainted.
        updateIcon(anchorView);
    }

    /**
     * Chooses the anchor image from the set: empty gives the plain icon, two or more give the
     * "more" icon, exactly one gives that filter's icon. Example: {FILTER_SYS_MESSAGE} shows the
     * system icon, adding FILTER_CHAT_MESSAGE switches to "more". A single unknown key leaves the
     * image unchanged.
     */
    public static void updateIcon(ImageView anchorView)
    {
        if (anchorView == null) return;

        if (AppUtils.isEmpty(selectedFilters))
        {
            anchorView.setImageResource(R.drawable.ic_room_set_btn_white);
        } else
        {
            if (selectedFilters.size() > 1)
            {
                anchorView.setImageResource(R.drawable.ic_room_set_btn_more_white);
            } else
            {
                if (selectedFilters.contains("FILTER_GIFT_EFFECT"))
                {
                    anchorView.setImageResource(R.drawable.ic_room_set_btn_effect_white);
                } else if (selectedFilters.contains("FILTER_GIFT_MESSAGE"))
                {
                    anchorView.setImageResource(R.drawable.ic_room_set_btn_gift_white);
                } else if (selectedFilters.contains("FILTER_SYS_MESSAGE"))
                {
                    anchorView.setImageResource(R.drawable.ic_room_set_btn_system_white);
                } else if (selectedFilters.contains("FILTER_CHAT_MESSAGE"))
                {
                    anchorView.setImageResource(R.drawable.ic_room_set_btn_chat_white);
                }
            }
        }
    }

    public interface OnFilterChangeListener
    {
        void onFilterChanged(String filter, boolean selected);

        void onGiftEffectChanged(boolean selected);
    }

    public void setFilterChangeListener(OnFilterChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * Clears memory and storage together, but repaints no icon and notifies no listener.
     */
    public static void clearFilters()
    {
        selectedFilters.clear();
        KvPreferences.getDefault().remove2("DISK_CACHE_KEY_FILTER_SETTING").commit2();
    }

    /**
     * These queries read the in-memory set, which already reflects every toggle and the value
     * loaded at class init.
     */
    public static boolean isGiftEffectFiltered()
    {
        return selectedFilters.contains("FILTER_GIFT_EFFECT");
    }

    public static boolean isGiftMessageFiltered()
    {
        return selectedFilters.contains("FILTER_GIFT_MESSAGE");
    }

    public static boolean isSysMessageFiltered()
    {
        return selectedFilters.contains("FILTER_SYS_MESSAGE");
    }

    public static boolean isChatMessageFiltered()
    {
        return selectedFilters.contains("FILTER_CHAT_MESSAGE");
    }
}
