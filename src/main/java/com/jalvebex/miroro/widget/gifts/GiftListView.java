/*
 * Lays out a grid of gifts in spanCount columns, tracks the selected gift, and reports selections
 * and taps to an OnGiftSelectListener along with this view's index. Selection is held twice: in
 * the selected* fields and in each gift's mSelectFlag. selectItem updates both and refreshes the
 * two changed cells through a payload rebind, while setGifts restores or picks a selection
 * whenever the data is replaced. A long press selects a gift and opens a detail tip above it.
 * Until the finger lifts, handleTouch moves the selection and the tip as the finger slides across
 * cells. Only gift types 1 and 2 can be selected; every other type goes to onGiftClicked.
 */
package com.jalvebex.miroro.widget.gifts;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvebex.miroro.constants.GeneralGift;
import com.jalvebex.miroro.lite.R;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.adapterview.OnItemLongClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ImageSize;

public class GiftListView extends RecyclerView {
    /**
     * These hold the icon view, gift and adapter position of the current selection;
     * selectedPosition is -1 when nothing is selected.
     */
    public View selectedView;
    public GeneralGift selectedGift = null;
    public int selectedPosition = -1;
    //第几个
    private int index;
    private OnGiftSelectListener listener;
    //房间号
    private String roomId;
    private int spanCount = 5;
    private boolean pendingFlag = false;
    private Context context;

    public GiftListView(Context context, int index, OnGiftSelectListener listener, String roomId, int spanCount) {
        this(context, null, index, listener, roomId, spanCount);
    }

    public GiftListView(Context context, AttributeSet attrs, int index, OnGiftSelectListener listener, String roomId, int spanCount) {
        this(context, attrs, 0, index, listener, roomId, spanCount);
    }

