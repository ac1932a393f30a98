/*
 * Shows a checkout screen for buying a noble level: it reads the app account from PayConfigs and
 * the user and noble parameters from the launching intent, lists three payment rows and one or
 * more durations, and redraws the price whenever either choice changes. On pay, the points row
 * (type 500) asks for confirmation and submits the purchase straight to PayApi, while the other
 * rows first ask the server for a trade order and then hand it to a PayHandler built for that
 * type. Server results come back through ReportCallback and handler results through
 * PayResultCallback; these dismiss the progress dialog, show a toast, report the outcome and, on
 * success, finish with result code 666. The static isPaying flag blocks back presses and repeated
 * pay taps while a payment runs, and resetPayState releases the handler and clears that flag.
 */
package tv.miroro.gaea.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Main;
import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayConfigs;
import tv.miroro.gaea.PayHandler;
import tv.miroro.gaea.PayHandlerFactory;
import tv.miroro.gaea.constants.QPayStrategy;
import tv.miroro.gaea.constants.WeChatPayStrategy;
import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.gaea.model.NobleParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.SystemBarUtils;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.adapterview.abslistview.KasListView;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class NoblePayActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Code of the method being paid with. doPay sets it after resetPayState has set it to -1, and
     * startPay logs it when a second tap is blocked. Being static, it is shared by every instance
     * of this activity.
     */
    public static int currentPayType;

    /**
     * Marks a payment in progress. The onStart callbacks of both server requests set it, and doPay
     * sets it for types other than 3 and 11. Every result path and onDestroy clear it. Because it
     * is static, a value left true would carry over to the next instance of this screen.
     */
    public static boolean isPaying;

    /**
     * One row of the payment list. type is the code that startPay switches on and that
     * PayHandlerFactory receives; a badgeRes of 0 means no badge is drawn. Exactly one row has
     * checked set, and that row decides both the price display and the method used.
     */
    private static class PayType {
        int type;
        int iconRes;
        String title;
        int badgeRes;
        String description;
        boolean checked;
    }

    private Context context;
    /**
     * Filled by initData in the order type 3, 1, 500. The adapter reads this same list, so
     * changing checked flags here and then calling notifyDataSetChanged redraws the selection.
     */
    private List<PayType> payTypes = new ArrayList<>();

    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
    private com.tencent.mobileqq.openpay.api.IOpenApi qqApi;

    /**
     * Formats money with at least one integer digit and two decimals: 6 gives "6.00" and 0.5 gives
     * "0.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.00");
    /**
     * True when nobleParam holds exactly one item. It decides whether a plain label or the
     * scrollable group is shown, and whether getSelectedItem ignores selectedDurationIndex.
     */
    private boolean singleDuration = true;
    /**
     * Index into nobleParam.items, written only by DurationClickListener. It starts at 0 to match
     * the first duration view, which initViews creates already checked.
     */
    private int selectedDurationIndex = 0;
    private TextView moneyView, moneySignalView;
    private LinearLayout durationGroup;
    private View durationScroll;
    private AppPayParam account;
    private PayUserParam userParam;
    private NobleParam nobleParam;
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so each showing
     * after a dismissal builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in doPay for the current order. onActivityResult forwards to it, and resetPayState
     * releases it and sets it to null.
     */
    private PayHandler payHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initData();
        // initData finishes when a param is missing; the views would read the empty items
        if (isFinishing()) {
            return;
        }
        initViews();

        // The WeChat API object is registered with the app id before use; startPay later asks it
        // for the installed client's supported API level.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), WeChatPayStrategy.appId);
        //注册微信
        wxApi.registerApp(WeChatPayStrategy.appId);

        // Used only by the type 11 branch of startPay to check that the QQ client is installed and
        // supports pay.
        qqApi = com.tencent.mobileqq.openpay.api.OpenApiFactory.getInstance(this, QPayStrategy.appId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras. initData reads
        // the intent only in onCreate, so the screen itself is not rebuilt from them here.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Releases any handler and clears the static pay state before the activity goes away, so
        // the next instance does not start with isPaying still true.
        resetPayState();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Some payment SDKs report through an activity result; the handler of the current order
        // receives it. The handler is null before any order exists and after a reset.
        if (payHandler != null) {
            payHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (isPaying) {
            // back is ignored while a payment is running
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon goes through onBackPressed so the same isPaying guard applies to it as to
        // the hardware back key.
        int v_id = v.getId();
        if (v_id == R.id.back_icon) {
            onBackPressed();
        } else if (v_id == R.id.tv_pay) {
            startPay();
        }
    }

    private void initData() {
        account = PayConfigs.getAppParam();
        Intent intent = getIntent();
        userParam = intent.getParcelableExtra("userParam");
        nobleParam = intent.getParcelableExtra("nobleParam");
        // If the account, either parcel, or the item list is missing or empty, the activity
        // finishes before any row is built; onCreate checks isFinishing and skips initViews in
        // that case.
        if (account == null || nobleParam == null || userParam == null || AppUtils.isEmpty(nobleParam.items)) {
            finish();
            return;
        }

        // With three items this is false, so initViews builds three duration views and
        // getSelectedItem reads selectedDurationIndex.
        singleDuration = (nobleParam.items.size() == 1);

        // Type 3 is the only row with a badge and the only one checked at start, so a pay tap with
        // no other choice goes down the WeChat branch.
        PayType pt = new PayType();
        pt.type = 3;
        pt.iconRes = R.drawable.gaea_pay_type_wechat;
        pt.title = context.getString(R.string.gaea_weixin);
        pt.badgeRes = R.drawable.gaea_name_drawable;
        pt.description = context.getString(R.string.gaea_weixin_desc);
        pt.checked = true;
        payTypes.add(pt);

        pt = new PayType();
        // This row has no description, so the adapter hides its second line.
        pt.type = 1;
        pt.iconRes = R.drawable.gaea_pay_type_ali;
        pt.title = context.getString(R.string.gaea_ali_pay);
        pt.checked = false;
        payTypes.add(pt);

        pt = new PayType();
        // Type 500 pays with points; its description shows nobleParam.pointRemain through a format
        // string, and refreshPrice shows a points amount instead of money when it is checked.
        pt.type = 500;
        pt.iconRes = R.drawable.gaea_pay_type_miroro;
        pt.title = context.getString(R.string.gaea_miroro_pay);
        pt.description = context.getString(R.string.gaea_miroro_point_remain, nobleParam.pointRemain);
        pt.checked = false;
        payTypes.add(pt);

    }

    /**
     * Relies on initData having succeeded: it reads nobleParam.items.get(0) without a check, and
     * the adapter binds the payTypes list built there.
     */
    private void initViews() {
        setContentView(R.layout.gaea_activity_noble_pay);
        SystemBarUtils.setup(this);

        findViewById(R.id.back_icon).setOnClickListener(this);
        NobleParam.ItemParam itemParam = nobleParam.items.get(0);
        // The first price shown comes from item 0 in money format, which matches the initial
        // state, where item 0 is selected and the checked row is not the points row.
        double price = AppUtils.parseDouble(itemParam.price);
        moneyView = (TextView) findViewById(R.id.tv_money);
        moneySignalView = (TextView) findViewById(R.id.tv_money_signal);
        moneyView.setText(priceFormat.format(price));
        TextView tvAccount = (TextView) findViewById(R.id.tv_account_name);
        TextView tvProductName = (TextView) findViewById(R.id.tv_product_name);
        TextView tvDuration = (TextView) findViewById(R.id.tv_product_duration);
        durationGroup = (LinearLayout) findViewById(R.id.ll_product_duration_group);
        durationScroll = findViewById(R.id.hsv_product_duration_group);
        TextView tvTargetRoomName = (TextView) findViewById(R.id.tv_target_room_name);
        View rlTargetRoom = findViewById(R.id.rl_target_room);
        View lineTargetRoomTop = findViewById(R.id.line_target_room_top);
        KasListView lvPayType = (KasListView) findViewById(R.id.pay_types);
        CommonAdapter<PayType> adapter = new CommonAdapter<PayType>(this, payTypes, R.layout.gaea_item_pay_type) {
            @Override
            public void convert(CommonAdapter.ViewHolder holder, PayType item) {
                // The row view stores its PayType under a tag id so the row click listener below
                // can read the item back from the clicked view.
                holder.itemView.setTag(R.id.gaea_pay_types_item_tag, item);
                holder.setImageResource(R.id.iv_pay_icon, item.iconRes);
                TextView tvTitle = (TextView) holder.getView(R.id.tv_top);
                tvTitle.setText(item.title);
                // setCompoundDrawables draws with the drawable's own bounds rather than its
                // intrinsic size, so the badge is given explicit bounds of 32dp by 14dp first.
                if (item.badgeRes > 0) {
                    Drawable drawable = ContextCompat.getDrawable(context, item.badgeRes);
                    int size = DisplayUtils.dp2px(context, 32f);
                    int scaleH = DisplayUtils.dp2px(context, 14f);
                    drawable.setBounds(0, 0, size, scaleH);
                    tvTitle.setCompoundDrawablePadding(DisplayUtils.dp2px(context, 2f));
                    tvTitle.setCompoundDrawables(null, null, drawable, null);
                }
                TextView tvDesc = (TextView) holder.getView(R.id.tv_bottom);
                if (AppUtils.isEmpty(item.description)) {
                    tvDesc.setVisibility(View.GONE);
                } else {
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setText(item.description);
                }

                // Hides the spacer below the last row only: with three rows, indexes 0 and 1 show
                // it and index 2 does not. indexOf finds the row by equals, which PayType does not
                // override, so it compares identity.
                boolean hasSpace = payTypes.indexOf(item) != payTypes.size() - 1;
                holder.setVisible(hasSpace, tv.miroro.hades.R.id.space);
                View checkBox = holder.getView(tv.miroro.ijk.R.id.checkbox);
                checkBox.setSelected(item.checked);
                checkBox.setTag(item);
                // Clearing every row before checking the tagged one keeps exactly one row checked;
                // refreshPrice then switches between money and points, and notifyDataSetChanged
                // redraws the checkboxes.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (PayType c : payTypes) {
                            c.checked = false;
                        }
                        PayType pt = (PayType) v.getTag();
                        pt.checked = true;
                        refreshPrice(pt);
                        notifyDataSetChanged();
                    }
                });

                // A tap anywhere on the row does the same as a tap on the checkbox, reading the
                // item from the row tag instead of the checkbox tag.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (PayType c : payTypes) {
                            c.checked = false;
                        }
                        PayType pt = (PayType) v.getTag(R.id.gaea_pay_types_item_tag);
                        pt.checked = true;
                        refreshPrice(pt);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        lvPayType.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        findViewById(R.id.tv_pay).setOnClickListener(this);

        tvAccount.setText(nobleParam.accountName);
        tvProductName.setText(nobleParam.productName);
        // With no target room name, both the room row and the line above it are hidden.
        if (TextUtils.isEmpty(nobleParam.targetRoomName)) {
            rlTargetRoom.setVisibility(View.GONE);
            lineTargetRoomTop.setVisibility(View.GONE);
        } else {
            tvTargetRoomName.setText(nobleParam.targetRoomName);
        }
        // One item shows its name as plain text; several items are shown as a horizontal row of
        // checkable views.
        if (singleDuration) {
            tvDuration.setVisibility(View.VISIBLE);
            durationScroll.setVisibility(View.GONE);
            tvDuration.setText(nobleParam.items.get(0).name);
        } else {
            tvDuration.setVisibility(View.GONE);
            durationScroll.setVisibility(View.VISIBLE);
            // Clearing the group first keeps child index i equal to item index i, which
            // DurationClickListener relies on when it stores selectedDurationIndex.
            durationGroup.removeAllViews();
            DurationClickListener listener = new DurationClickListener();
            for (int i = 0; i < nobleParam.items.size(); i++) {
                // Inflating with attachToRoot false lets addView attach the view with the layout
                // params built below. Only the first view starts checked, matching
                // selectedDurationIndex 0.
                AppCompatCheckedTextView tv = (AppCompatCheckedTextView) LayoutInflater.from(this).inflate(R.layout.gaea_item_noble_pay_duration, durationGroup, false);
                tv.setText(nobleParam.items.get(i).name);
                tv.setChecked(i == 0);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.leftMargin = DisplayUtils.dp2px(context, 6f);
                tv.setOnClickListener(listener);
                durationGroup.addView(tv, lp);
            }
        }
    }

    /**
     * A null argument means the caller changed the duration, so the checked row is looked up. If
     * no item or no row is found, the display is left as it is.
     */
    private void refreshPrice(PayType checkedPt) {
        if (checkedPt == null) {
            checkedPt = findCheckedPayType();
        }
        NobleParam.ItemParam selectedItem = getSelectedItem();
        if (selectedItem == null || checkedPt == null) {
            return;
        }
        // The points row hides the currency sign and shows the item's points through
        // StringUtils.formatNumber. Every other row parses the price string and formats it, so a
        // price of "30" shows as "30.00".
        if (checkedPt.type == 500) {
            moneySignalView.setVisibility(View.GONE);
            moneyView.setText(context.getString(R.string.gaea_point_bi, StringUtils.formatNumber(selectedItem.points)));
        } else {
            moneySignalView.setVisibility(View.VISIBLE);
            double price = AppUtils.parseDouble(selectedItem.price);
            moneyView.setText(priceFormat.format(price));
        }
    }

    /**
     * A second tap while isPaying is set only logs and returns.
     */
    private void startPay() {
        if (isPaying) {
            Logger.debug("NoblePayActivity", "pay method:" + currentPayType + " isPaying");
            return;
        }
        // Picks the first checked row, as findCheckedPayType does; with no checked row nothing
        // happens.
        PayType pt = null;
        for (PayType c : payTypes) {
            if (c.checked) {
                pt = c;
                break;
            }
        }
        if (pt == null) {
            return;
        }
        int type = pt.type;
        switch (type) {
            case 3: {
                // The client's reported API level is compared with a fixed minimum. Below it, a
                // dialog is shown and no order is created: the OK label sits on the negative
                // button and opens the client's web page if some app can handle it, and the cancel
                // label sits on the positive button and only dismisses.
                if (wxApi.getWXAppSupportAPI() < 0x21020001) {
                    isPaying = false;
                    //提示安装微信
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.gaea_info_title));
                    builder.setMessage(getString(R.string.gaea_pay_wx_dlg_info_content));
                    builder.setNegativeButton(getString(R.string.gaea_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("http://weixin.qq.com/");
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                            if (DisplayUtils.isIntentAvailable(NoblePayActivity.this, webIntent)) {
                                NoblePayActivity.this.startActivity(webIntent);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.gaea_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                } else {
                    // A supported client gets a progress dialog, then the switch breaks out to
                    // create the trade order below.
                    showProgress(getString(R.string.gaea_weixin));
                }
            }
            break;
            case 11: {
                String msg = null;
                // A missing client and a client that cannot do "pay" get different messages. In
                // both cases the dialog returns early, just as the WeChat branch does.
                if (!qqApi.isMobileQQInstalled()) {
                    msg = getString(R.string.gaea_pay_qq_dlg_info_content);
                } else if (!qqApi.isMobileQQSupportApi("pay")) {
                    msg = getString(R.string.gaea_pay_qq_version_dlg_info_content);
                }
                if (msg == null) {
                    showProgress(getString(R.string.gaea_qq));
                } else {
                    isPaying = false;
                    //提示安装QQ
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.gaea_info_title));
                    builder.setMessage(msg);
                    builder.setNegativeButton(getString(R.string.gaea_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("http://im.qq.com/mobileqq/");
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                            if (DisplayUtils.isIntentAvailable(NoblePayActivity.this, webIntent)) {
                                NoblePayActivity.this.startActivity(webIntent);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.gaea_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
            }
            break;
            case 1: {
                // Types 1 and 4 need no client check; they show progress and fall through to order
                // creation.
                showProgress(getString(R.string.gaea_ali_pay));
            }
            break;
            case 4: {
                showProgress(getString(R.string.gaea_phone));
            }
            break;
            case 500: {
                // The points path never creates a trade order. The confirm dialog shows the
                // points, the product and the duration name; confirming shows progress and submits
                // the item's count, and cancelling only dismisses. The method returns either way.
                final NobleParam.ItemParam itemParam = getSelectedItem();
                if (itemParam != null) {
                    SweetAlertDialog confirmDialog = new SweetAlertDialog(context);
                    confirmDialog
                            .setCancelClickListener(new SweetAlertDialog.SweetAlertOnClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.SweetAlertOnClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                    showProgress(getString(R.string.gaea_miroro_pay));
                                    submitNobleOrder(itemParam.count);
                                }
                            })
                            .setCancelText(context.getString(R.string.gaea_cancel))
                            .setConfirmText(context.getString(R.string.gaea_ok))
                            .setContentText(context.getString(R.string.gaea_miroro_pay_confirm_content, itemParam.points, nobleParam.productName, itemParam.name))
                            .setCanceledOnTouchOutside(false);
                    confirmDialog.show();
                }
                return;
            }
        }
        // Shared tail for every type that broke out of the switch: the chosen item's count is sent
        // with the pay type to create a server order. If no item is found, the progress dialog is
        // closed and the flag cleared.
        final NobleParam.ItemParam itemParam = getSelectedItem();
        if (itemParam == null) {
            dismissProgress();
            isPaying = false;
            return;
        }
        createTradeOrder(type, itemParam.count);
    }

    /**
     * Buys the level with points in one server call, without a trade order or a PayHandler. A
     * result of code 0 shows a toast, returns code 666 with the source, level, count and room
     * extras, and finishes; any other code goes to onFailure.
     */
    private void submitNobleOrder(final String dayMonthCount) {
        PayApi.payNobleByPoint(new ReportCallback() {
            @Override
            public void onStart() {
                isPaying = true;
            }

            @Override
            public void onSuccess(String source, JSONObject result) {
                dismissProgress();
                isPaying = false;
                if (result != null) {
                    int code = result.optInt("code");
                    String message = result.optString("message");
                    if (code == 0) {
                        Toast.makeText(NoblePayActivity.this, getString(R.string.gaea_on_pay_success), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.putExtra("_fromView", nobleParam.fromView);
                        intent.putExtra("_fromPos", nobleParam.fromPos);
                        intent.putExtra("payLevel", nobleParam.level);
                        intent.putExtra("payCount", dayMonthCount);
                        intent.putExtra("roomId", nobleParam.roomId);
                        setResult(666, intent);
                        finish();
                    } else {
                        onFailure(code, message);
                    }
                }
            }

            @Override
            public void onFailure(int ecode, String emsg) {
                isPaying = false;
                // An empty message falls back to the generic order-failed text, otherwise the
                // server's message is shown.
                dismissProgress();
                if (AppUtils.isEmpty(emsg)) {
                    ToastUtils.show(context, context.getString(R.string.gaea_on_create_order_failed));
                } else {
                    ToastUtils.show(context, emsg);
                }
                // This server code additionally offers the recharge dialog after the toast.
                if (ecode == 101900) {
                    showRechargeDialog();
                }
            }
        }, nobleParam.level, dayMonthCount, nobleParam.roomId, nobleParam.fromView, nobleParam.fromPos);
    }

    /**
     * Asks the server for a trade order. Only code 0 with a data object and non-empty tradeNo and
     * amount reaches doPay; a missing field calls onFailure with an empty message, which shows the
     * generic text, and a null result becomes onFailure(0, ""). The progress dialog stays up on
     * success until the handler calls onPayStart or reports a result.
     */
    private void createTradeOrder(final int payType, final String dayMonthCount) {
        PayApi.createNobleOrder(new ReportCallback() {
            @Override
            public void onStart() {
                isPaying = true;
            }

            @Override
            public void onSuccess(String source, JSONObject result) {
                if (result != null) {
                    int code = result.optInt("code");
                    String message = result.optString("message");
                    JSONObject data = result.optJSONObject("data");
                    if (code == 0 && data != null) {
                        PayTradeParam orderParam = new PayTradeParam();
                        orderParam.tradeNo = data.optString("tradeNo");
                        orderParam.amount = data.optString("amount");
                        // payCount and the source fields travel with the order, so onAliPaySuccess
                        // can put them in the result intent.
                        orderParam.payCount = dayMonthCount;
                        orderParam.fromPos = nobleParam.fromPos;
                        orderParam.fromView = nobleParam.fromView;
                        if (AppUtils.isEmpty(orderParam.tradeNo) || AppUtils.isEmpty(orderParam.amount)) {
                            onFailure(code, "");
                            return;
                        }
                        doPay(payType, orderParam);
                    } else {
                        onFailure(code, message);
                    }
                } else {
                    onFailure(0, "");
                }
            }

            @Override
            public void onFailure(int ecode, String emsg) {
                isPaying = false;
                dismissProgress();
                if (AppUtils.isEmpty(emsg)) {
                    ToastUtils.show(context, context.getString(R.string.gaea_on_create_order_failed));
                } else {
                    ToastUtils.show(context, emsg);
                }
            }
        }, nobleParam.level, dayMonthCount, nobleParam.roomId, nobleParam.fromView, nobleParam.fromPos);
    }

    /**
     * Returns item 0 for a single duration, otherwise the item at the index last chosen in the
     * duration group.
     */
    private NobleParam.ItemParam getSelectedItem() {
        NobleParam.ItemParam selectedItem = null;
        if (singleDuration) {
            selectedItem = nobleParam.items.get(0);
        } else {
            selectedItem = nobleParam.items.get(selectedDurationIndex);
        }
        return selectedItem;
    }

    private PayType findCheckedPayType() {
        PayType checkedPt = null;
        for (PayType c : payTypes) {
            if (c.checked) {
                checkedPt = c;
                break;
            }
        }
        return checkedPt;
    }

    /**
     * Confirming looks up the Main component through Router and starts recharge only if it is
     * registered; the activity finishes either way. Cancelling only dismisses the dialog.
     */
    private void showRechargeDialog() {
        SweetAlertDialog rechargeDialog = new SweetAlertDialog(context);
        rechargeDialog
                .setCancelClickListener(new SweetAlertDialog.SweetAlertOnClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.SweetAlertOnClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                        Main mainService = Router.getInstance().getComponent(Main.class);
                        if (mainService != null) {
                            mainService.startRecharge(NoblePayActivity.this, null);
                        }
                        finish();
                    }
                })
                .setCancelText(context.getString(R.string.gaea_cancel))
                .setConfirmText(context.getString(R.string.gaea_to_recharge))
                .setContentText(context.getString(R.string.gaea_point_not_enough))
                .setCanceledOnTouchOutside(false);
        rechargeDialog.show();
    }

    /**
     * One instance serves every duration view. A tap checks the tapped view, unchecks the rest and
     * stores its position; tapping the third view sets the index to 2. refreshPrice(null) then
     * redraws using the row that is checked.
     */
    private class DurationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < durationGroup.getChildCount(); i++) {
                AppCompatCheckedTextView tmp = (AppCompatCheckedTextView) durationGroup.getChildAt(i);
                tmp.setChecked(v == tmp);
                if (v == tmp) {
                    selectedDurationIndex = i;
                }
            }
            refreshPrice(null);
        }
    }

    /**
     * resetPayState runs first, so any handler from an earlier order is released before the new
     * one is built, and currentPayType is then set to the new type.
     */
    private void doPay(int payType, PayTradeParam orderParam) {
        resetPayState();
        currentPayType = payType;
        payHandler = PayHandlerFactory.create(payType);
        payHandler.setActivity(this);
        // WeChat (3) and QQ (11) do not mark the payment as running here
        if (payType != 3 && payType != 11) {
            isPaying = true;
        }
        // The handler gets the app account, the user and the new order; the callback object
        // remembers that order so every result is reported against it.
        payHandler.pay(account, null, orderParam, userParam, new PayResultCallback(orderParam));
    }

    /**
     * Ties each handler result to the order it was created for. Every path clears isPaying and
     * dismisses the progress dialog, since the handler may not call onPayStart first.
     */
    private class PayResultCallback implements PayHandler.PayCallback {
        /**
         * The order this callback reports on; it is passed to the notify, cancel and success
         * steps.
         */
        private PayTradeParam param;

        public PayResultCallback(PayTradeParam oparam) {
            param = oparam;
        }

        @Override
        public void onPayStart() {
            // Only closes the progress dialog; isPaying is left as doPay set it.
            dismissProgress();
        }

        @Override
        public void onPayPending() {
            ToastUtils.show(NoblePayActivity.this, R.string.gaea_dealing);
        }

        @Override
        public void onPaySuccess(int payType) {
            isPaying = false;
            dismissProgress();
            // Success from any handler goes through onAliPaySuccess, which reports "0", sets
            // result 666 and calls finish; the scheme launch after it starts from the finishing
            // activity.
            onAliPaySuccess(payType, param);
            launchRechargeScheme(param.fromView, param.fromPos, true);
        }

        @Override
        public void onPayFailure(int errcode, int subCode) {
            isPaying = false;
            AppLogger.debugLog("JSInterface 支付" + errcode + " " + subCode);
            dismissProgress();
            // Maps the handler's sub code: 0 gives an order error and -2 a network toast, and
            // neither of these reports to the server; 1, 2 and any other value show their own
            // toast and report "1".
            if (subCode == 0) {
                showOrderError();
            } else if (subCode == 1) {
                showAmountError(param);
            } else if (subCode == -2) {
                ToastUtils.show(context, R.string.gaea_net_error);
            } else if (subCode == 2) {
                showCardError(param);
            } else {
                showPayFailed(param);
            }
            // Every failure also tries the external scheme, with a result of 0.
            launchRechargeScheme(param.fromView, param.fromPos, false);
        }

        @Override
        public void onPayCancel(int payType) {
            isPaying = false;
            dismissProgress();
            // A cancel reports "-1" and asks the server to cancel the trade.
            showPayCanceled(param);
        }
    }

    /**
     * Releases and drops the handler, then sets currentPayType to -1 and clears isPaying. Both
     * doPay and onDestroy rely on this.
     */
    private void resetPayState() {
        if (payHandler != null) {
            payHandler.release();
            payHandler = null;
        }
        currentPayType = -1;
        isPaying = false;
    }

    /**
     * The dialog is not cancelable, so only dismissProgress closes it; a dialog that already
     * exists only gets its message changed before it is shown again.
     */
    private void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // The dialog is cancelled and dropped only while it is showing; a dialog that was
            // built but is not showing is kept for reuse.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Shows a toast only; unlike the other error helpers it does not report the order result to
     * the server.
     */
    private void showOrderError() {
        isPaying = false;
        Toast.makeText(
                this,
                getString(R.string.gaea_on_order_error),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Toasts the card error and reports failure code "1" for the order.
     */
    private void showCardError(PayTradeParam param) {
        isPaying = false;
        Toast.makeText(
                this,
                getString(R.string.gaea_on_card_error),
                Toast.LENGTH_LONG).show();
        notifyPayResult("1", param);
    }

    /**
     * Toasts the amount error and reports failure code "1" for the order.
     */
    private void showAmountError(PayTradeParam param) {
        isPaying = false;
        Toast.makeText(
                this,
                getString(R.string.gaea_jine_bufu),
                Toast.LENGTH_LONG).show();
        notifyPayResult("1", param);
    }

    /**
     * Fallback for unknown sub codes: toasts and reports failure code "1".
     */
    private void showPayFailed(PayTradeParam orderParam) {
        isPaying = false;
        Toast.makeText(
                this,
                getString(R.string.gaea_on_pay_failed),
                Toast.LENGTH_LONG).show();
        notifyPayResult("1", orderParam);
    }

    /**
     * Reports "-1" before asking the server to cancel the trade number.
     */
    private void showPayCanceled(PayTradeParam orderParam) {
        isPaying = false;
        Toast.makeText(
                this,
                getString(R.string.gaea_on_pay_canceled),
                Toast.LENGTH_LONG).show();
        notifyPayResult("-1", orderParam);
        PayApi.cancelOrder(orderParam.tradeNo);
    }

    /**
     * The order extras are added only when orderParam is not null, while level and room id come
     * from nobleParam and are always added; result code 666 matches the points path so the caller
     * can read either path the same way.
     */
    private void onAliPaySuccess(int payType, PayTradeParam orderParam) {
        isPaying = false;
        Logger.debug("NoblePayActivity", "mAliPay isPaying no");
        Toast.makeText(
                this,
                getString(R.string.gaea_on_pay_success),
                Toast.LENGTH_LONG).show();
        notifyPayResult("0", orderParam);
        handlePayResult(payType, orderParam);
        Intent intent = new Intent();
        if (orderParam != null) {
            intent.putExtra("_fromView", orderParam.fromView);
            intent.putExtra("_fromPos", orderParam.fromPos);
            intent.putExtra("payCount", orderParam.payCount);
        }
        intent.putExtra("payLevel", nobleParam.level);
        intent.putExtra("roomId", nobleParam.roomId);
        setResult(666, intent);
        finish();
    }

    private boolean launchRechargeScheme(String fromType, String fromPos, boolean success) {
        String scheme = null;
        if ("62".equals(fromType)) {
            scheme = "chushoulurec";
        } else if ("12".equals(fromType)) {
            scheme = "chushoutvrec";
        }
        if (scheme == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String str = scheme + "://tvRespRecharge?result=" + (success ? "1" : "0") + "&_fromPos=" + fromPos;
        Logger.debug("NoblePayActivity", str);
        intent.setData(Uri.parse(str));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (DisplayUtils.isIntentAvailable(this, intent)) {
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * The codes used in this file are "0" for success, "1" for failure and "-1" for cancel, each
     * sent with the account, the order and the user.
     */
    private void notifyPayResult(String code, PayTradeParam orderParam) {
        Logger.debug("NoblePayActivity", " NotifyOrderEx");
        PayApi.notifyOrder(code, account, orderParam, userParam);
    }

    /**
     * Returns without doing anything when the context, the user uid, the trade number or the
     * amount is missing.
     */
    private void handlePayResult(int payType, PayTradeParam orderParam) {
        if (context == null) {
            return;
        }
        if (userParam == null || AppUtils.isEmpty(userParam.uid)) {
            return;
        }
        if (orderParam == null || AppUtils.isEmpty(orderParam.tradeNo) || AppUtils.isEmpty(orderParam.amount)) {
            return;
        }
        switch (payType) {
            case 1: {

            }
            break;
        }
    }
}
