/*
 * A two-page phone registration dialog. The first page takes a phone number and an SMS code, and
 * Next is enabled only once both are filled in and the agreement line is checked. Next sends
 * MiroroApi.verifySms, and on success the ViewFlipper moves to the second page. That page takes a
 * password, a nickname and an optional gender, and Register sends them together with the phone,
 * code and verifyType captured at verification. Tapping either alternate-function text, or
 * registering successfully, sets loginMode and then dismisses the dialog.
 */
package com.jalvebex.miroro.lite.view.mine;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.router.Router2;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.utils.Md5Utils;
import com.jalvebex.miroro.lite.utils.StatusCodes;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import tv.miroro.record.common.widget.textview.DrawableResizeTextView;
import tv.miroro.zues.toolkit.listener.SimpleTextWatcher;
import tv.miroro.zues.widget.span.ClickSpan;
import tv.miroro.zues.widget.span.LinkMovement;
import tv.miroro.zues.widget.span.RichText;

public class RegisterDialog extends BaseLoginDialog
{
    private ViewFlipper viewFlipper;
    private Button btnNext;

    private LinearLayout llFun;
    private TextView tvFunOther1;
    private TextView tvFunOther2;
    /**
     * Acts as a checkbox through isChecked/setChecked, and also carries the two clickable
     * agreement links.
     */
    private DrawableResizeTextView tvAgreement;
    private EditText edtPwd;
    private ImageButton btnPwdVisible;
    private EditText edtNickname;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private Button btnRegister;

    /**
     * Captured when Next is pressed and reused by Register, so the registration uses the values
     * that were verified, not whatever the first page holds later.
     */
    private String phone, code;
    private int verifyType;

    /**
     * Set by openAgreement and cleared in onClick's tvAgreement branch, so a tap on a link does
     * not also count as a tap on the checkbox.
     */
    private boolean agreementClicked = false;
    public RegisterDialog(Context context)
    {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.mine_register_dialog, container, false);
        // bindViews receives the inflated layout before phoneInput and codeInput get their
        // watchers below.
        bindViews(root);
        smsType = StatusCodes.smsRegister;

        viewFlipper = (ViewFlipper) root.findViewById(R.id.view_flipper);
        btnNext = (Button) root.findViewById(R.id.btn_next);

        llFun = (LinearLayout) root.findViewById(R.id.ll_fun);
        tvFunOther1 = (TextView) root.findViewById(R.id.tv_fun_other1);
        tvFunOther2 = (TextView) root.findViewById(R.id.tv_fun_other2);
        tvAgreement = (DrawableResizeTextView) root.findViewById(R.id.tv_agreement);
        edtPwd = (EditText) root.findViewById(R.id.edt_pwd);
        btnPwdVisible = (ImageButton) root.findViewById(R.id.btn_pwd_visible);
        edtNickname = (EditText) root.findViewById(R.id.edt_nickname);
        rbMale = (RadioButton) root.findViewById(R.id.rb_male);
        rbFemale = (RadioButton) root.findViewById(R.id.rb_female);
        btnRegister = (Button) root.findViewById(R.id.btn_register);

