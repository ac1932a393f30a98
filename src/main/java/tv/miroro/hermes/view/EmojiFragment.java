/*
 * Shows one page of emoji cells in a grid, plus a magnified preview bubble for the cell under the
 * finger. newInstance stores the page's items and options in the arguments. onViewCreated reads
 * them back, builds the grid and wires the click, long-click and touch handlers. A long press on a
 * cell with a gif opens the bubble, and every long press posts FocusEvent(false). Later moves
 * slide the bubble between cells, and lifting or cancelling the touch closes it and posts
 * FocusEvent(true). The bubble is built lazily by initPopup and discarded on each dismissal.
 */
package tv.miroro.hermes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.hermes.EmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.event.FocusEvent;
import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.hermes.model.EmojiOptions;
import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;

public class EmojiFragment extends Fragment {

    /**
     * Set in onCreateView from the hosting activity; the popup code depends on it.
     */
    private Context context;
    private ArrayList<EmojiItem> emojis;
    private EmojiOptions options;
    private EmojiClickListener listener;

    private boolean largeMode;
    private PopupWindow popup;
    private int popupWidth;
    private int popupHeight;
    private int screenWidth;
    private ImageView emojiImage;
    private TextView descText;

    private Rect hitRect;
    /**
     * Adapter position of the cell the bubble shows, or -1 when no bubble is open; move events are
     * ignored while it is -1.
     */
    private int selectedPosition = -1;

