/*
 * Shows a bitmap in a dialog with a share button and a close button, using a portrait or landscape
 * layout chosen at creation. Callers build the dialog with newInstance, set the listener and share
 * key, then call showImage. showImage stores the bitmap before adding the fragment, so
 * onCreateView can place it. Pressing share passes the stored key to the listener, and onStart
 * sizes the window from the screen size.
 */
package tv.miroro.hades.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.hades.R;
import tv.miroro.hades.ShareImageListener;
import tv.miroro.zues.utils.DisplayUtils;

public class ShareImageDialog extends DialogFragment {

    private Context context;
    private TextView shareView;
    private ImageView closeView,screenView;
    private String shareKey;

    private ShareImageListener listener;
    private Bitmap bitmap;
    private boolean landscape;//是否是横屏的dialog

    public void setListener(ShareImageListener listener) {
        this.listener = listener;
    }

    /**
     * The flag goes into the arguments bundle so onCreate reads it back, also when the framework
     * recreates the fragment.
     */
    public static ShareImageDialog newInstance(boolean isLandscape) {
        Bundle args = new Bundle();
        args.putBoolean("landscape", isLandscape);
        ShareImageDialog fragment = new ShareImageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the dialog must be created through
        // newInstance.
        Bundle bundle = getArguments();
        landscape = bundle.getBoolean("landscape");
        context = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.hades_alert_dialog);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both branches wire the same view ids and differ only in the inflated layout. The image
        // shown is whatever showImage stored before show.
        View view = null;
        if (!landscape) {
            view = inflater.inflate(R.layout.hades_dialog_image_share_por, container, false);
            screenView = (ImageView) view.findViewById(R.id.iv_screen_content);
            screenView.setImageBitmap(bitmap);
            shareView = (TextView) view.findViewById(R.id.tv_share);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.shareImage(shareKey);
                    }
                }
            });
            closeView = (ImageView) view.findViewById(R.id.iv_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            view = inflater.inflate(R.layout.hades_dialog_image_share_land, container, false);
            screenView = (ImageView) view.findViewById(R.id.iv_screen_content);
            screenView.setImageBitmap(bitmap);
            shareView = (TextView) view.findViewById(R.id.tv_share);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.shareImage(shareKey);
                    }
                }
            });
            closeView = (ImageView) view.findViewById(R.id.iv_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return view;
    }

    public void showImage(Bitmap bitmap, FragmentManager fragmentManager, String tag) {
        // The bitmap must be stored before show, because the image view reads it when the view is
        // inflated.
        this.bitmap = bitmap;
        this.show(fragmentManager, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be shown after the host has saved its state
        // without throwing. The cost is that the add is lost if that saved state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width and height are fractions of the screen size, with 58dp added to the height first.
        // Portrait example: with x 1080, y 1920, 58dp as 174px and 40dp as 120px, w is
        // (int)(1080*0.76) = 820 and h is (int)(2094*0.76) = 1591 plus 120 = 1711, so no swap.
        int w = 0;
        int h = 0;
        if (landscape) {
            // Landscape example: with x 1920, y 1080 and 58dp as 174px, w is (int)(1920*0.68) =
            // 1305 and h is (int)(1254*0.68) = 852. The swap below runs only when w is not the
            // larger side.
            w = (int) (DisplayUtils.getScreenSize(context).x * 0.68);
            h = (int) ((DisplayUtils.getScreenSize(context).y + DisplayUtils.dpToPx(context, 58.0F)) * 0.68);
            // 横屏时宽取较大的一边
            if (w <= h) {
                int temp = w;
                w = h;
                h = temp;
            }
        } else {
            w = (int) (DisplayUtils.getScreenSize(context).x * 0.76);
            h = (int) ((DisplayUtils.getScreenSize(context).y + DisplayUtils.dpToPx(context, 58.0F)) * 0.76) + DisplayUtils.dpToPx(context, 40.0F);
            if (w > h) {
                int temp = w;
                w = h;
                h = temp;
            }
        }
        setWindowSize(w, h);
    }

    public void applyWindowLayout(int w, int h, int gravity, int animation) {
        Dialog dialog = getDialog();
        // Returns without change until both the dialog and its window exist, so calls made before
        // the dialog is created have no effect.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = w;
        lp.height = h;
        // Only positive gravity and animation values are applied; anything else keeps the window's
        // current setting, which is what setWindowSize relies on by passing -1.
        if (gravity > 0) {
            lp.gravity = gravity;
        }
        window.setAttributes(lp);
        if (animation > 0) {
            window.setWindowAnimations(animation);
        }
    }

    public void setWindowSize(int w, int h) {
        applyWindowLayout(w, h, -1, -1);
    }

    public void setShareKey(String key){
        this.shareKey = key;
    }
}
