/*
 * Shows a bottom-anchored recharge sheet where the user picks a recharge amount and a payment
 * method, creates an order on the server, then hands it to a payment handler. onCreate reads the
 * arguments that newInstance packed, and onCreateView binds and fills the views. Two RechargePopup
 * menus reorder filteredList and payMethods so that index 0 is the current choice, and the pay
 * button uses that entry. Clicking pay calls PayApi.createOrder, builds tradeParam from its reply,
 * checks that the chosen app can pay, and starts a PayHandler whose payCallback shows the outcome
 * and reports it through PayApi. The static payMethod and isPaying flags are shared by all
 * instances and cleared by resetPayState.
 */
package tv.miroro.gaea.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.lite.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayConfigs;
import tv.miroro.gaea.PayHandler;
import tv.miroro.gaea.PayHandlerFactory;
import tv.miroro.gaea.constants.QPayStrategy;
import tv.miroro.gaea.constants.WeChatPayStrategy;
import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.gaea.model.PayMethod;
import tv.miroro.gaea.model.RechargeItem;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class RechargeBottomDialog extends DialogFragment implements View.OnClickListener
{
    /**
     * Type of the method whose handler was started last, or -1 after resetPayState; being static,
     * it outlives any one dialog.
     */
    public static int payMethod;
    /**
     * Guards payWith against starting a second payment; startPay sets it only for types other than
     * 3 and 11, and the success, failure and cancel callbacks clear it.
     */
    public static boolean isPaying = false;

    protected ProgressDialog progressDialog = null;

    private TextView balanceView;
    private TextView typeView;
    private TextView countView;
    private TextView payButton;
    private String balance;
    /**
     * Full amount list from the arguments, kept in the order it was given.
     */
    private ArrayList<RechargeItem> rechargeList = new ArrayList();
    /**
     * Up to three items that reach minAmount, plus the trailing custom entry; index 0 is the
     * amount shown in countView and paid by the pay button.
     */
    private ArrayList<RechargeItem> filteredList = new ArrayList();
    /**
     * Offered payment methods; index 0 is the one shown in typeView and used by the pay button.
     */
    private ArrayList<PayMethod> payMethods = new ArrayList();

    /**
     * Both popups are built on the first click of their view and reused after that.
     */
    private RechargePopup countPopup;
    private RechargePopup typePopup;

    /**
     * Told only when the custom-amount row of the count popup is picked.
     */
    private PayActionListener listener;
    private int minAmount;
    private Context context;
    private String fromView;
    /**
     * fromView and fromPos come from extraJson and are passed both to createOrder and into
     * tradeParam.
     */
    private String fromPos;
    private String extraJson;
    private String roomId;

    /**
     * Read from PayConfigs in setupData; the pay button does nothing while it is null.
     */
    private AppPayParam payInfo;
    /**
     * Built from the createOrder reply; payWith does nothing without it, and showPayCanceled reads
     * its tradeNo.
     */
    private PayTradeParam tradeParam;
    private PayUserParam userParam;
    /**
     * Released by resetPayState before each new payment and when the fragment is destroyed.
     */
    private PayHandler payHandler;

    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
    private com.tencent.mobileqq.openpay.api.IOpenApi qqApi;

    /**
     * Packs the values under the keys that onCreate reads back, so any key renamed here must be
     * renamed there too. rechargeList must be non-null, because its toString is logged before the
     * bundle is built.
     */
    public static RechargeBottomDialog newInstance(String balance, ArrayList<RechargeItem> rechargeList, int minAmount, String roomId, String json, PayUserParam userParam) {
        RechargeBottomDialog f = new RechargeBottomDialog();
        Logger.debug("RechargeBottomDialog", "point: -->" + balance + "  recharge-->" + rechargeList.toString() + " value-->" + minAmount);
        Bundle args = new Bundle();
        args.putString("point", balance);
        args.putSerializable("recharge", rechargeList);
        args.putParcelable("userParam", userParam);
        args.putInt("value", minAmount);
        args.putString("roomid", roomId);
        args.putString("json", json);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host Activity; startPay later casts this to Activity for the payment handler.
        this.context = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.gaea_alert_dialog);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            userParam = bundle.getParcelable("userParam");
            extraJson = bundle.getString("json");
            roomId = bundle.getString("roomid");
            // A missing balance falls back to an empty string, which leaves the balance label
            // untouched in setupData.
            balance = bundle.getString("point", "");
            minAmount = bundle.getInt("value");
            // Copied into this fragment's own list, so later changes to the caller's list do not
            // reach it.
            ArrayList<RechargeItem> recharges = (ArrayList<RechargeItem>) bundle.getSerializable("recharge");
            rechargeList.clear();
            rechargeList.addAll(recharges);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Width and height of -1 mean MATCH_PARENT, so the sheet spans the window and sits at the
        // bottom; setWindowLayout returns quietly if the dialog or window is missing.
        setWindowLayout(-1, -1, Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle)
    {
        View view = inflater.inflate(R.layout.gaea_recharge_dialog, container, false);
        bindViews(view);
        // setupData writes into the views, so bindViews must run first.
        setupData();
        return view;
    }

    private void bindViews(View view) {
        this.balanceView = ((TextView)view.findViewById(R.id.tv_count));
        this.countView = ((TextView)view.findViewById(R.id.tv_recharge_count));
        this.typeView = ((TextView)view.findViewById(R.id.tv_recharge_type));
        this.payButton = ((TextView)view.findViewById(R.id.tv_torecharge));
        this.payButton.setClickable(true);
        // Tapping the area above the sheet closes it; dismissAllowingStateLoss does not throw if
        // the host has already saved its state.
        RelativeLayout topLayout = (RelativeLayout)view.findViewById(tv.miroro.hades.R.id.rl_top);
        topLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                RechargeBottomDialog.this.dismissAllowingStateLoss();
            }
        });
        this.payButton.setOnClickListener(this);
        this.typeView.setOnClickListener(this);
        this.countView.setOnClickListener(this);
    }

    private void setupData()
    {
        // Registers the app id with the WeChat SDK; payWith later asks wxApi which API level the
        // installed app supports, and asks qqApi whether QQ can pay.
        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, WeChatPayStrategy.appId);
        wxApi.registerApp(WeChatPayStrategy.appId);
        qqApi = com.tencent.mobileqq.openpay.api.OpenApiFactory.getInstance(context, QPayStrategy.appId);
        payInfo = PayConfigs.getAppParam();
        if(!AppUtils.isEmpty(balance))
        {
            this.balanceView.setText(context.getString(R.string.gaea_balance_cout, new Object[] { balance }));
        }
        // The amount list is built only when more than two items arrive. Otherwise filteredList
        // stays empty, and both the count popup and the pay button do nothing.
        if ((!AppUtils.isEmptyList(rechargeList)) && (rechargeList.size() > 2))
        {
            this.filteredList.clear();
            int num = 0;
            // Keeps the first three items, in list order, whose amount reaches minAmount. For
            // example, amounts 6, 30, 68, 128, 328 with minAmount 30 give 30, 68, 128, followed by
            // the custom entry, so the count popup has the four entries it needs to open.
            for (int i = 0; i < rechargeList.size(); i++)
            {
                RechargeItem ra = (RechargeItem)rechargeList.get(i);
                if (ra.amount >= minAmount)
                {
                    filteredList.add(ra);
                    num += 1;
                }
                if (num >= 3) {
                    break;
                }
            }
            // trailing entry with amount -1 stands for the custom amount option
            RechargeItem ra = new RechargeItem();
            ra.amount = -1;
            filteredList.add(ra);

            // countView shows entry 0, which is the entry the pay button charges.
            String cout = context.getString(R.string.gaea_recharge_cout, new Object[] { StringUtils.format(filteredList.get(0).amount + ""), StringUtils.format(filteredList.get(0).price) });
            this.countView.setText(cout);
            this.countView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.gaea_icon_down), null);
        }
        // Three methods are offered in this order, with type 3 first; the pay button and the type
        // popup go by list position, not by the selected flags.
        PayMethod wxmethod = new PayMethod();
        wxmethod.type = 3;
        wxmethod.name = context.getString(R.string.gaea_weixin);
        wxmethod.selected = true;
        payMethods.add(wxmethod);
        PayMethod wxmethodplus = new PayMethod();
        wxmethodplus.type = 1;
        wxmethodplus.name = context.getString(R.string.gaea_ali_pay);
        wxmethodplus.selected = false;
        payMethods.add(wxmethodplus);
        PayMethod qqMethod = new PayMethod();
        qqMethod.type = 11;
        qqMethod.name = context.getString(R.string.gaea_qq);
        qqMethod.selected = false;
        payMethods.add(qqMethod);
        this.typeView.setText(((PayMethod)payMethods.get(0)).name);
        this.typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.gaea_icon_down), null);
        // optString returns an empty string for a missing key; on malformed JSON the exception is
        // only printed, and both origin fields stay null.
        if (!AppUtils.isEmpty(extraJson)) {
            try {
                JSONObject obj = new JSONObject(extraJson);
                fromView = obj.optString("_fromView");
                fromPos = obj.optString("_fromPos");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One ProgressDialog is built on the first call and reused; later calls only change its
     * message and whether it can be cancelled, and show it if it is hidden.
     */
    public void showProgress(String message, boolean cancelable)
    {
        if (this.progressDialog == null)
        {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.requestWindowFeature(1);
        }
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(cancelable);
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    public void hideProgress() {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Adds itself in a transaction committed with state loss allowed, so showing it after the host
     * saved its state does not throw the way a plain commit would.
     */
    @Override
    public void show(FragmentManager manager, String tag)
    {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Applies the sizes always and the gravity only when it is positive, so a gravity of 0 keeps
     * the window's own setting.
     */
    public void setWindowLayout(int width, int height, int gravity)
    {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        if (gravity > 0) {
            lp.gravity = gravity;
        }
        window.setAttributes(lp);
    }

    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.tv_recharge_count)
        {
            // The popup needs four entries, three amounts plus the custom one; with fewer matching
            // amounts it never opens.
            if (AppUtils.isEmptyList(filteredList)) {
                return;
            }
            if (filteredList.size() <= 3) {
                return;
            }
            if (countPopup == null)
            {
                countPopup = new RechargePopup(context, filteredList, new RechargePopup.PopupItemListener()
                {
                    public void onItemClick(int position)
                    {
                        // Row 3 is the trailing custom entry. Picking it calls the listener's
                        // onPayStart and closes the popup, leaving the current amount unchanged.
                        if (position == 3)
                        {
                            if (listener != null) {
                                listener.onPayStart();
                            }
                            countPopup.dismiss();
                            return;
                        }
                        // Moves the picked entry to the front and keeps the rest in order. For
                        // example, [A, B, C, custom] with position 2 gives [C, A, B, custom]; the
                        // custom entry stays last because position cannot be 3 here.
                        ArrayList<RechargeItem> listplus = new ArrayList();
                        for (int i = 0; i < filteredList.size(); i++)
                        {
                            RechargeItem pa = (RechargeItem)filteredList.get(i);
                            if (i == position) {
                                listplus.add(0, pa);
                            }
                            else {
                                listplus.add(pa);
                            }
                        }
                        filteredList.clear();
                        filteredList.addAll(listplus);

                        String cout = context.getString(R.string.gaea_recharge_cout, new Object[] { StringUtils.format(filteredList.get(0).amount + ""), StringUtils.format(((RechargeItem)filteredList.get(0)).price) });
                        countView.setText(cout);
                        countPopup.dismiss();
                        countView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.gaea_icon_down), null);
                    }
                });
            }
            // A second tap while the popup is open is ignored.
            if (countPopup.isShowing()) {
                return;
            }
            // Refreshed on every show, because filteredList has been reordered since the popup was
            // built.
            countPopup.setAmounts(filteredList);
            Point p = DisplayUtils.getScreenSize(context);
            int[] loc = new int[2];
            countView.getLocationOnScreen(loc);
            // The y offset is the distance from the view's top edge to the screen bottom, minus
            // 5dp. For example, a screen height of 1920px, a view top at 1700 and 5dp equal to
            // 15px give 205.
            countPopup.showAtLocation(this.countView, 85, DisplayUtils.dp2px(context, 8.0F), p.y - loc[1] - DisplayUtils.dp2px(context, 5.0F));
            // The arrow points up while the popup is open; the dismiss listener turns it back down
            // however the popup closes.
            countView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.gaea_icon_up), null);
            countPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                public void onDismiss()
                {
                    countView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.gaea_icon_down), null);
                }
            });
        }
        else if (id == R.id.tv_recharge_type)
        {
            if (AppUtils.isEmptyList(payMethods)) {
                return;
            }
            if (typePopup == null)
            {
                // The trailing int argument selects the method-list constructor, which hides the
                // third row.
                typePopup = new RechargePopup(context, payMethods, new RechargePopup.PopupItemListener()
                {
                    public void onItemClick(int position)
                    {
                        // Same move-to-front reordering as the amount list. For example, types [3,
                        // 1, 11] with position 2 give [11, 3, 1].
                        ArrayList<PayMethod> listplus = new ArrayList();
                        for (int i = 0; i < payMethods.size(); i++)
                        {
                            PayMethod pa = (PayMethod)payMethods.get(i);
                            if (i == position) {
                                listplus.add(0, pa);
                            }
                            else {
                                listplus.add(pa);
                            }
                        }
                        payMethods.clear();
                        payMethods.addAll(listplus);

                        typeView.setText(payMethods.get(0).name);
                        typePopup.dismiss();
                        typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.gaea_icon_down), null);
                    }
                }, 0);
            }
            if (typePopup.isShowing()) {
                return;
            }
            typePopup.setMethods(payMethods);
            Point p = DisplayUtils.getScreenSize(context);
            int[] loc = new int[2];
            typeView.getLocationOnScreen(loc);
            typePopup.showAtLocation(this.typeView, 85, DisplayUtils.dp2px(context, 8.0F), p.y - loc[1] - DisplayUtils.dp2px(context, 5.0F));
            typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.gaea_icon_up), null);
            typePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                public void onDismiss()
                {
                    typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.gaea_icon_down), null);
                }
            });
        }
        else if (id == R.id.tv_torecharge)
        {
            // Nothing happens until an amount, a method, the user data and the app pay config are
            // all present.
            if ((AppUtils.isEmptyList(filteredList)) || (AppUtils.isEmptyList(payMethods)) || (this.userParam == null) || (this.payInfo == null)) {
                return;
            }
            // Entry 0 of each list is what gets paid; both are captured as finals for the order
            // callback.
            final RechargeItem item = filteredList.get(0);
            final PayMethod method = payMethods.get(0);
            if ((item == null) || (method == null)) {
                return;
            }
            // The order is created on the server first. Each callback checks isInactive, so
            // replies that arrive after the sheet is closed are ignored.
            PayApi.createOrder(new ReportCallback()
            {
                public void onStart()
                {
                    if (isInactive()) {
                        return;
                    }
                    if (payButton != null) {
                        // The button stays disabled until a reply arrives, which blocks duplicate
                        // orders from repeated taps.
                        payButton.setClickable(false);
                    }
                    showProgress(context.getString(R.string.gaea_order_making), true);
                }

                public void onSuccess(String apiCode, JSONObject responseJson)
                {
                    if (isInactive()) {
                        return;
                    }
                    if (payButton != null) {
                        payButton.setClickable(true);
                    }
                    if (responseJson != null)
                    {
                        int code = responseJson.optInt("code");
                        String msg = responseJson.optString("message");
                        JSONObject data = responseJson.optJSONObject("data");
                        // A reply with code 0 and a data object must carry both tradeNo and
                        // amount. If either is empty, onFailure runs with an empty message, which
                        // shows the generic failure toast.
                        if ((code == 0) && (data != null))
                        {
                            tradeParam = new PayTradeParam();
                            tradeParam.tradeNo = data.optString("tradeNo");
                            tradeParam.amount = data.optString("amount");
                            tradeParam.fromPos = fromPos;
                            tradeParam.fromView = fromView;
                            if ((AppUtils.isEmpty(tradeParam.tradeNo)) || (AppUtils.isEmpty(tradeParam.amount))) {
                                onFailure(code, "");
                                return;
                            }
                            // The order progress dialog stays up; payWith replaces its message,
                            // and it is hidden later by payCallback or before an app-missing
                            // dialog appears.
                            payWith(method);
                        }
                        else {
                            onFailure(code, msg);
                        }
                    }
                }

                public void onFailure(int code, String message)
                {
                    if (isInactive()) {
                        return;
                    }
                    if (payButton != null) {
                        payButton.setClickable(true);
                    }
                    hideProgress();
                    // Shows the server's message when there is one, otherwise the generic failure
                    // text.
                    if (AppUtils.isEmpty(message)) {
                        ToastUtils.show(context, context.getString(R.string.gaea_on_pay_failed));
                    } else {
                        ToastUtils.show(context, message);
                    }
                }
            }, item.amount, item.price, roomId, fromView, fromPos);
        }
    }

    public void setPayActionListener(PayActionListener listener) {
        this.listener = listener;
    }

    private void payWith(PayMethod payMethod) {
        // isPaying is static, so a payment still running from any instance blocks this one.
        if (isPaying)
        {
            Logger.debug("RechargeBottomDialog", "pay method:" + RechargeBottomDialog.payMethod + " isPaying");
            return;
        }
        if (tradeParam == null) {
            return;
        }
        // Only types 1, 3 and 11 start anything; any other type leaves the progress dialog showing
        // and starts nothing.
        switch (payMethod.type)
        {
            case 1:
                showProgress(this.context.getString(R.string.gaea_ali_pay), false);
                startPay(1);
                break;
            case 3:
                showProgress(context.getString(R.string.gaea_weixin), false);
                // The installed app's supported API level decides between paying and showing a
                // dialog that offers to open the WeChat site.
                int wxSdkVersion = wxApi.getWXAppSupportAPI();
                // installed WeChat is too old to support payment
                if (wxSdkVersion < 553779201)
                {
                    isPaying = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle(getString(R.string.gaea_info_title));
                    builder.setMessage(getString(R.string.gaea_pay_wx_dlg_info_content));
                    builder.setNegativeButton(getString(R.string.gaea_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // OK opens the site only when some activity can handle the view
                            // intent; Cancel only closes the dialog.
                            String url = "http://weixin.qq.com/";
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            if (DisplayUtils.isIntentAvailable(context, intent)) {
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.gaea_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    hideProgress();
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    startPay(3);
                }
                break;
            case 11:
                showProgress(context.getString(R.string.gaea_qq), false);
                // QQ is checked first for being installed and then for supporting the pay API; the
                // first check that fails picks the message.
                boolean qqsdk = qqApi.isMobileQQInstalled();
                String errormsg = null;
                if (!qqsdk) {
                    errormsg = getString(R.string.gaea_pay_qq_dlg_info_content);
                } else if (!qqApi.isMobileQQSupportApi("pay")) {
                    errormsg = getString(R.string.gaea_pay_qq_version_dlg_info_content);
                }
                if (errormsg != null)
                {
                    isPaying = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle(getString(R.string.gaea_info_title));
                    builder.setMessage(errormsg);
                    builder.setNegativeButton(getString(R.string.gaea_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // As in the WeChat branch, the link opens only when some activity can
                            // handle it.
                            String url = "http://im.qq.com/mobileqq/";
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            if (DisplayUtils.isIntentAvailable(context, intent)) {
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.gaea_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    hideProgress();
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    startPay(11);
                }
                break;
        }

    }

    /**
     * Releases any earlier handler, records the type in the static field, and builds a handler for
     * that type. The handler is given the host Activity, so context must be one. Types 3 and 11
     * leave isPaying false, so the payWith guard only covers the other types.
     */
    private void startPay(int payMethod) {
        resetPayState();
        RechargeBottomDialog.payMethod = payMethod;
        payHandler = PayHandlerFactory.create(payMethod);
        payHandler.setActivity((Activity)context);
        if ((payMethod != 3) && (payMethod != 11)) {
            isPaying = true;
        }
        payHandler.pay(payInfo, null, tradeParam, userParam, payCallback);
    }

    /**
     * Also called from onDestroy, so closing the dialog leaves no static flag set.
     */
    private void resetPayState()
    {
        if (payHandler != null)
        {
            payHandler.release();
            payHandler = null;
        }
        payMethod = -1;
        isPaying = false;
    }

    public void onDestroy() {
        resetPayState();
        super.onDestroy();
    }

    /**
     * Created along with the fragment, so startPay can pass it to any handler.
     */
    private PayHandler.PayCallback payCallback = new PayHandler.PayCallback()
    {
        public void onPayStart()
        {
            hideProgress();
        }

        public void onPayPending() {
            ToastUtils.showRes(context, R.string.gaea_dealing);
        }

        public void onPaySuccess(int errorCode) {
            isPaying = false;
            hideProgress();
            RechargeBottomDialog.this.onPaySuccess(errorCode);
        }

        // Maps errorInfo as follows: 0 shows the order-error toast, 1 the amount error, -2 a
        // network toast, 2 the card error, and anything else the generic failure. Only 1, 2 and
        // the generic case also call notifyOrder.
        public void onPayFailure(int errorCode, int errorInfo) {
            isPaying = false;
            hideProgress();
            if (errorInfo == 0) {
                showOrderError();
            } else if (errorInfo == 1) {
                showAmountError();
            } else if (errorInfo == -2) {
                ToastUtils.showRes(context, R.string.gaea_net_error);
            } else if (errorInfo == 2) {
                showCardError();
            } else {
                showPayFailed();
            }
        }

        // tradeParam is set here, because startPay runs only after payWith has checked it.
        public void onPayCancel(int errorCode) {
            isPaying = false;
            hideProgress();
            showPayCanceled();
        }
    };

    /**
     * Unlike the other error helpers, this one does not call notifyOrder.
     */
    private void showOrderError()
    {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_on_order_error), Toast.LENGTH_LONG).show();
    }

    private void showCardError() {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_on_card_error), Toast.LENGTH_LONG).show();
        notifyOrder("");
    }

    private void showAmountError() {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_jine_bufu), Toast.LENGTH_LONG).show();
        notifyOrder("");
    }

    private void showPayFailed()
    {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_on_pay_failed), Toast.LENGTH_LONG).show();
        notifyOrder("");
    }

    /**
     * Reports the outcome through notifyOrder and then cancels the server order by its tradeNo.
     */
    private void showPayCanceled()
    {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_on_pay_canceled), Toast.LENGTH_LONG).show();
        notifyOrder("");
        PayApi.cancelOrder(tradeParam.tradeNo);
    }

    /**
     * Shows the success toast, reports through notifyOrder, then runs checkAndNotify with the
     * given code.
     */
    private void onPaySuccess(int payMethod)
    {
        isPaying = false;
        Logger.debug("RechargeBottomDialog", "mAliPay isPaying no");
        Toast.makeText(context, getString(R.string.gaea_on_pay_success), Toast.LENGTH_LONG).show();
        notifyOrder("");
        checkAndNotify(payMethod);
    }

    /**
     * Every caller passes an empty dealInfo; the config, trade and user parameters go along with
     * it.
     */
    private void notifyOrder(String dealInfo) {
        Logger.debug("RechargeBottomDialog", " NotifyOrderEx");
        PayApi.notifyOrder(dealInfo, payInfo, tradeParam, userParam);
    }

    private void checkAndNotify(int payMethod) {
        if (context == null) {
            return;
        }
        if ((userParam == null) || (AppUtils.isEmpty(userParam.uid))) {
            return;
        }
        if ((tradeParam == null) || (AppUtils.isEmpty(tradeParam.tradeNo)) || (AppUtils.isEmpty(tradeParam.amount))) {
            return;
        }
        switch (payMethod)
        {
            case 1:
            case 11:
            default:
                break;
        }

    }

    /**
     * True once the context is gone or the dialog is missing or hidden; the order callbacks use it
     * to drop late results.
     */
    public boolean isInactive()
    {
        return (context == null) || (getDialog() == null) || (!getDialog().isShowing());
    }

    /**
     * Its only call is made when the count popup's custom row is picked.
     */
    public static abstract interface PayActionListener
    {
        public abstract void onPayStart();
    }
}