    /**
     * The list is stored as a Serializable, so EmojiItem and its Variant must stay serializable
     * for the arguments to be saved.
     */
    public static EmojiFragment newInstance(ArrayList<EmojiItem> asList, EmojiOptions options) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putSerializable("bundle_key", asList);
        args.putParcelable("displayOptions", options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        return inflater.inflate(R.layout.hermes_emoji_icon_container, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GridView gridView = (GridView) view.findViewById(R.id.emoji_gridView);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments are read here, so they are read again each time the view is recreated.
            emojis = (ArrayList) bundle.getSerializable("bundle_key");
            options = bundle.getParcelable("displayOptions");
        }

        if (emojis != null && emojis.size() > 0) {
            EmojiItem item = emojis.get(0);
            // Uses the same rule as EmojViewPager: categories 1 and 2 mean 5-column large cells,
            // matching how the page was filled.
            largeMode = "1".equals(item.category) || "2".equals(item.category);
            if (largeMode) {
                gridView.setNumColumns(5);
            } else {
                gridView.setNumColumns(6);
            }
            EmojiAdapter emojiAdapter = new EmojiAdapter(getActivity(), emojis, largeMode);
            gridView.setAdapter(emojiAdapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmojiItem emojiItem = (EmojiItem) parent.getItemAtPosition(position);
                if (emojiItem != null) {
                    // Space fillers are swallowed; the backspace cell reaches the listener like
                    // any emoji.
                    if (!emojiItem.name.equals("space") && listener != null) {
                        listener.onClick(emojiItem);
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPopup(view, position);

                // Posting false makes the subscribed pagers call setNoFocus(true) while the bubble
                // may be up.
                EventBus.post(new FocusEvent(false));
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent
                        .ACTION_CANCEL) {
                    // Up and cancel end any preview, even when none was shown, and re-enable the
                    // pagers.
                    selectedPosition = -1;
                    dismissPopup();
                    EventBus.post(new FocusEvent(true));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves only matter after showPopup has recorded a position.
                    if (selectedPosition == -1) {
                        return false;
                    }
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int position = gridView.pointToPosition(x, y);
                    if (position == AdapterView.INVALID_POSITION) { // move到不存在的item
                        return false;
                    }

                    if (position == selectedPosition) {
                        return false;
                    }

                    // 滑动到另外一个item
                    if (position < 0 || position > emojis.size()) {
                        return false;
                    }

                    EmojiItem emojiItem = emojis.get(position);
                    // Cells with no gif, such as spaces and the backspace, leave the bubble on the
                    // previous cell.
                    if (emojiItem.gifResId == 0) {
                        return false;
                    }

                    // 在 GridView 中查找需要显示气泡的 view
                    View selectedView = null;
                    if (hitRect == null) {
                        hitRect = new Rect();
                    }
                    // pointToPosition gives an adapter position, but the bubble must be anchored
                    // to the on-screen child, so the visible children are searched by hit
                    // rectangle.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        View child = gridView.getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE) {
                            child.getHitRect(hitRect);
                            if (hitRect.contains(x, y)) {
                                selectedView = child;
                                break;
                            }
                        }
                    }
                    if (selectedView != null) {
                        selectedPosition = position;
                        showPopup(selectedView, position);
                    }
                }
                // Every branch returns false, so the grid still receives the events for its own
                // scrolling, clicks and long presses.
                return false;
            }
        });
    }

    public void setEmojiListener(EmojiClickListener listener) {
        this.listener = listener;
    }

    private void initPopup() {
        if (popup != null) {
            return;
        }

        // Bubble sizes in dp: 86 by 93 for large cells and 73 by 80 for small ones, each holding a
        // 60 or 47 dp image.
        int width = largeMode ? 86 : 73;
        int height = largeMode ? 93 : 80;
        this.popupWidth = (int) DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                context);
        this.popupHeight =(int) DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                context);

        // Screen width is captured once per bubble for the right-edge clamp in showPopup.
        this.screenWidth = DisplayUtils.getScreenSize(context).x;

        View layout = LayoutInflater.from(context).inflate(R.layout.hermes_emoji_icon_popwindow,
                null);
        this.emojiImage = (ImageView) layout.findViewById(R.id.iv_emoji);
        LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams)
                emojiImage.getLayoutParams();
        int iconDp = largeMode ? 60 : 47;
        imgLayoutParams.width = DisplayUtils.dpToPx(context, iconDp);
        imgLayoutParams.height = DisplayUtils.dpToPx(context, iconDp);

        this.descText = (TextView) layout.findViewById(R.id.tv_emoji_desc);

        this.popup = new PopupWindow(layout, popupWidth, popupHeight);
        this.popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable
                .hermes_emoji_icon_popwindow_bg));
        this.popup.setTouchable(true);
        this.popup.setOutsideTouchable(true);
    }

    private void showPopup(View iconView, int position) {
        // Rejects positions outside the item list; this requires emojis to have been loaded in
        // onViewCreated.
        if (iconView == null || position < 0 || position >= emojis.size()) {
            return;
        }

        EmojiItem item = emojis.get(position);
        if (item.gifResId == 0) {
            return;
        }
        initPopup();
        // Recording the position here is what enables move tracking after a long press.
        selectedPosition = position;

        int[] location = new int[2];
        iconView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // 调整X,使气泡中心对齐。
        if (popupWidth >= iconView.getWidth()) {
            // Centres the bubble on the icon: a 219 px bubble over a 96 px icon starts (219 -
            // 96)/2 = 61 px left of the icon.
            x -= (popupWidth - iconView.getWidth()) / 2;
        } else {
            x += (iconView.getWidth() - popupWidth) / 2;
        }
        // Keeps the bubble 8 dp inside the left and right screen edges when centring would push it
        // off.
        if (x <= 0) {
            x = (int) DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context);
        }
        if (x >= screenWidth - popupWidth) {
            x = screenWidth - popupWidth - (int) DisplayUtils.applyDimension(TypedValue
                    .COMPLEX_UNIT_DIP, 8, context);
        }

        // Puts the bubble's bottom edge at the icon's top.
        y -= popupHeight;
        // 调整位置向上偏移
        y = y - (int) DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context);

        if (emojiImage != null) {
            Drawable drawable;
            // The static icon is used only when options exist and disable gifs; with no options
            // the animated GifDrawable is loaded.
            if (options != null && !options.gifEnabled) {
                drawable = ContextCompat.getDrawable(context, item.iconResId);
            } else {
                drawable = pl.droidsonroids.gif.GifDrawable.createFromResource(context.getResources(), item.gifResId);
            }
            if (drawable != null) {
                emojiImage.setImageDrawable(drawable);
            }
        }

        if (descText != null) {
            if (!AppUtils.isEmpty(item.description)) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(item.description);
            } else {
                descText.setVisibility(View.GONE);
            }
        }

        // An open bubble is moved in place; -1 for width and height keeps its current size.
        if (!popup.isShowing()) {
            popup.showAtLocation(iconView, Gravity.NO_GRAVITY, x, y);
        } else {
            popup.update(x, y, -1, -1);
        }
    }

    /**
     * Dropping the popup and its views means the next showPopup builds a fresh bubble through
     * initPopup.
     */
    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
            emojiImage = null;
            descText = null;
        }
    }
}
