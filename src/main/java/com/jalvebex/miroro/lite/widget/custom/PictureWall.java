/*
 * Shows a list of data items as child views supplied by a Provider. setData picks a LayoutMode
 * from the item count and removes the old children, which onChildViewRemoved moves into a recycle
 * list. It then reuses or creates one view per item, records the item in viewDataMap and adds the
 * view, and adding triggers onChildViewAdded to bind it through the provider. onMeasure and
 * onLayout size the children as equal square cells, show one child at its own size, or collapse to
 * zero height. The provider must be set before setData.
 */
package com.jalvebex.miroro.lite.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @param <T> type of data
 */
public class PictureWall<T> extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
    public enum LayoutMode {
        /**
         * a empty view which height always == 0
         */
        EMPTY,

        /**
         * a single view
         */
        SINGLE,

        /**
         * normal flow
         */
        FLOW,

        /**
         * square
         */
        SQUARE
    }


    /**
     * These initial values are replaced in readAttributes, whose defaults are 3 columns, a 0.65
     * ratio and 5 px of spacing when the attributes are absent.
     */
    private int columnCount = 0;
    private float aspectRatio = 0f;
    private int spacing  = 0;
    private LayoutMode layoutMode = LayoutMode.FLOW;
    private List<T> data = new ArrayList<>();

    /**
     * width taken from the first exact width measure spec
     */
    private int fixedWidth;

    private Provider<T> provider;
    /**
     * Created in readAttributes, so it is non-null after either constructor; removed children are
     * appended here and popped for reuse by setData.
     */
    private LinkedList<View> recycledViews = null;
    /**
     * Holds the item for each child between setData and the add callback; entries are dropped when
     * a child is removed.
     */
    private Map<View, T> viewDataMap = new HashMap<>();

    public interface Provider<T> {
        /**
         * used to create view
         * @param wrapper parent view
         * @return a new view
         */
        View createView(PictureWall wrapper);

        /**
         * used to bind view and data
         * @param wrapper parent view
         * @param layoutMode {@link LayoutMode}
         * @param view view get by {@link #createView(PictureWall)}
         * @param item data
         */
        void bindView(PictureWall wrapper, LayoutMode layoutMode, View view, T item);
    }

    public PictureWall(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs, 0);
    }

    public PictureWall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs, defStyleAttr);
    }

    /**
     * Besides reading attributes, this registers the view as its own hierarchy listener, which is
     * what drives binding on add and recycling on remove.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PictureWall, defStyle, 0);

        // styleable indices: 2 column count, 1 aspect ratio, 0 spacing
        columnCount = a.getInteger(2, 3);
        aspectRatio = a.getFloat(1, 0.65f);
        spacing = a.getDimensionPixelSize(0, 5);

        a.recycle();

        recycledViews = new LinkedList<>();
        setOnHierarchyChangeListener(this);

        // Only in the layout editor: adds two inflated sample cells so a preview has content
        // without a provider or data.
        if (isInEditMode()) {
            // just for preview in ide
            layoutMode = LayoutMode.FLOW;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < 2; i++) {
                View view = inflater.inflate(R.layout.home_item_content_picture, this, false);
                GlideImageView ivMulti = (GlideImageView) view.findViewById(R.id.iv_picture);
                GlideImageView ivSingle = (GlideImageView) view.findViewById(R.id.iv_picture_single);
                ivSingle.setVisibility(View.GONE);
                ivMulti.setImageResource(R.drawable.home_item_placeholder_bg2);
                addView(view);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int w = MeasureSpec.getSize(widthMeasureSpec);

        // Only the first EXACTLY width is kept; later specs never change it, and every cell size
        // below is derived from this stored width rather than the current spec.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && fixedWidth == 0) {
            fixedWidth = w;
        }

        if (count == 0 || layoutMode == LayoutMode.EMPTY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        } else if (layoutMode == LayoutMode.SINGLE) {
            View child = getChildAt(0);
            // Measured with no constraints so the child reports its natural size; when both
            // dimensions are positive the wall adopts that exact size, otherwise the incoming
            // specs pass through unchanged.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w2 = child.getMeasuredWidth();
            int h2 = child.getMeasuredHeight();

            if (w2 > 0 && h2 > 0) {
                // just use it's measured width and height
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w2, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h2, MeasureSpec.EXACTLY);
            }

        } else if (layoutMode == LayoutMode.FLOW || layoutMode == LayoutMode.SQUARE) {
            int row;

            if (layoutMode == LayoutMode.SQUARE) {
                // SQUARE rows are the square root of the count, e.g. 9 items give 3 rows; FLOW
                // rounds count/columnCount up, e.g. 7 items in 3 columns give 3 rows.
                row = (int) Math.sqrt(count);
            } else {
                row = count % columnCount == 0 ? count / columnCount : count / columnCount + 1;
            }

            // The cell side is (fixedWidth - (columnCount-1)*spacing)/columnCount with integer
            // division. For example, width 320, 3 columns and spacing 5 give (320-10)/3 = 103, and
            // 3 rows give a height of 3*103 + 2*5 = 319. SQUARE mode also divides by columnCount.
            int h = row * ((fixedWidth - (columnCount - 1) * spacing) / columnCount);
            h += (row - 1) * spacing;

            int mw = MeasureSpec.makeMeasureSpec((fixedWidth - (columnCount - 1) * spacing) / columnCount, MeasureSpec.EXACTLY);
            int mh = MeasureSpec.makeMeasureSpec((fixedWidth - (columnCount - 1) * spacing) / columnCount, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE){
                    child.measure(mw, mh);
                }
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        }

        // The default measurement takes its size from the specs, which may have been replaced
        // above, so EMPTY ends with height 0 and SINGLE ends with the child's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = this.getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        if (count == 0 || layoutMode == LayoutMode.EMPTY) {
            return;
        }

        if (layoutMode == LayoutMode.SINGLE) {
            View child = this.getChildAt(0);
            // The single child sits at the top-left padding corner at the size measured in
            // onMeasure.
            child.layout(paddingLeft, paddingTop, paddingLeft + child.getMeasuredWidth(), paddingTop + child.getMeasuredHeight());

        } else if (layoutMode == LayoutMode.FLOW || layoutMode == LayoutMode.SQUARE) {
            // children per row
            int row = columnCount;

            if (layoutMode == LayoutMode.SQUARE) {
                row = (int) Math.sqrt(count);
            }

            // x advances by the cell width plus spacing. The wrap test uses the index i, so GONE
            // children take no space but still count toward filling a row.
            for (int i = 0, x = paddingLeft; i < count; i++) {
                View child = this.getChildAt(i);
                if (child.getVisibility() != GONE){
                    child.layout(x, paddingTop, x + child.getMeasuredWidth(), paddingTop + child.getMeasuredHeight());
                    x += child.getMeasuredWidth() + spacing;
                }

                // Wraps after the last child of each group of the per-row count, moving down one
                // cell height plus spacing.
                if (i % row + 1 == row) {
                    // paddingTop is reused as the running top of the current row.
                    paddingTop += child.getMeasuredHeight() + spacing;
                    x = paddingLeft;
                }
            }
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Binding happens when the child is added, using the item setData stored just before
        // addView; without a provider, nothing is bound.
        if (provider != null) {
            T item = viewDataMap.get(child);
            provider.bindView(this, layoutMode, child, item);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        AppLogger.logValue("PictureWall", "onChildViewRemoved");
        // Every removed child is queued for reuse, including those removed by removeAllViews in
        // setData, so the next setData takes them before calling createView.
        recycledViews.add(child);
        viewDataMap.remove(child);
    }

    public void setData(List<T> data) {
        if (this.provider == null) {
            // Precondition: the add callback binds through the provider, so it must exist before
            // any child is added here.
            throw new IllegalStateException("provider is null, please set provider first");
        }

        removeAllViews();
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }

        // A null list is treated as empty and leads to EMPTY mode.
        int size = data != null ? data.size() : 0;

        if (size == 0) {
            layoutMode = LayoutMode.EMPTY;
        } else if (size == 1) {
            layoutMode = LayoutMode.SINGLE;
        } else if (Math.sqrt(size) % 1 == 0) {
            layoutMode = LayoutMode.SQUARE;
        } else {
            layoutMode = LayoutMode.FLOW;
        }

        for (int i = 0; i < size; i++) {
            View view = null;

            if (!recycledViews.isEmpty()) {
                // Views are appended to the tail on removal and popped from the head, so the
                // oldest recycled view is reused first.
                view = recycledViews.pop();
            }

            if (view == null) {
                view = provider.createView(this);
            }

            T t = data.get(i);
            // The item must be in the map before addView, because addView calls onChildViewAdded,
            // which looks the item up to bind it.
            viewDataMap.put(view, t);
            addView(view);
        }
    }

    /**
     * Has to be called before setData; replacing it does not rebind children already added.
     */
    public void setPictureWallProvider(Provider<T> provider) {
        this.provider = provider;
    }
}
