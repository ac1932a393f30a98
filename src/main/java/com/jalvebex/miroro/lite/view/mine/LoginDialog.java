/*
 * A login dialog that switches between password and SMS-code modes by showing one of two input
 * rows. A text watcher on the phone, code and password fields keeps the login button enabled only
 * when the fields the current mode needs are filled and the agreement is checked. Login calls
 * either login, with an MD5 digest of the password, or smsLogin, with the code; mLoginCallback
 * blocks double taps and dismisses the dialog on success. Other buttons set loginMode to a
 * LoginManager mode and dismiss, and LoginManager opens the next dialog from that result. The
 * agreement text holds two clickable links and also works as the check toggle.
 */
package com.jalvebex.miroro.lite.view.mine;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.router.Router2;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.net.HttpResponse;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import jalvebex.core.utils.MD5Digest;

import tv.miroro.record.common.widget.textview.DrawableResizeTextView;
import tv.miroro.zues.toolkit.listener.SimpleTextWatcher;
import tv.miroro.zues.widget.span.ClickSpan;
import tv.miroro.zues.widget.span.LinkMovement;
import tv.miroro.zues.widget.span.RichText;

public class LoginDialog extends BaseLoginDialog {
    private LinearLayout phoneLayout;
    private FrameLayout secretLayout;
    private LinearLayout pwdLayout;
    private EditText pwdInput;
    private TextView resetPwdText;
    private LinearLayout codeLayout;
    private Button loginButton;
    private TextView otherOption1Text;
    private TextView switchModeText;
    private DrawableResizeTextView agreementText;

    public LoginDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        final View v = inflater.inflate(R.layout.mine_login_dialog, container, false);
        // bindViews must run first, because it sets the phoneInput, codeInput and sendCodeText
        // fields that the watcher and switchMode use below.
        bindViews(v);

        phoneLayout = (LinearLayout) v.findViewById(R.id.ll_phone);
        secretLayout = (FrameLayout) v.findViewById(R.id.fl_secret);
        pwdLayout = (LinearLayout) v.findViewById(R.id.ll_pwd);
        pwdInput = (EditText) v.findViewById(R.id.edt_pwd);
        resetPwdText = (TextView) v.findViewById(R.id.tv_reset_pwd);
        codeLayout = (LinearLayout) v.findViewById(R.id.ll_code);
        loginButton = (Button) v.findViewById(R.id.btn_login);
        otherOption1Text = (TextView) v.findViewById(R.id.tv_fun_other1);
        switchModeText = (TextView) v.findViewById(R.id.tv_fun_other2);
        agreementText = (DrawableResizeTextView) v.findViewById(R.id.tv_agreement);

