/*
 * Base for bottom-anchored, full-width login dialogs that share a phone field, a country-code
 * label and an SMS code button. A subclass calls bindViews with its inflated view, which wires the
 * shared views and prefills the saved phone and the stored area code. Tapping send-code saves the
 * phone and calls sendSms with the current smsType and areaCode. On success it starts a 59-tick
 * countdown that keeps the button disabled until the countdown completes or cancelCountdown
 * disposes it. Tapping the country code opens AreaCodeActivity with this dialog as its listener,
 * and loginMode is the result LoginManager reads through getResult after dismiss.
 */
package com.jalvebex.miroro.lite.view.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.AreaCodeVo;
import com.jalvebex.miroro.lite.task.TimerListener;
import com.jalvebex.miroro.lite.task.TimerTaskManager;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.utils.StatusCodes;
import com.jalvebex.miroro.lite.widget.dialog.BaseAlertDialog;
import com.jalvebex.miroro.lite.widget.dialog.WindowParams;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import io.reactivex.disposables.Disposable;

import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public abstract class BaseLoginDialog extends BaseAlertDialog implements View.OnClickListener, AreaCodeActivity.AreaCodeSelectListener {
    protected TextView titleText;
    protected ImageButton closeButton;
    protected EditText phoneInput;
    protected EditText codeInput;
    protected TextView countryCodeText;
    protected TextView sendCodeText;

    /**
     * Used when no area code has been saved yet.
     */
    private static final int defaultAreaCode = 86;
    protected int areaCode = defaultAreaCode;
    protected int smsType = StatusCodes.smsLogin;
    /**
     * Returned by getResult. The value 0 comes from the base getInitialMode or from the close
     * button, and it matches none of the LoginManager MODE constants.
     */
    protected int loginMode;

    /**
     * Kept so cancelCountdown can stop the timer; null means no countdown is running.
     */
    protected Disposable countdownDisposable;

    /**
     * Drives the send-code button through a countdown. It disables the button at start, relabels
     * it with the remaining tick on each tick, and restores the plain label and enabled state when
     * done.
     */
    protected TimerListener countdownListener = new TimerListener() {
        @Override
        public void onStart() {
            if (null != sendCodeText) {
                sendCodeText.setEnabled(false);
            }
        }

        @Override
        public void onTick(long tick) {
            if (null != sendCodeText) {
                sendCodeText.setText(getContext().getString(R.string.mine_login_send_code_count_down, tick));
            }
        }

        @Override
        public void onComplete() {
            if (null != sendCodeText) {
                sendCodeText.setText(R.string.mine_login_send_code);
                sendCodeText.setEnabled(true);
            }
        }

        @Override
        public void onCancel() {
            // A cancelled countdown resets the button the same way as one that finishes normally.
            onComplete();
        }
    };

    public BaseLoginDialog(Context context) {
        super(context, R.style.RecAlertDialog_Bottom);
        // This calls an overridable method from the constructor, when subclass fields are not yet
        // initialized, so overrides must not read them; LoginDialog returns a constant.
        loginMode = getInitialMode();
    }

    @Override
    protected WindowParams createLayoutParams(int w, int h) {
        WindowParams params = new WindowParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        return params;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected boolean shouldDisableImeFocus() {
        return true;
    }

    /**
     * 绑定通用视图,包括头部和验证码,子类根据需要单独绑定其他视图
     */
    protected void bindViews(View v) {
        // These ids must exist in the subclass layout, or the listener calls below act on null
        // views.
        titleText = (TextView) v.findViewById(R.id.tv_login_title);
        closeButton = (ImageButton) v.findViewById(R.id.btn_close);
        sendCodeText = (TextView) v.findViewById(R.id.tv_send_code);
        phoneInput = (EditText) v.findViewById(R.id.edt_phone);
        codeInput = (EditText) v.findViewById(R.id.edt_code);
        countryCodeText = (TextView) v.findViewById(R.id.tv_country_code);

        closeButton.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);

        final String phone = LoginManager.getInstance().getSavedPhone();
        // Prefills the number stored by savePhone and puts the cursor at its end, so typing
        // continues after it.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }

        // The code is read on every bind, so one picked earlier in AreaCodeActivity shows up here;
        // a stored 44 becomes "+44".
        areaCode = KvPreferences.getDefault().getInt("DISK_CACHE_KEY_AREA_CODE", defaultAreaCode);
        countryCodeText.setText("+" + areaCode);

        // Outside touches and the default back handling no longer cancel the dialog; onBackPressed
        // below still cancels it explicitly.
        setCancelable(false);
    }

    /**
     * Subclasses override this to choose the mode the constructor stores in loginMode.
     */
    protected int getInitialMode() {
        return 0;
    }

    public int getResult() {
        return loginMode;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Resetting to 0 tells LoginManager to open no follow-up dialog, only to clear the
            // saved phone.
            loginMode = 0;
            dismiss();
            return;
        }

        if (v == sendCodeText) {
            final String phone = phoneInput.getText().toString();
            // The phone is checked before any request; an empty field shows a hint and takes
            // focus.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showResText(R.string.mine_login_hint_input_phone);
                phoneInput.requestFocus();
                return;
            }
            // Saved before sending, so the number is kept even if the request fails.
            LoginManager.getInstance().savePhone(phone);

            MiroroApi.sendSms(phone, smsType, areaCode, new DefaultKSHttpCallback() {
                @Override
                public void onStart() {
                    // Disabling the button in onStart blocks repeat taps while the request runs. A
                    // failure re-enables it, and success hands the button over to the countdown.
                    super.onStart();
                    if (null != sendCodeText) {
                        sendCodeText.setEnabled(false);
                    }
                }

                @Override
                public void onResultWithData(String responseBodyString, String message, String data) {
                    // 发送成功
                    codeInput.requestFocus();
                    // The countdown runs 59 ticks; the listener re-enables the button only when it
                    // completes or is cancelled.
                    countdownDisposable = TimerTaskManager.getInstance().startTimer(59, countdownListener);
                }

                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                    if (null != sendCodeText) {
                        sendCodeText.setEnabled(true);
                    }

                    // For this response code a confirm dialog is shown instead of a toast.
                    // Confirming sets loginMode to password mode and dismisses this dialog, so
                    // LoginManager's dismiss handling sees that mode.
                    if (httpCode == 1105) {
                            SweetAlertDialog alertDialog =  new SweetAlertDialog(getContext(), 0)
                                    .setCancelClickListener(new SweetAlertDialog.SweetAlertOnClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }).setConfirmClickListener(new SweetAlertDialog.SweetAlertOnClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            loginMode = LoginManager.MODE_LOGIN_PASSWORD;
                                            sweetAlertDialog.dismiss();
                                            BaseLoginDialog.this.dismiss();
                                        }
                                    }).setCancelText(getContext().getString(R.string.alert_dialog_cancel)).setConfirmText(getContext().getString(R.string.um_login)).setContentText(getContext().getString(R.string.this_phonenum_hava_regist_1));
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                    } else {
                        ToastUtil.showText(message);
                    }
                }
            });
            return;
        }

        if (v == countryCodeText) {
            final Context context = getContext();
            // Registered before startActivity so that the activity can call onAreaCodeSelected
            // after a pick.
            AreaCodeActivity.setSelectListener(this);
            final Intent intent = new Intent(context, AreaCodeActivity.class);
            // The dialog's context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
    }

    @Override
    public void dismiss() {
        // Stops the countdown first so its callbacks no longer touch the views of a dismissed
        // dialog.
        cancelCountdown();
        super.dismiss();
    }

    protected void cancelCountdown() {
        if (null != countdownDisposable) {
            countdownDisposable.dispose();
            countdownDisposable = null;
            // The button is reset only when a countdown existed; a second call finds null and does
            // nothing.
            sendCodeText.setText(R.string.mine_login_send_code);
            sendCodeText.setEnabled(true);
        }
    }

    @Override
    public void onAreaCodeSelected(AreaCodeVo areaCode) {
        // A null pick keeps the current code. Otherwise both the field used for requests and the
        // label are updated; the activity has already persisted the code.
        if (null != areaCode) {
            this.areaCode = areaCode.areaCode;
            countryCodeText.setText("+" + areaCode.areaCode);
        }
    }

    @Override
    public void onBackPressed() {
        // cancel() ends in dismiss(), so back also stops the countdown, and loginMode keeps its
        // current value.
        cancel();
    }
}
