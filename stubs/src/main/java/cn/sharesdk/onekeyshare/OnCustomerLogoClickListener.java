// Stand-in for the customised OnekeyShare's listener of an extra button on the share sheet.
package cn.sharesdk.onekeyshare;

import android.view.View;

public interface OnCustomerLogoClickListener {
    void onClick(View view, boolean isEditPage, String title);
}