        resetPwdText.setOnClickListener(this);
        otherOption1Text.setOnClickListener(this);
        switchModeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        // One watcher serves all three fields; each edit re-evaluates the login button for the
        // current mode.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                refreshLoginButton();
            }
        };

        phoneInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
        pwdInput.addTextChangedListener(textWatcher);
        loginButton.setEnabled(false);
        // Applies the mode set by the constructor or by showWithMode, so the first layout shows
        // the right input row.
        switchMode(loginMode);

        setupAgreementSpans();

        return v;
    }

    private void setupAgreementSpans() {
        final String agreementTxt = getContext().getString(R.string.mine_register_agreement);
        final String agreement1Txt = getContext().getString(R.string.mine_register_agreement1);
        final String agreement2Txt = getContext().getString(R.string.mine_register_agreement2);
        RichText richText = new RichText(agreementTxt);
        // 14 and 49 are the agreement types passed to AgreementUrls
        int index1 = agreementTxt.indexOf(agreement1Txt);
        final ClickSpan clickSpan1 = createLinkSpan(agreement1Txt, 14);
        // Each link covers exactly the substring that indexOf finds, so each link text has to
        // appear inside the full agreement string.
        richText.setSpan(clickSpan1, index1, index1 + agreement1Txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int index2 = agreementTxt.indexOf(agreement2Txt);
        final ClickSpan clickSpan2 = createLinkSpan(agreement2Txt, 49);
        richText.setSpan(clickSpan2, index2, index2 + agreement2Txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovement lets taps reach the click handlers of the spans.
        agreementText.setMovementMethod(LinkMovement.getInstance());
        agreementText.setFocusable(false);
        agreementText.setText(richText);
    }

    /**
     * Set by a link tap and read by the agreement text's click handler, so opening a link does not
     * also toggle the check.
     */
    private boolean agreementClicked = false;
    private ClickSpan createLinkSpan(final String txt, final int agreementType) {
        // Links use a fixed color and are underlined. Tapping one opens the agreement of the given
        // type, with the link text as the page title.
        ClickSpan clickSpan = new ClickSpan(getContext(), new ClickSpan.LinkSpanConfig(txt, Color.parseColor("#FF537B"),
                view -> openAgreement(agreementType, txt, view)));
        clickSpan.setUnderline(true);
        return clickSpan;
    }

    private void openAgreement(int agreementType, String title, View view) {
        agreementClicked = true;
        final String url = AgreementUrls.getUrl(agreementType);
        Router2.openWeb(getContext(), url, title);
    }

    /**
     * The mode is set before show(), so the switchMode call in createContentView uses it.
     */
    public void showWithMode(int mode) {
        loginMode = mode;
        show();
    }

    /**
     * Besides swapping the rows, this cancels any running countdown and resets the send-code
     * button. It then re-checks the login button, because different fields now count.
     */
    private void switchMode(int mode) {
        loginMode = mode;

        cancelCountdown();
        if (mode == LoginManager.MODE_LOGIN_PASSWORD) {
            pwdLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            switchModeText.setText(R.string.mine_login_title_login_by_code);
        } else {
            cancelCountdown();
            pwdLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            switchModeText.setText(R.string.mine_register_login_by_pwd);
            sendCodeText.setText(R.string.mine_login_send_code);
            sendCodeText.setEnabled(true);
        }

        refreshLoginButton();
    }

    private void refreshLoginButton() {
        Editable phone = phoneInput.getText();
        Editable code = codeInput.getText();
        Editable pwd = pwdInput.getText();
        if (loginMode == LoginManager.MODE_LOGIN_PASSWORD) {
            // Example: in password mode, with phone and password filled but the agreement
            // unchecked, the button stays disabled.
            loginButton.setEnabled(phone.length() > 0 && pwd.length() > 0 && agreementText.isChecked());
        } else {
            loginButton.setEnabled(phone.length() > 0 && code.length() > 0 && agreementText.isChecked());
        }
    }

    @Override
    public void onClick(View v) {
        // The base handles the close, send-code and country-code taps. None of those views matches
        // the checks below, so each tap is handled once.
        super.onClick(v);

        if (v == loginButton) {
            final String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showResText(R.string.mine_login_hint_input_phone);
                phoneInput.requestFocus();
                return;
            }
            if (loginMode == LoginManager.MODE_LOGIN_PASSWORD) {
                final String pwd = pwdInput.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showResText(R.string.mine_login_hint_input_pwd);
                    pwdInput.requestFocus();
                    return;
                }

                // The password is sent as its MD5 digest, not as typed.
                MiroroApi.login(phone, MD5Digest.getMD5Digest(pwd), areaCode, mLoginCallback);
            } else {
                // 使用验证码登录
                final String code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showResText(R.string.mine_login_hint_input_code);
                    codeInput.requestFocus();
                    return;
                }

                MiroroApi.smsLogin(phone, codeInput.getText().toString(), areaCode, mLoginCallback);
            }
            return;
        }

        if (v == otherOption1Text) {
            // 其他方式登录(即:去除验证码和密码)
            loginMode = LoginManager.MODE_OTHER_WAY;
            // LoginManager reads the mode set just before dismiss and opens the other-way dialog.
            dismiss();
            return;
        }

        if (v == switchModeText) {
            // 切换登录方式
            if (loginMode == LoginManager.MODE_LOGIN_CODE) {
                // Only the code and password modes toggle; any other loginMode leaves the view
                // unchanged.
                switchMode(LoginManager.MODE_LOGIN_PASSWORD);
            } else if (loginMode == LoginManager.MODE_LOGIN_PASSWORD) {
                switchMode(LoginManager.MODE_LOGIN_CODE);
            }
            return;
        }

        if (v == resetPwdText) {
            // When LoginManager sees this result, it opens the reset-password dialog.
            loginMode = LoginManager.MODE_LOGIN_RESET_PASSWORD;
            dismiss();
            return;
        }

        if (v == agreementText) {
            // A tap that came from a link only clears the flag. A plain tap flips the check and
            // re-evaluates the login button.
            if (!agreementClicked) {
                agreementText.setChecked(!agreementText.isChecked());
                refreshLoginButton();
            }
            agreementClicked = false;
            return;
        }
    }

    @Override
    protected int getInitialMode() {
        // Password mode is the starting mode unless showWithMode sets another.
        return LoginManager.MODE_LOGIN_PASSWORD;
    }

    /**
     * Callback tied to this dialog. It stops the login button taking clicks while a request runs
     * and restores it when a result arrives.
     */
    private LoginCallback mLoginCallback = new LoginCallback() {
        @Override
        public void onResultWithData(String responseBodyString, String message, String data) {
            super.onResultWithData(responseBodyString, message, data);

            // When the response arrives after the dialog has closed, dismiss is skipped; super has
            // already stored the login state.
            if (!isShowing()) {
                return;
            }

            // loginMode is still password or code here, so LoginManager's dismiss handling clears
            // the saved phone.
            dismiss();
        }

        @Override
        public void onResultWithCode(String responseBodyString, int httpCode, String message) {
            // This also receives the -1 parse error from LoginCallback.
            ToastUtil.showText(message);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (null != loginButton) {
                loginButton.setClickable(false);
            }
        }

        @Override
        public void onResult(HttpResponse response) {
            // The login button takes clicks again here and nowhere else in this callback.
            super.onResult(response);
            if (null != loginButton) {
                loginButton.setClickable(true);
            }
        }
    };
}
