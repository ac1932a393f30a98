// Stand-in for the app's customised OnekeyShare, ShareSDK's share sheet (a share service that can't
// be had here). show() offers a plain list: the platforms that are not hidden, then the extra
// buttons. A platform gets the content callback and shares through the stand-in Platform, so the
// callback hears onCancel; an extra button runs its click listener. With a platform set, show()
// shares to it at once. Theme, silence, SSO, new-task and feedback settings are taken and unused.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import tv.miroro.hades.FeedbackListener;

public class OnekeyShare {
    private static final String[] PLATFORMS = {SinaWeibo.NAME, QQ.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME};

    private final Set<String> hiddenPlatforms = new HashSet<>();
    private final List<String> logoLabels = new ArrayList<>();
    private final List<Object> logoListeners = new ArrayList<>();
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setSilent(boolean silent) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setPic(String pic) {
    }

    public void setShareType(int shareType) {
        params.setShareType(shareType);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setFeedBackListener(FeedbackListener listener) {
    }

    /**
     * The icon and hideOnEditPage are ignored here, where the real share sheet draws each extra
     * button's icon: this list shows only the label, and a click always reports isEditPage false
     * and a null title.
     */
    public void setCustomerLogo(int icon, String label, boolean hideOnEditPage, OnCustomerLogoClickListener listener) {
        logoLabels.add(label);
        logoListeners.add(listener);
    }

    public void setCustomerLogo(int icon, String label, boolean hideOnEditPage, View.OnClickListener listener) {
        logoLabels.add(label);
        logoListeners.add(listener);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setForceNewTask(boolean forceNewTask) {
    }

    public void show(Context context) {
        if (platform != null && !platform.isEmpty()) {
            share(platform);
            return;
        }
        final List<String> names = new ArrayList<>();
        for (String name : PLATFORMS) {
            if (!hiddenPlatforms.contains(name)) {
                names.add(name);
            }
        }
        List<String> items = new ArrayList<>(names);
        items.addAll(logoLabels);
        new AlertDialog.Builder(context).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < names.size()) {
                    share(names.get(which));
                    return;
                }
                Object listener = logoListeners.get(which - names.size());
                View view = ((Dialog) dialog).getWindow().getDecorView();
                if (listener instanceof OnCustomerLogoClickListener) {
                    ((OnCustomerLogoClickListener) listener).onClick(view, false, null);
                } else {
                    ((View.OnClickListener) listener).onClick(view);
                }
            }
        }).show();
    }

    private void share(String name) {
        Platform target = ShareSDK.getPlatform(name);
        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        target.setPlatformActionListener(callback);
        target.share(params);
    }
}
