/*
 * A two-page password-reset dialog. Next checks that the phone number and SMS code are non-empty,
 * stores them with the area code, and calls MiroroApi.verifySms with the reset SMS type. On
 * success the ViewFlipper moves to the new-password page. Reset accepts a password of 6 to 20
 * characters and sends its MD5 with the stored phone, code and verifyType. On success it sets
 * loginMode to 3 and dismisses the dialog. Unlike registration, Next is not gated by text watchers
 * or an agreement.
 */
package com.jalvebex.miroro.lite.view.mine;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.utils.Md5Utils;
import com.jalvebex.miroro.lite.utils.StatusCodes;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

public class ResetPasswordDialog extends BaseLoginDialog
{
    private ViewFlipper viewFlipper;
    private Button btnNext;

    private EditText edtPwd;
    private ImageButton btnPwdVisible;
    private Button btnReset;

    /**
     * Filled in when Next is pressed and read by Reset, so the reset uses the verified phone and
     * code.
     */
    private String phone, code;
    private int verifyType;
    public ResetPasswordDialog(Context context)
    {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.mine_reset_pwd_dialog, container, false);
        bindViews(root);

        // The SMS type must be set before Next is used, because verifySms sends it.
        smsType = StatusCodes.smsResetPassword;
        viewFlipper = (ViewFlipper) root.findViewById(R.id.view_flipper);
        btnNext = (Button) root.findViewById(R.id.btn_next);

        edtPwd = (EditText) root.findViewById(R.id.edt_pwd);
        btnPwdVisible = (ImageButton) root.findViewById(R.id.btn_pwd_visible);
        btnReset = (Button) root.findViewById(R.id.btn_reset);

        btnNext.setOnClickListener(this);
        btnPwdVisible.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Both empty-field checks run on click, because Next is never disabled before input
        // arrives.
        if (v == btnNext)
        {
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
            // Blocks repeat taps until verifySms answers. Both callbacks turn the button back on.
            btnNext.setEnabled(false);
            this.phone = phone;
            this.code = code;
            this.verifyType = areaCode;
            MiroroApi.verifySms(smsType, phone, code, areaCode, new DefaultKSHttpCallback()
            {
                @Override
                public void onResultWithData(String responseBodyString, String message, String data)
                {
                    if (viewFlipper != null)
                    {
                        // Verification passed, so the flipper shows the new-password page.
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
                    // On failure the server's message is shown and the dialog stays on the
                    // verification page.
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
            // Selected means the password is visible. The tap toggles the transformation and the
            // state together.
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
            // Puts the cursor back at the end of the text after the transformation changes.
            edtPwd.setSelection(edtPwd.getText().toString().length());

        }
        else if (v == btnReset)
        {
            String pwd = edtPwd.getText().toString();
            int pwdlength = pwd.length();
            // Allowed lengths are 6 through 20. Anything outside that range shows the length
            // message and sends nothing.
            if (pwdlength > 20 || pwdlength < 6)
            {
                ToastUtil.showResText(R.string.password_length);
                return;
            }

            // Only the MD5 of the new password is sent.
            MiroroApi.resetPassword(phone, code, Md5Utils.md5(pwd), verifyType, new DefaultKSHttpCallback()
            {
                @Override
                public void onResultWithData(String responseBodyString, String message, String data)
                {
                    // loginMode is set to 3 before the showing check, so it is recorded even if
                    // the dialog has already been closed.
                    loginMode = 3;
                    if (!isShowing())
                    {
                        return;
                    }
                    dismiss();
                }

                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message)
                {
                    ToastUtil.showText(message);
                }
            });

        }
    }
}
