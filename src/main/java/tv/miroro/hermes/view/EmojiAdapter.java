/*
 * Binds emoji items to grid cells, sizing each icon and spacing the columns so the icons spread
 * over the screen width. The column padding is computed from the screen size in the constructor.
 * It is kept in static fields shared by all instances, so the most recently built adapter sets it
 * for every adapter.
 */
package tv.miroro.hermes.view;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiItem;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.ViewUtils;

class EmojiAdapter extends ArrayAdapter<EmojiItem> {

    private static final int paddingPx = (int) DisplayUtils.applyDimension(TypedValue
            .COMPLEX_UNIT_DIP, 10, AppUtils.getMetrics());
    private static final int iconSizeSmall = (int) DisplayUtils.applyDimension
            (TypedValue.COMPLEX_UNIT_DIP, 32, AppUtils.getMetrics());
    private static int smallColumnPadding = 20;
    private static final int iconSizeLarge = (int) DisplayUtils.applyDimension
            (TypedValue.COMPLEX_UNIT_DIP, 47, AppUtils.getMetrics());
    private static int largeColumnPadding = 20;

    private boolean largeMode;

    EmojiAdapter(Context context, List<EmojiItem> objects, boolean largeMode) {
        super(context, R.layout.hermes_emoji_icon, objects);
        this.largeMode = largeMode;
        Point point = DisplayUtils.getScreenSize(context);
        // Splits the leftover width per column between both sides. On a 1080 px screen at density
        // 3, (1080 - 60 - 6*96)/6/2 = 37 px for small cells and (1080 - 60 - 5*141)/5/2 = 31 px
        // for large ones.
        smallColumnPadding = (point.x - paddingPx * 2 - iconSizeSmall * 6) / 6 / 2;
        largeColumnPadding = (point.x - paddingPx * 2 - iconSizeLarge * 5) / 5 / 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.hermes_emoji_icon, parent, false);
        }

        int columnPadding = largeMode ? largeColumnPadding : smallColumnPadding;
        // Vertical padding is the column padding capped at 10 dp; for example, 30 px when the
        // column padding is 37 px at density 3.
        int verticalPadding = columnPadding > paddingPx ? paddingPx : columnPadding;
        convertView.setPadding(columnPadding, verticalPadding, columnPadding, verticalPadding);

        ImageView imageView = (ImageView) ViewUtils.findView(convertView, android.R.id.icon);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (largeMode) {
            layoutParams.width = iconSizeLarge;
            layoutParams.height = iconSizeLarge;
        } else {
            layoutParams.width = iconSizeSmall;
            layoutParams.height = iconSizeSmall;
        }
        TextView textView = (TextView) ViewUtils.findView(convertView, R.id.tv_content);
        // Only large cells show the description text under the icon.
        textView.setVisibility(largeMode ? View.VISIBLE : View.GONE);

        EmojiItem item = getItem(position);
        // Cells whose item has no positive icon id, such as space fillers, have their background
        // removed.
        if (item != null && item.iconResId > 0) {
            imageView.setImageResource(item.iconResId);
            textView.setText(item.description);
            convertView.setBackgroundResource(R.drawable.hermes_emoji_icon_background);
        } else {
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
