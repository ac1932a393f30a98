/*
 * A three-row popup menu that lists either recharge amounts or payment methods, depending on which
 * constructor is used. The first list entry is not shown, because the caller displays it as the
 * current choice; entries 1 and 2 fill the first two rows, and in amount mode the third row shows
 * a fixed other-amount label. A click reports its row as position 1, 2 or 3, which equals the list
 * index. The caller then moves that entry to the front and refreshes the rows through setAmounts
 * or setMethods.
 */
package tv.miroro.gaea.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.gaea.model.PayMethod;
import tv.miroro.gaea.model.RechargeItem;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.StringUtils;

public class RechargePopup extends PopupWindow implements View.OnClickListener
{
    private TextView firstItem;
    private TextView secondItem;
    private TextView thirdItem;

    private Context context;
    private RechargePopup.PopupItemListener listener;
    private List<RechargeItem> amounts = new ArrayList();
    private List<PayMethod> methods = new ArrayList();

    /**
     * Amount mode: the list is copied into the popup's own list, and the rows are filled right
     * away.
     */
    public RechargePopup(Context context, List<RechargeItem> rechargeAmounts, RechargePopup.PopupItemListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        amounts.clear();
        amounts.addAll(rechargeAmounts);
        initView();
        fillAmounts();
    }

    /**
     * Method mode: the rows are filled from the method names, and the third row is hidden.
     */
    public RechargePopup(Context context, List<PayMethod> payMethods, RechargePopup.PopupItemListener listener, int num) {
        super(context);
        this.context = context;
        this.listener = listener;
        methods.clear();
        methods.addAll(payMethods);
        initView();
        fillMethods();
    }

    /**
     * Width is 172dp and height -2 is WRAP_CONTENT; being focusable and outside-touchable with a
     * background lets a tap outside close the popup.
     */
    public void initView()
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.gaea_item_rechargepop, null);
        setContentView(contentView);
        firstItem = ((TextView)contentView.findViewById(R.id.tv_1));
        secondItem = ((TextView)contentView.findViewById(R.id.tv_2));
        thirdItem = ((TextView)contentView.findViewById(R.id.tv_3));
        firstItem.setOnClickListener(this);
        secondItem.setOnClickListener(this);
        thirdItem.setOnClickListener(this);
        setWidth(DisplayUtils.dp2px(context, 172.0F));
        setHeight(-2);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gaea_bg_recharge_pop));
    }

    public void fillAmounts()
    {
        if ((AppUtils.isEmptyList(amounts)) || (amounts.size() <= 0)) {
            return;
        }
        // Index 0 is skipped, and index 3 gets the fixed label whatever its amount, matching the
        // caller's custom entry; entries past index 3 are ignored.
        for (int i = 0; i < amounts.size(); i++)
        {
            RechargeItem pa = (RechargeItem)amounts.get(i);
            if (i == 3) {
                thirdItem.setText(R.string.gaea_other_money);
            }
            else if (i == 1)
            {
                String cout = context.getString(R.string.gaea_recharge_cout, new Object[] { StringUtils.format(pa.amount + ""), StringUtils.format(pa.price) });
                firstItem.setText(cout);
            }
            else if (i == 2)
            {
                String cout = context.getString(R.string.gaea_recharge_cout, new Object[] { StringUtils.format(pa.amount + ""), StringUtils.format(pa.price) });
                secondItem.setText(cout);
            }
        }
    }

    public void fillMethods()
    {
        if ((AppUtils.isEmptyList(methods)) || (methods.size() <= 0)) {
            return;
        }
        // Only two rows are used for methods, so with three methods each row shows one that is not
        // selected.
        thirdItem.setVisibility(View.GONE);
        for (int i = 0; i < methods.size(); i++)
        {
            PayMethod pm = (PayMethod)methods.get(i);
            if (i == 1)
            {
                String cout = pm.name;
                firstItem.setText(cout);
            }
            else if (i == 2)
            {
                String cout = pm.name;
                secondItem.setText(cout);
            }
        }
    }

    /**
     * Positions start at 1 because row n shows list entry n.
     */
    public void onClick(View view)
    {
        if (listener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_1) {
            listener.onItemClick(1);
        } else if (id == R.id.tv_2) {
            listener.onItemClick(2);
        } else if (id == R.id.tv_3) {
            listener.onItemClick(3);
        }
    }

    /**
     * Replaces the copied list and refills the rows, so a reordered caller list shows its new
     * entries 1 to 3.
     */
    public void setAmounts(List<RechargeItem> amounts)
    {
        this.amounts.clear();
        this.amounts.addAll(amounts);
        fillAmounts();
    }

    public void setMethods(List<PayMethod> payMethods)
    {
        this.methods.clear();
        this.methods.addAll(payMethods);
        fillMethods();
    }

    public abstract interface PopupItemListener
    {
        public abstract void onItemClick(int paramInt);
    }
}