        // Re-evaluates the Next button after every edit to the phone or code field.
        TextWatcher submitWatcher = new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                super.afterTextChanged(s);
                updateSubmitState();
            }
        };
        // Enables Register whenever both the password and the nickname are non-empty. The 6 to 20
        // character password rule is checked only on click.
        TextWatcher submitRegisterWatcher = new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                super.afterTextChanged(s);
                Editable nEditable = edtPwd.getText();
                Editable pEditable = edtNickname.getText();
                btnRegister.setEnabled(nEditable.length() > 0 && pEditable.length() > 0);
            }
        };

        // Both buttons start disabled and stay that way until a watcher (or the agreement toggle)
        // sees valid input.
        btnNext.setEnabled(false);
        btnRegister.setEnabled(false);
        phoneInput.addTextChangedListener(submitWatcher);
        codeInput.addTextChangedListener(submitWatcher);
        edtPwd.addTextChangedListener(submitRegisterWatcher);
        edtNickname.addTextChangedListener(submitRegisterWatcher);
        tvFunOther1.setOnClickListener(this);
        tvFunOther2.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPwdVisible.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Unselected means the password is masked, which matches the toggle logic in onClick.
        btnPwdVisible.setSelected(false);
        tvAgreement.setOnClickListener(this);

        // The gender sent on register is read from isChecked, not from these tags.
        rbMale.setTag("male");
        rbFemale.setTag("female");

        String allText = getContext().getString(R.string.mine_register_agreement);
        String text1 = getContext().getString(R.string.mine_register_agreement1);
        String text2 = getContext().getString(R.string.mine_register_agreement2);
        RichText richText = new RichText(allText);

        // The full agreement string must contain both link strings, or indexOf returns -1 and the
        // span range is invalid. For example, if text1 starts at index 7 and has 6 characters, the
        // span covers 7 up to 13, with 13 excluded.
        int i1 = allText.indexOf(text1);
        int i2 = text1.length() + i1;
        richText.setSpan(createAgreementSpan(text1, 14), i1, i2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int i3 = allText.indexOf(text2);
        int i4 = text2.length() + i3;
        richText.setSpan(createAgreementSpan(text2, 49), i3, i4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovement lets the ClickSpans receive taps.
        tvAgreement.setMovementMethod(LinkMovement.getInstance());
        // setMovementMethod makes a TextView focusable, so focus is turned off again afterwards.
        tvAgreement.setFocusable(false);
        tvAgreement.setText(richText);
        return root;
    }

    /**
     * Builds an underlined link span in the given color. A tap on it opens the agreement for that
     * type, with the link text as the page title.
     */
    private ClickSpan createAgreementSpan(String text, int type)
    {
        ClickSpan.LinkSpanConfig linkSpanConfig = new ClickSpan.LinkSpanConfig(text,
                Color.parseColor("#FF537B"), v -> RegisterDialog.this.openAgreement(type, text, v));
        ClickSpan webSpan = new ClickSpan(getContext(), linkSpanConfig);
        webSpan.setUnderline(true);
        return webSpan;
    }

    /**
     * Raises agreementClicked first, so the view click that follows the span tap does not toggle
     * the checkbox, then opens the web page for the URL that AgreementUrls gives for this type.
     */
    private void openAgreement(int type, String title, View v)
    {
        agreementClicked = true;
        String agreementUrl = AgreementUrls.getUrl(type);
        Router2.openWeb(getContext(), agreementUrl, title);
    }

    /**
     * Called from the phone/code watcher and after each agreement toggle, so unchecking the
     * agreement disables Next even when both fields are filled.
     */
    private void updateSubmitState()
    {
        Editable pEditable = phoneInput.getText();
        Editable nEditable = codeInput.getText();
        btnNext.setEnabled(pEditable.length() > 0 && nEditable.length() > 0 && tvAgreement.isChecked());
    }

    @Override
    public void onClick(View v)
    {
        // The superclass handles its own views first, and then this method branches on which view
        // was clicked.
        super.onClick(v);
        if (v == tvFunOther1)
        {
            // Records which alternate mode the user chose before the dialog closes.
            loginMode = 3;
            dismiss();
        }
        else if (v == tvFunOther2)
        {
            loginMode = 4;
            dismiss();
        }
        else if (v == btnNext)
        {
            // Rechecks the fields even though Next is only enabled when both are non-empty.
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone))
            {
                ToastUtil.showResText(R.string.mine_login_hint_input_phone);
                phoneInput.requestFocus();
                return;
            }
            String code = codeInput.getText().toString();
            if (TextUtils.isEmpty(code))
            {
                ToastUtil.showResText(R.string.mine_login_hint_input_code);
                codeInput.requestFocus();
                return;
            }
            // Disabled while the verification request is in flight, so a second tap cannot send it
            // again. Both callbacks re-enable it.
            btnNext.setEnabled(false);
            this.phone = phone;
            this.code = code;
            // The current area code is stored as verifyType and passed to register later.
            this.verifyType = areaCode;
            MiroroApi.verifySms(smsType, phone, code, areaCode, new DefaultKSHttpCallback()
            {
                @Override
                public void onResultWithData(String responseBodyString, String message, String data)
                {
                    if (viewFlipper != null)
                    {
                        // Verification succeeded, so the flipper moves to the password/nickname
                        // page.
                        viewFlipper.showNext();
                    }
                    if (btnNext != null)
                    {
                        btnNext.setEnabled(true);
                    }
                }

                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message)
                {
                    // On failure the server's message is shown and the dialog stays on the first
                    // page.
                    ToastUtil.showText(message);
                    if (btnNext != null)
                    {
                        btnNext.setEnabled(true);
                    }
                }
            });
        }
        else if (v == btnPwdVisible)
        {
            // The button's selected state tracks whether the password is shown in plain text. Each
            // tap swaps the transformation and flips that state.
            if (!btnPwdVisible.isSelected())
            {
                edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                btnPwdVisible.setSelected(true);
            }
            else
            {
                edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                btnPwdVisible.setSelected(false);
            }
            // Moves the cursor back to the end of the text after the transformation changes.
            edtPwd.setSelection(edtPwd.getText().toString().length());
        }
        else if (v == tvAgreement)
        {
            // a click on one of the links must not toggle the checkbox
            if (!agreementClicked)
            {
                tvAgreement.setChecked(!tvAgreement.isChecked());
                updateSubmitState();
            }
            agreementClicked = false;

        }
        else if (v == btnRegister)
        {
            String pwd = edtPwd.getText().toString();
            int pwdlength = pwd.length();
            // Accepts 6 to 20 characters inclusive. For example, a 5-character password is
            // rejected and a 20-character one passes.
            if (pwdlength > 20 || pwdlength < 6)
            {
                ToastUtil.showResText(R.string.password_length);
                return;
            }

            String nickname = edtNickname.getText().toString();
            if (TextUtils.isEmpty(nickname))
            {
                ToastUtil.showResText(R.string.mine_login_hint_input_nickname);
                edtNickname.requestFocus();
                return;
            }
            // Gender is null when neither radio button is checked.
            String gender = rbMale.isChecked() ? "male" : (rbFemale.isChecked() ? "female" : null);
            // Sends the MD5 of the password rather than the typed text, along with the phone, code
            // and verifyType saved at verification.
            MiroroApi.register(phone, code, Md5Utils.md5(pwd), nickname, gender, verifyType, new LoginCallback()
            {
                @Override
                public void onResultWithData(String responseBodyString, String message, String data) {
                    // LoginCallback's own success handling runs before the dialog updates
                    // loginMode.
                    super.onResultWithData(responseBodyString, message, data);
                    loginMode = 0;
                    // Skips dismiss when the dialog was already closed before the response
                    // arrived.
                    if (!isShowing())
                    {
                        return;
                    }
                    dismiss();
                }

                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                    // Register is never disabled here, so the user can correct the input and try
                    // again after an error.
                    ToastUtil.showText(message);
                }
            });


        }
    }
}
