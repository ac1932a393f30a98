/*
 * Shows a payment screen for one order and hands the chosen channel to a PayHandler. onCreate
 * reads the app, product, trade and user parameters, and finishes at once if the app, trade or
 * user parameter is missing. Otherwise it builds two lists: description rows parsed from the
 * trade's extraInfo JSON, and the selectable payment types. The pay button runs startPay, which
 * finds the selected type, checks the client app where needed, shows a spinner and calls
 * launchPay. The handler reports back through payCallback, and most outcomes show a message,
 * report a result string through PayApi.notifyOrder and may open the referring app. The static
 * paying flag is shared state that blocks back presses and repeated pay taps while an ALI or PHONE
 * payment runs.
 */
package tv.miroro.gaea.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayConfigs;
import tv.miroro.gaea.PayHandler;
import tv.miroro.gaea.PayHandlerFactory;
import tv.miroro.gaea.constants.QPayStrategy;
import tv.miroro.gaea.constants.WeChatPayStrategy;
import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.SystemBarUtils;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.adapterview.abslistview.KasListView;

/**
 * 功能：支付 渠道选择
 */

public class PayActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Type codes are passed to PayHandlerFactory.create and compared in startPay. loadParams only
     * puts WEIXIN and ALI items into payTypes, so the PHONE and QQ branches of startPay run only
     * if more items are added.
     */
    private static final int PAY_TYPE_ALI = 1;
    private static final int PAY_TYPE_WEIXIN = 3;
    private static final int PAY_TYPE_PHONE = 4;
    private static final int PAY_TYPE_QQ = 11;

    // WeChat API level required for payment
    private static final int WX_PAY_SUPPORTED_SDK_INT = 553779201;

    /**
     * This is the same object as the activity. It is set first in onCreate and read by the
     * adapters and callbacks.
     */
    private Context context;
    /**
     * showProgress creates this dialog on demand and dismissProgress sets it back to null, so the
     * next attempt after a dismissal builds a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * loadParams fills both lists before initViews reads them. The adapters hold these same lists,
     * so changes to the selected field on PayTypeItem objects appear on the next
     * notifyDataSetChanged.
     */
    private List<PayTypeItem> payTypes = new ArrayList<>();
    private List<PayDescItem> payDescs = new ArrayList<>();

    /**
     * These are resolved in onCreate before loadParams runs, because loadParams uses them as
     * fallback colours for description rows whose colour strings fail to parse.
     */
    private int grayColor;
    private int blackColor;

    //传递过来的参数
    private AppPayParam appParam;
    /**
     * loadParams reads these from the starting intent. tradeParam and userParam must be non-null
     * or the activity finishes, while productParam may be null and is passed to the handler as it
     * is.
     */
    private PayProductParam productParam;
    private PayTradeParam tradeParam;
    private PayUserParam userParam;

    /**
     * This is the handler for the current attempt. launchPay releases any previous one before
     * creating a new one, and onDestroy releases it, so at most one handler is live per activity.
     */
    private PayHandler payHandler;

    /**
     * Both fields are static, so every instance shares them. payMethod holds the type code of the
     * last launched payment and is reset to -1 on release. paying gates onBackPressed and
     * startPay.
     */
    public static int payMethod;
    public static boolean paying = false;//正在支付中

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        grayColor = ContextCompat.getColor(context, R.color.gaea_gray);
        blackColor = ContextCompat.getColor(context, R.color.gaea_black);
        // loadParams calls finish when required parameters are missing. The isFinishing check then
        // skips view and SDK setup, and view setup would otherwise read tradeParam.amount from a
        // null tradeParam.
        loadParams();
        if (isFinishing()) {
            return;
        }
        initViews();

        // startPay needs both SDK clients: one to check the client's supported API level before
        // WEIXIN pay, the other to check that the QQ client is installed and supports pay.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), WeChatPayStrategy.appId);
        wxApi.registerApp(WeChatPayStrategy.appId);
        qqApi = OpenApiFactory.getInstance(this, QPayStrategy.appId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest extras.
        // loadParams is not run again, so the screen keeps the order read in onCreate.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Releasing the handler also resets the static payMethod and paying, so a destroyed screen
        // does not leave the next PayActivity blocked.
        releasePayHandler();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from activities started by the handler are forwarded to it. With no handler they
        // are dropped.
        if (payHandler != null) {
            payHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the flag is set, back does nothing, so the user cannot leave before a callback
        // clears it.
        if (PayActivity.paying) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                // The back icon goes through onBackPressed so it obeys the same paying guard.
                onBackPressed();
                break;
            case R.id.tv_pay:
                startPay();
                break;
            default:
                break;
        }
    }

    private void loadParams() {
        // App parameters come from the global PayConfigs rather than from the intent.
        appParam = PayConfigs.getAppParam();

        Intent intent = getIntent();
        this.productParam = intent.getParcelableExtra("productparam");
        this.tradeParam = intent.getParcelableExtra("tradeparam");
        this.userParam = intent.getParcelableExtra("userparam");

        // Description rows and pay types are built only when all three required parameters exist.
        // Otherwise the activity finishes and onCreate stops early.
        if (appParam != null && this.tradeParam != null && this.userParam != null) {
            AppLogger.debugLog("JSInterface 支付 appParam= " + appParam.appId + " " + appParam.channel + " " + appParam.appName + " " + appParam.version + " " + appParam.platform);
            AppLogger.debugLog("JSInterface 支付 mTradeParam= " + this.tradeParam.toString());
            AppLogger.debugLog("JSInterface 支付 mUserParam= " + this.userParam.toString());


            // extraInfo must be a JSON array of objects. If the string cannot be parsed as an
            // array, the description list stays empty. Entries that are not objects, or that lack
            // a title or value, are skipped.
            if (!AppUtils.isEmpty(tradeParam.extraInfo)) {
                try {
                    JSONArray array = new JSONArray(tradeParam.extraInfo);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            String title = object.optString("titleName");
                            String value = object.optString("value");
                            String titleColor = object.optString("titleNameColor");
                            String valueColor = object.optString("valueColor");

                            if (!AppUtils.isEmpty(title) && !AppUtils.isEmpty(value)) {
                                PayDescItem item = new PayDescItem();
                                item.title = title;
                                item.value = value;

                                // Each colour falls back to gray for titles or black for values
                                // when parseColor rejects the string, such as an empty one. A
                                // valid string such as "#FF0000" is used as it is.
                                int titleColor_ = grayColor;
                                try {
                                    titleColor_ = Color.parseColor(titleColor);
                                } catch (Exception e) {

                                }

                                item.titleColor = titleColor_;

                                int valueColor_ = blackColor;
                                try {
                                    valueColor_ = Color.parseColor(valueColor);
                                } catch (Exception e) {

                                }
                                item.valueColor = valueColor_;

                                payDescs.add(item);
                            }
                        }
                    }

                } catch (JSONException e) {

                }
            }

            // The pay types are fixed: the WEIXIN item comes first and is selected by default,
            // followed by the ALI item. Only the WEIXIN item gets a title badge and a description.
            PayTypeItem wxItem = new PayTypeItem();
            wxItem.type = PAY_TYPE_WEIXIN;
            wxItem.iconRes = R.drawable.gaea_pay_type_wechat;
            wxItem.title = context.getString(R.string.gaea_weixin);
            wxItem.titleDrawableRes = R.drawable.gaea_name_drawable;
            wxItem.description = context.getString(R.string.gaea_weixin_desc);
            wxItem.selected = true;
            payTypes.add(wxItem);

            PayTypeItem aliItem = new PayTypeItem();
            aliItem.type = PAY_TYPE_ALI;
            aliItem.iconRes = R.drawable.gaea_pay_type_ali;
            aliItem.title = context.getString(R.string.gaea_ali_pay);
            aliItem.selected = false;
            payTypes.add(aliItem);
        } else {
            finish();
        }

    }

    private void initViews() {
        setContentView(R.layout.gaea_activity_kas_pay);

        SystemBarUtils.apply(this);

        findViewById(R.id.back_icon).setOnClickListener(this);

        //金额
        DecimalFormat df = new DecimalFormat("#0.00");
        // The amount is shown with two decimals. For example, an amount of "12.5" parses to 12.5
        // and is shown as "12.50".
        double money = AppUtils.parseDouble(tradeParam.amount);
        ((TextView) findViewById(R.id.tv_money)).setText(df.format(money));

        KasListView kasListView = (KasListView) findViewById(R.id.list_view);
        // Each description row uses its own resolved colours. The spacer is hidden only on the
        // last row, which indexOf finds by identity because PayDescItem does not override equals.
        CommonAdapter<PayDescItem> descAdapter = new CommonAdapter<PayDescItem>(this, payDescs, R.layout.gaea_item_pay_desc) {
            @Override
            public void convert(final ViewHolder helper, PayDescItem item) {
                TextView tv = (TextView) helper.getView(R.id.tv_key);
                tv.setText(item.title);
                tv.setTextColor(item.titleColor);

                tv = (TextView) helper.getView(R.id.tv_value);
                tv.setText(item.value);
                tv.setTextColor(item.valueColor);

                helper.setVisible(payDescs.indexOf(item) != payDescs.size() - 1, R.id.space);
            }
        };
        kasListView.setAdapter(descAdapter);
        descAdapter.notifyDataSetChanged();

        KasListView listView = (KasListView) findViewById(R.id.pay_types);
        CommonAdapter<PayTypeItem> adapter = new CommonAdapter<PayTypeItem>(this, payTypes, R.layout.gaea_item_pay_type) {
            @Override
            public void convert(final ViewHolder helper, PayTypeItem item) {
                // The item is stored under a resource-id tag on the row, so the row click listener
                // can tell which type was tapped.
                helper.itemView.setTag(R.id.gaea_pay_types_item_tag, item);
                helper.setImageResource(R.id.iv_pay_icon, item.iconRes);

                TextView textView = (TextView) helper.getView(R.id.tv_top);
                textView.setText(item.title);
                // Only items with a title drawable, here the WEIXIN item, get a badge sized 32 by
                // 14 dp after the title, placed 2 dp from the text.
                if (item.titleDrawableRes > 0) {
                    Drawable drawable = ContextCompat.getDrawable(PayActivity.this.context, item.titleDrawableRes);
                    drawable.setBounds(0, 0, DisplayUtils.dp2px(PayActivity.this.context, 32.0F),
                            DisplayUtils.dp2px(PayActivity.this.context, 14.0F));
                    textView.setCompoundDrawablePadding(DisplayUtils.dp2px(PayActivity.this.context, 2.0F));
                    textView.setCompoundDrawables(null, null, drawable, null);
                }

                textView = (TextView) helper.getView(R.id.tv_bottom);
                // Rows without a description hide the lower text line. The ALI item has none.
                if (AppUtils.isEmpty(item.description)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(item.description);
                }

                // As with the description list, the spacer is hidden only after the last pay type.
                helper.setVisible(payTypes.indexOf(item) != payTypes.size() - 1, tv.miroro.hades.R.id.space);

                // The checkbox and the whole row together act as a radio group. Each click clears
                // selected on every item, sets it on the tapped item and redraws the list.
                View checkBox = helper.getView(tv.miroro.ijk.R.id.checkbox);
                checkBox.setSelected(item.selected);
                checkBox.setTag(item);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (PayTypeItem item : payTypes) {
                            item.selected = false;
                        }

                        ((PayTypeItem) v.getTag()).selected = true;
                        notifyDataSetChanged();
                    }
                });

                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (PayTypeItem item : payTypes) {
                            item.selected = false;
                        }

                        ((PayTypeItem) v.getTag(R.id.gaea_pay_types_item_tag)).selected = true;
                        notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        findViewById(R.id.tv_pay).setOnClickListener(this);
    }

    private void startPay() {
        // A second tap while a payment is in flight is logged and ignored.
        if (PayActivity.paying) {
            Logger.debug("PayActivity", "pay method:" + PayActivity.payMethod + " isPaying");
            return;
        }

        PayTypeItem item = null;
        // The first selected item wins. If none is selected, nothing happens.
        for (PayTypeItem temp : payTypes) {
            if (temp.selected) {
                item = temp;
                break;
            }
        }

        if (item == null) {
            return;
        }

        switch (item.type) {
            case PAY_TYPE_ALI:
                showProgress(getString(R.string.gaea_ali_pay));
                launchPay(PAY_TYPE_ALI);
                break;
            case PAY_TYPE_WEIXIN:
                // If the installed client reports an API level below the required one, no payment
                // starts and a dialog offers to open the client's website instead.
                if (wxApi.getWXAppSupportAPI() >= WX_PAY_SUPPORTED_SDK_INT) {
                    showProgress(getString(R.string.gaea_weixin));
                    launchPay(PAY_TYPE_WEIXIN);
                } else {
                    // This clears the static flag, which launchPay never sets for this type.
                    PayActivity.this.paying = false;
                    //新建Builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    //设置对话框的内容
                    builder.setTitle(getString(R.string.gaea_info_title));
                    builder.setMessage(getString(R.string.gaea_pay_wx_dlg_info_content));

                    //确定按钮的响应事件
                    builder.setNegativeButton(getString(R.string.gaea_ok), new DialogInterface.OnClickListener() {//添加确定按钮
                        // The negative button is labelled OK and opens the web page only if some
                        // activity can handle the intent. The positive button is labelled Cancel
                        // and only closes the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                            Uri uri = Uri.parse("http://weixin.qq.com/");
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                            if (DisplayUtils.isIntentAvailable(PayActivity.this, intent)) {
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });

                    //取消按钮的响应事件
                    builder.setPositiveButton(getString(R.string.gaea_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    //使用builder创建对话框
                    AlertDialog dialog = builder.create();

                    //显示对话框
                    dialog.show();
                }

                break;
            case PAY_TYPE_PHONE:
                showProgress(getString(R.string.gaea_phone));
                launchPay(PAY_TYPE_PHONE);
                break;
            case PAY_TYPE_QQ:
                String text = null;
                // QQ pay needs the client to be installed and to support the pay API. text holds
                // the message for whichever check failed first and stays null when both pass.
                if (!qqApi.isMobileQQInstalled()) {
                    text = getString(R.string.gaea_pay_qq_dlg_info_content);
                } else if (!qqApi.isMobileQQSupportApi("pay")) {
                    text = getString(R.string.gaea_pay_qq_version_dlg_info_content);
                }

                if (text != null) {
                    PayActivity.this.paying = false;
                    //新建Builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    //设置对话框的内容
                    builder.setTitle(getString(R.string.gaea_info_title));
                    builder.setMessage(text);

                    //确定按钮的响应事件
                    builder.setNegativeButton(getString(R.string.gaea_ok), new DialogInterface.OnClickListener() {//添加确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                            Uri uri = Uri.parse("http://im.qq.com/mobileqq/");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            if (DisplayUtils.isIntentAvailable(PayActivity.this, intent)) {
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });

                    //取消按钮的响应事件
                    builder.setPositiveButton(getString(R.string.gaea_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    //使用builder创建对话框
                    AlertDialog dialog = builder.create();

                    //显示对话框
                    dialog.show();
                    // Returning here means no spinner is shown and no handler is created.
                    return;
                }

                showProgress(getString(R.string.gaea_qq));
                launchPay(PAY_TYPE_QQ);
                break;
            default:
                break;
        }
    }

    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
    private com.tencent.mobileqq.openpay.api.IOpenApi qqApi;

    private void launchPay(int method) {
        // Releasing first resets payMethod and paying, so the previous handler's state does not
        // carry into this attempt.
        releasePayHandler();
        payMethod = method;

        payHandler = PayHandlerFactory.create(method);
        payHandler.setActivity(this);
        // For WEIXIN and QQ the flag stays false, so back presses and repeat taps are not blocked
        // during those payments.
        if (method != PAY_TYPE_WEIXIN && method != PAY_TYPE_QQ) {
            PayActivity.paying = true;
        }
        payHandler.pay(appParam, productParam, tradeParam, userParam, payCallback);
    }

    /**
     * onPayStart hides the spinner that startPay showed. Success, failure and cancel each clear
     * paying, hide the spinner and show a message.
     */
    private PayHandler.PayCallback payCallback = new PayHandler.PayCallback() {
        @Override
        public void onPayStart() {
            PayActivity.this.dismissProgress();
        }

        @Override
        public void onPayPending() {
            ToastUtils.show(PayActivity.this, R.string.gaea_dealing);
        }

        @Override
        public void onPaySuccess(int type) {
            PayActivity.this.paying = false;
            PayActivity.this.dismissProgress();
            // onPaySuccess finishes this activity, and only after that is the referring app
            // notified of success.
            PayActivity.this.onPaySuccess(type);
            notifyRechargeApp(tradeParam.fromView, tradeParam.fromPos, true);
        }

        @Override
        public void onPayFailure(int type, int code) {
            AppLogger.debugLog("JSInterface 支付结果失败 type = " + type + "  code = " + code);
            PayActivity.this.paying = false;
            PayActivity.this.dismissProgress();
            // Failure codes map to messages as follows: 0 is an order error, 1 an amount error, -2
            // a network error, 2 a card error, and any other code a generic failure. Only codes 1
            // and 2 and the generic case also send "1" through notifyOrder.
            if (code == 0) {
                showOrderError();
            } else if (code == 1) {
                showAmountError();
            } else if (code == -2) {
                ToastUtils.show(PayActivity.this.context, R.string.gaea_net_error);
            } else if (code == 2) {
                showCardError();
            } else {
                showPayFailed();
            }

            // The referring app is told about a failure whatever the code was.
            notifyRechargeApp(tradeParam.fromView, tradeParam.fromPos, false);
        }

        // A cancel reports "-1" and calls PayApi.cancelOrder, but does not notify the
        // recommending app.
        @Override
        public void onPayCancel(int type) {
            PayActivity.this.paying = false;
            PayActivity.this.dismissProgress();
            PayActivity.this.showPayCanceled();
        }
    };

    private void showProgress(String title) {
        // The dialog is built only when none exists and cannot be cancelled by the user. Later
        // calls only change its message and show it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(title);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Setting the field to null after cancelling means the next showProgress builds a new
            // dialog.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Unlike the other failure messages, an order error only shows a toast and does not call
     * notifyOrder.
     */
    private void showOrderError() {
        PayActivity.this.paying = false;
        Toast.makeText(this, getString(R.string.gaea_on_order_error), Toast.LENGTH_LONG).show();
    }

    private void showCardError() {
        PayActivity.this.paying = false;
        Toast.makeText(this, getString(R.string.gaea_on_card_error), Toast.LENGTH_LONG).show();
        notifyOrderResult("1");
    }

    private void showAmountError() {
        PayActivity.this.paying = false;
        Toast.makeText(this, getString(R.string.gaea_jine_bufu), Toast.LENGTH_LONG).show();
        notifyOrderResult("1");
    }

    private void showPayFailed() {
        PayActivity.this.paying = false;
        Toast.makeText(this, getString(R.string.gaea_on_pay_failed), Toast.LENGTH_LONG).show();
        notifyOrderResult("1");
    }

    private void showPayCanceled() {
        PayActivity.this.paying = false;
        Toast.makeText(this, getString(R.string.gaea_on_pay_canceled), Toast.LENGTH_LONG).show();
        notifyOrderResult("-1");
        PayApi.cancelOrder(tradeParam.tradeNo);
    }

    /**
     * The result strings sent through notifyOrder are "0" here, "1" for amount, card and generic
     * failures, and "-1" for a cancel.
     */
    private void onPaySuccess(int type) {
        PayActivity.this.paying = false;
        Logger.debug("PayActivity", "mAliPay isPaying no");

        Toast.makeText(this, getString(R.string.gaea_on_pay_success), Toast.LENGTH_LONG).show();
        notifyOrderResult("0");

        checkPayMethod(type);

        Intent intent = new Intent();
        if (tradeParam != null) {
            intent.putExtra("_fromView", tradeParam.fromView);
            intent.putExtra("_fromPos", tradeParam.fromPos);
        }
        // The caller gets result code 666 with the referring view and position extras, and the
        // screen closes only after a success.
        setResult(666, intent);
        finish();
    }

    //支付完成后通知推荐充值的APP
    private boolean notifyRechargeApp(String _fromView, String _fromPos, boolean result) {
        // The referring view code selects a URL scheme: "62" and "12" each have one. Any other
        // value, including null, returns false without launching anything.
        String scheme = null;
        if ("62".equals(_fromView)) {
            scheme = "examplerecorder";
        } else if ("12".equals(_fromView)) {
            scheme = "exampletv";
        }

        if (scheme == null) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // For example, a success with _fromPos "5" builds a URI whose query is
        // result=1&_fromPos=5, and a failure gives result=0.
        String s = scheme + "://tvRespRecharge?result=" + (result ? "1" : "0") + "&_fromPos=" + _fromPos;
        Logger.debug("PayActivity", s);
        intent.setData(Uri.parse(s));
        // FLAG_ACTIVITY_NEW_TASK lets the other app start in its own task. The intent is started,
        // and true returned, only if some activity can handle it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (DisplayUtils.isIntentAvailable(this, intent)) {
            startActivity(intent);
            return true;
        }

        return false;
    }

    private void notifyOrderResult(String strResult) {
        Logger.debug("PayActivity", " NotifyOrderEx");
        // The strResult value and the three parameters are handed to PayApi as they are.
        PayApi.notifyOrder(strResult, appParam, tradeParam, userParam);
    }

    private void checkPayMethod(int pay_method) {
        if (context == null) {
            return;
        }

        if (userParam == null || AppUtils.isEmpty(userParam.uid)) {
            return;
        }

        if (tradeParam == null || AppUtils.isEmpty(tradeParam.tradeNo) || AppUtils.isEmpty(tradeParam.amount)) {
            return;
        }
    }

    /**
     * This runs whether or not a handler exists, and the static payMethod and paying are reset
     * either way.
     */
    private void releasePayHandler() {
        if (payHandler != null) {
            payHandler.release();
            payHandler = null;
        }

        payMethod = -1;
        PayActivity.paying = false;
    }

    /**
     * Row model for one payment channel. The selected field is the radio state that both click
     * handlers and startPay read.
     */
    private static class PayTypeItem {
        int type;
        int iconRes;
        String title;
        int titleDrawableRes;
        String description;
        boolean selected;
    }

    /**
     * Row model for one description line parsed from extraInfo, with its colours already resolved
     * to ints.
     */
    private static class PayDescItem {
        String title;
        int titleColor;
        String value;
        int valueColor;
    }

}
