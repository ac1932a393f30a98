// Stand-in for ShareSDK's Platform (share service that can't be had here). No platform's client is
// installed on this machine, and a share never reaches one: the listener hears onCancel, on the
// main thread, never a success.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        return false;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final PlatformActionListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onCancel(Platform.this, ACTION_SHARE);
                }
            }
        });
    }

    /**
     * What is shared; the stand-in sends it nowhere.
     */
    public static class ShareParams {

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setUrl(String url) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImagePath(String imagePath) {
        }

        public void setShareType(int shareType) {
        }

        public void setWxUserName(String wxUserName) {
        }

        public void setWxMiniProgramType(int type) {
        }

        public void setWxWithShareTicket(boolean withShareTicket) {
        }

        public void setWxPath(String wxPath) {
        }
    }
}
