// Stand-in for OnekeyShare's ShareContentCustomizeCallback (share service): edits what is shared to
// the platform picked on the sheet.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