    public GiftListView(Context context, AttributeSet attrs, int defStyleAttr, int index, OnGiftSelectListener listener, String roomId, int spanCount) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.index = index;
        this.listener = listener;
        this.roomId = roomId;
        this.spanCount = spanCount;
        setup(context);
    }

    public List<GeneralGift> gifts;
    private CommonRecyclerAdapter<GeneralGift> adapter;
    private GridLayoutManager layoutManager;
    private void setup(Context context) {
        gifts = new ArrayList<>();
        layoutManager = new GridLayoutManager(context, spanCount);
        // Cells in the last row get this much bottom space, so the final row is not flush with the
        // bottom edge.
        final int offset = DisplayUtils.dpToPx(context, 28);
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                if (gifts != null) {
                    int position = layoutManager.getPosition(view);
                    // The row count is rounded up. For example, 12 gifts in 5 columns give
                    // ceil(2.4) = 3 rows, so positions 10 and 11 (10 / 5 = 2 = 3 - 1) get the 28dp
                    // offset and all other cells get 0.
                    int count = (int) Math.ceil(gifts.size() * 1.0f / spanCount);
                    if (position / spanCount == count - 1) {
                        //最后一行底部留空
                        outRect.bottom = offset;
                    } else {
                        outRect.bottom = 0;
                    }
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        adapter = new CommonRecyclerAdapter<GeneralGift>(gifts, R.layout.room_gift_item, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectItem(view, position);
            }
        }, new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, final int position) {
                // showTip also sets touchPosition, which turns on move tracking in handleTouch.
                // The parent is asked not to intercept, so it cannot take over the drag. Returning
                // false leaves the long click unconsumed.
                selectItem(v, position);
                showTip(v, position);
                getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        }) {

            @Override
            public void bindData(CommonViewHolder vh, GeneralGift item) {
                bindGift(vh, item);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                bindViewHolder((CommonViewHolder) holder, position);
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder vh, int position, @NonNull List payloads) {
                bindViewHolder((CommonViewHolder) vh, position, payloads);
            }

            // Fills one cell: the icon, the corner label, the name and the display text. The
            // corner label is made INVISIBLE rather than GONE when absent, so it still takes up
            // its space. The display text is coloured second_black for selectable types and ff7d01
            // for the rest. The root's selected state mirrors mSelectFlag.
            public void bindGift(CommonViewHolder vh, final GeneralGift gift) {
                if (gift != null) {
                    FrescoThumbnailView ivIcon = (FrescoThumbnailView) vh.getView(tv.miroro.hades.R.id.iv_gift_icon);
                    ivIcon.setAnim(true);
                    ivIcon.loadImage(gift.mIcon, R.drawable.default_gift, ImageSize.Preset.DEFAULT, ImageSize.Preset.DEFAULT);
                    if (AppUtils.isEmpty(gift.mCornerImage)) {
                        vh.getView(R.id.iv_gift_label).setVisibility(INVISIBLE);
                    } else {
                        vh.setVisible(true, R.id.iv_gift_label);
                        vh.setImage(R.id.iv_gift_label, gift.mCornerImage, R.drawable.default_gift, ImageSize.Preset.DEFAULT, ImageSize.Preset.DEFAULT);
                    }
                    vh.setText(R.id.tv_gift_name, gift.mName);
                    vh.setText(R.id.tv_gift_count, gift.mDisplayDesc);
                    if (isSelectableType(gift.mType)) {
                        vh.setTextColor(R.id.tv_gift_count, ContextCompat.getColor(getContext(), R.color.second_black));
                    } else {
                        vh.setTextColor(R.id.tv_gift_count, ContextCompat.getColor(getContext(), R.color.ff7d01));
                    }
                    if (gift.mSelectFlag) {
                        vh.getView(R.id.rl_gift_item_root).setSelected(true);
                    } else {
                        vh.getView(R.id.rl_gift_item_root).setSelected(false);
                    }
                }
            }

            @Override
            public void bindViewHolder(@NonNull CommonViewHolder viewHolder, int position, @NonNull List payloads) {
                // A non-empty payload comes from selectItem's notifyItemChanged(pos, 1). It only
                // toggles the selected state and leaves images and text untouched. For the flagged
                // cell this path also records the icon view and reports onGiftSelected again,
                // passing the selectedGift field rather than the bound gift.
                if (AppUtils.isEmpty(payloads)) {
                    bindViewHolder(viewHolder, position);
                } else {
                    if (gifts == null || position >= gifts.size()) {
                        return;
                    }
                    GeneralGift gift = gifts.get(position);
                    if (gift.mSelectFlag) {
                        viewHolder.getView(R.id.rl_gift_item_root).setSelected(true);
                        selectedView = viewHolder.getView(tv.miroro.hades.R.id.iv_gift_icon);
                        selectedPosition = position;
                        if (listener != null) {
                            listener.onGiftSelected(selectedView, selectedGift, position, index);
                        }
                    } else {
                        viewHolder.getView(R.id.rl_gift_item_root).setSelected(false);
                    }
                }
            }

            @Override
            public void bindViewHolder(CommonViewHolder vh, int position) {
                // After the base binding, a cell whose gift is flagged records its icon view and
                // position and reports onGiftSelected. This keeps selectedView pointing at a live
                // cell after a reload or a rebind, but it means the listener can receive repeated
                // calls for the same gift.
                super.bindViewHolder(vh, position);
                if (gifts == null || position >= gifts.size()) {
                    return;
                }
                GeneralGift gift = gifts.get(position);
                if (gift.mSelectFlag) {
                    selectedView = vh.getView(tv.miroro.hades.R.id.iv_gift_icon);
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onGiftSelected(selectedView, selectedGift, position, index);
                    }
                }
            }
        };
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    //长按后手指滑动时切换选中的礼物
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When handleTouch consumes an event, the RecyclerView never sees it, so the grid does not
        // scroll while the finger slides across gifts after a long press.
        return handleTouch(e) || super.dispatchTouchEvent(e);
    }

    private int touchPosition = -1;

    public boolean handleTouch(MotionEvent e) {
        // Lifting or cancelling ends drag mode and closes the tip. It returns false so the
        // RecyclerView still handles the event normally.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            touchPosition = -1;
            dismissTip();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            //还没有按下
            if (touchPosition == -1) {
                return false;
            }
            // The finger is mapped to the cell under it. Over a gap, or outside every cell, the
            // move returns false and the selection is left unchanged.
            View view = findChildViewUnder((int) e.getX(), (int) e.getY());
            int position = -1;
            if (view != null) {
                position = getChildAdapterPosition(view);
            }
            if (position == -1) {
                return false;
            }
            // Staying on the same cell consumes the move, which blocks scrolling, without
            // selecting the cell again.
            if (position == touchPosition) {
                return true;
            }
            if (gifts == null || position < 0 || position > gifts.size()) {
                return false;
            }
            // Moving onto a new cell selects it and moves the tip there.
            if (view != null) {
                touchPosition = position;
                selectItem(view, position);
                showTip(view, position);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    private void selectItem(View v, int position) {
        // A gift of another type is only reported through onGiftClicked; the selection fields and
        // flags are left as they were.
        if (!isSelectableType(gifts.get(position).mType)) {
            if (listener != null) {
                listener.onGiftClicked(gifts.get(position));
            }
            return;
        }
        selectedView = v.findViewById(tv.miroro.hades.R.id.iv_gift_icon);
        selectedGift = gifts.get(position);
        selectedPosition = position;
        if (listener != null) {
            listener.onGiftSelected(selectedView, selectedGift, position, index);
        }
        if (gifts != null && adapter != null) {
            // Clears mSelectFlag on every other gift and sets it on the chosen one, remembering
            // the highest index that was cleared. If no other gift was flagged, lastSelectPos
            // stays 0 and cell 0 is simply refreshed. Payload 1 sends both cells down the partial
            // bind path, which reports onGiftSelected for the chosen cell a second time.
            int lastSelectPos = 0;
            for (int i = 0; i < gifts.size(); i++) {
                if (i != position) {
                    if (gifts.get(i).mSelectFlag) {
                        gifts.get(i).mSelectFlag = false;
                        lastSelectPos = i;
                    }
                } else {
                    gifts.get(i).mSelectFlag = true;
                }
            }
            adapter.notifyItemChanged(lastSelectPos, 1);
            adapter.notifyItemChanged(position, 1);
        }
        if (selectedGift != null) {
            // Each selection of a selectable gift records a stats event with the gift id and the
            // room id.
            com.jalvebex.miroro.stats.event.EventReporter.report("type", "4", "_clickPos", "28", "giftId", selectedGift.mId, "roomId", roomId);
        }
    }


    public void setGifts(List<GeneralGift> gifts, boolean currentPosition) {
        // Clears and refills the existing list instead of assigning a new one, because the
        // adapter's bind overrides read this field. The group name is taken from the first gift.
        this.gifts.clear();
        if (gifts != null) {
            this.gifts.addAll(gifts);
            if (gifts.size() > 0 && gifts.get(0) != null) {
                groupName = gifts.get(0).mGroupName;
            }
        }
        boolean findSelectedPosition = false;
        // A previous selection carries over when the new list holds a gift with the same mId and
        // mType. That gift is flagged and becomes selectedGift at its new position.
        if (selectedGift != null) {
            for (int i = 0; i < this.gifts.size(); i++) {
                if (this.gifts.get(i) == null) {
                    continue;
                }
                //基于id和type才可以唯一确定一个礼物
                if (this.gifts.get(i).mId == selectedGift.mId && this.gifts.get(i).mType == selectedGift.mType) {
                    this.gifts.get(i).mSelectFlag = true;
                    findSelectedPosition = true;
                    selectedGift = gifts.get(i);
                    selectedPosition = i;
                    break;
                }
            }
        }
        // Otherwise the selection is reset and the first gift of type 1 or 2 is flagged and
        // selected. For example, types [3, 1, 2] select position 1. If no gift is selectable,
        // everything stays unselected at -1. selectedView is filled in by the full bind after
        // notifyDataSetChanged.
        if (!findSelectedPosition) {
            selectedView = null;
            selectedGift = null;
            selectedPosition = -1;
            for (int i = 0; i < this.gifts.size(); i++) {
                if (isSelectableType(this.gifts.get(i).mType)) {
                    this.gifts.get(i).mSelectFlag = true;
                    selectedGift = this.gifts.get(i);
                    selectedPosition = i;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setGifts(List<GeneralGift> gifts) {
        setGifts(gifts, false);
    }

    public int getIndex() {
        return index;
    }

    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    private PopupWindow tipPopup;
    private View contentView;
    private FrescoThumbnailView tipIcon;
    private TextView tipExpireView;
    private TextView tipNameView;
    private TextView tipCountView;
    private FlowLayout tipTagsLayout;
    private TextView tipDescView;

    /**
     * Builds the tip popup once and keeps it until dismissTip drops it. The tip is 250dp wide and
     * wraps its height. It is neither focusable nor outside-touchable, so it does not take focus
     * or outside touches away from the grid.
     */
    private void ensureTipView() {
        if (tipPopup != null) {
            return;
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.room_gift_pop_view, null);
        tipIcon = (FrescoThumbnailView) contentView.findViewById(tv.miroro.hades.R.id.iv_gift_icon);
        tipIcon.setAnim(true);
        tipExpireView = (TextView) contentView.findViewById(R.id.tv_expired_time);
        tipNameView = (TextView) contentView.findViewById(R.id.tv_gift_name);
        tipCountView = (TextView) contentView.findViewById(R.id.tv_gift_count);
        tipTagsLayout = (FlowLayout) contentView.findViewById(R.id.ll_gift_tags);
        tipDescView = (TextView) contentView.findViewById(tv.miroro.hades.R.id.tv_gift_desc);
        tipPopup = new PopupWindow(contentView, DisplayUtils.dpToPx(context, 250), (int) ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_room_gift_pop));
        tipPopup.setFocusable(false);
        tipPopup.setOutsideTouchable(false);
        tipPopup.update();
    }

    /**
     * Calls with a null view or an out-of-range position are ignored. Setting touchPosition here
     * is what turns on drag tracking in handleTouch. The tag layout is emptied and refilled on
     * every call, so no tags from the previous gift remain.
     */
    private void showTip(View v, int position) {
        if (v == null || position < 0 || gifts == null || position >= gifts.size()) {
            return;
        }
        GeneralGift gift = gifts.get(position);
        if (tipPopup == null) {
            ensureTipView();
        }
        touchPosition = position;
        tipIcon.loadImage(gift.mIcon, R.drawable.default_gift, ImageSize.Preset.DEFAULT, ImageSize.Preset.DEFAULT);
        if (AppUtils.isEmpty(gift.mExpiredTimeDesc)) {
            tipExpireView.setVisibility(GONE);
        } else {
            tipExpireView.setText(gift.mExpiredTimeDesc);
            tipExpireView.setVisibility(VISIBLE);
        }
        tipNameView.setText(gift.mName);
        if (TextUtils.isEmpty(gift.mWorthDesc)) {
            tipCountView.setVisibility(GONE);
        } else {
            tipCountView.setText(gift.mWorthDesc);
            tipCountView.setVisibility(VISIBLE);
        }

        if (AppUtils.isEmpty(gift.mTagLists)) {
            tipTagsLayout.removeAllViews();
            tipTagsLayout.setVisibility(GONE);
        } else {
            tipTagsLayout.removeAllViews();
            for (int i = 0; i < gift.mTagLists.size(); i++) {
                View tagView = LayoutInflater.from(context).inflate(R.layout.room_gift_pop_tag_item, tipTagsLayout, false);
                TextView tvTag = (TextView) tagView.findViewById(R.id.tv_tag);
                tvTag.setText(gift.mTagLists.get(i));
                tipTagsLayout.addView(tagView);
            }
            tipTagsLayout.setVisibility(VISIBLE);
        }
        tipDescView.setText(gift.mDesc);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Point displays = DisplayUtils.getScreenSize(context);

        // Measuring with no constraints gives the tip's natural size, which the placement below
        // needs before the popup is shown.
        contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        //手动在中间，可能越界，手动处理下
        int pointX = x + v.getWidth() / 2 - contentView.getMeasuredWidth() / 2;
        // The tip is kept at least 5dp inside the screen edges. Example at 3x density (5dp = 15px)
        // on a 1080px screen: a 100px cell at x 950 with a 700px tip gives 950 + 50 - 350 = 650.
        // Since 700 + 650 + 15 = 1365 exceeds 1080, pointX becomes 1080 - 700 - 15 = 365.
        if (contentView.getMeasuredWidth() + pointX + DisplayUtils.dpToPx(context, 5) > displays.x) {
            pointX = displays.x - contentView.getMeasuredWidth() - DisplayUtils.dpToPx(context, 5);
        } else if (pointX < 0) {
            pointX = DisplayUtils.dpToPx(context, 5);
        }
        // The tip sits above the cell, with a 15dp gap below its bottom edge.
        int pointY = y - contentView.getMeasuredHeight() - DisplayUtils.dpToPx(context, 15);
        if (!tipPopup.isShowing()) {
            tipPopup.showAtLocation(v, Gravity.NO_GRAVITY, pointX, pointY);
        } else {
            // A tip that is already showing is only moved; passing -1 for width and height keeps
            // its current size.
            tipPopup.update(pointX, pointY, -1, -1);
        }
    }

    private void dismissTip() {
        if (tipPopup != null) {
            tipPopup.dismiss();
            // Dropping the reference makes the next showTip rebuild the popup through
            // ensureTipView.
            tipPopup = null;
        }
    }

    public boolean scrollToSelected() {
        // Scrolls only when the selected position lies outside the first-to-last visible range,
        // and returns whether it scrolled. It returns false when nothing is selected or the
        // selection is already visible.
        if (selectedPosition != -1 && layoutManager != null && (selectedPosition < layoutManager.findFirstVisibleItemPosition() || selectedPosition > layoutManager.findLastVisibleItemPosition())) {
            scrollToPosition(selectedPosition);
            return true;
        }
        return false;
    }

    public interface OnGiftSelectListener {
        /**
         * giftObj is the GeneralGift itself, and index is the value given to this view's
         * constructor.
         */
        void onGiftSelected(View view, Object giftObj, int giftPosition, int index);

        void onGiftClicked(Object giftObj);
    }

    public boolean isSelectableType(int type) {
        // Types 1 and 2 take part in selection and get the second_black count colour. Every other
        // type is only reported through onGiftClicked.
        return type == 2 || type == 1;
    }


}
