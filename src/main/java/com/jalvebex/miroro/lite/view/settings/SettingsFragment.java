/*
 * Builds the settings screen and sends user actions to the presenter. When the view is created, it
 * reads three playback switches from KvPreferences into both the check boxes and matching boolean
 * fields, and shows or hides the logout row by login state. It also loads the total cache size on
 * an io thread and shows it on the main thread. Logout and cache clearing each ask for
 * confirmation in a dialog before the presenter is called. The presenter must be set through
 * setPresenter before the view is created, because the cache-size load uses it.
 */
package com.jalvebex.miroro.lite.view.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.widget.dialog.SimpleAlertDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SettingsFragment extends BaseFragment<SettingsContract.SettingsPresenterApi> implements View
        .OnClickListener, SettingsContract.SettingsView {

    /**
     * These fields mirror the checked state of the three switches. onClick reads them to decide
     * what to store, so they must change together with the check boxes.
     */
    private boolean hardDecodeEnabled = false;
    private boolean bgPlayEnabled = false;
    private boolean wlanOnlyEnabled = false;

    // View
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private RelativeLayout noticeLayout;
    private RelativeLayout privateLayout;
    private RelativeLayout wlanOnlyLayout;
    private CheckedTextView wlanOnlyCheck;
    private CheckedTextView hardDecodeCheck;
    private CheckedTextView bgPlayCheck;
    private RelativeLayout clearCacheLayout;
    private TextView cacheSizeText;
    private RelativeLayout aboutLayout;
    private RelativeLayout networkTestLayout;
    private RelativeLayout quitLayout;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);

        backButton = (ImageView) view.findViewById(R.id.iv_title_back);

        noticeLayout = (RelativeLayout) view.findViewById(R.id.rl_content_board_notice);

        privateLayout = (RelativeLayout) view.findViewById(R.id.rl_content_private);

        wlanOnlyLayout = (RelativeLayout) view.findViewById(R.id.rl_content_wlan_only);
        wlanOnlyCheck = (CheckedTextView) view.findViewById(R.id.ct_content_wlan_only);

        hardDecodeCheck = (CheckedTextView) view.findViewById(R.id.ct_content_hard_decode);
        bgPlayCheck = (CheckedTextView) view.findViewById(R.id.ct_content_bg_play);

        clearCacheLayout = (RelativeLayout) view.findViewById(R.id.rl_content_clear_cache);
        cacheSizeText = (TextView) view.findViewById(R.id.tv_menu_cache_size);

        aboutLayout = (RelativeLayout) view.findViewById(R.id.rl_content_about);

        networkTestLayout = (RelativeLayout) view.findViewById(R.id.rl_content_network_test);

        quitLayout = (RelativeLayout) view.findViewById(R.id.rl_content_quit);

        // initState needs quitLayout, the three checks and, once the size arrives, cacheSizeText,
        // so it runs only after all the lookups.
        initState();
        backButton.setOnClickListener(this);
        quitLayout.setOnClickListener(this);
        networkTestLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        bgPlayCheck.setOnClickListener(this);
        hardDecodeCheck.setOnClickListener(this);
        wlanOnlyCheck.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        return view;
    }

    private void initState() {
        if (!AppUtils.isLoggedIn()) {
            quitLayout.setVisibility(View.GONE);
        } else {
            quitLayout.setVisibility(View.VISIBLE);
        }

        // Defaults when nothing is stored: background play on, hard decoding and WLAN-only off.
        // These key strings must match the ones SettingsPresenter writes.
        bgPlayEnabled = KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_ALLOW_BG_PLAY", true);
        bgPlayCheck.setChecked(bgPlayEnabled);
        hardDecodeEnabled = KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_ALLOW_HARD_DECODE", false);
        hardDecodeCheck.setChecked(hardDecodeEnabled);
        wlanOnlyEnabled = KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_IS_WLAN_ONLY", false);
        wlanOnlyCheck.setChecked(wlanOnlyEnabled);

        // 初始化缓存
        Flowable.create(this::emitCacheSize, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCacheSizeLoaded, SettingsFragment::handleError);
    }

    /**
     * Runs on an io thread via subscribeOn, so presenter.getCacheSize walks the cache folders off
     * the main thread. A cancelled emitter gets no value.
     */
    private void emitCacheSize(FlowableEmitter<Float> emitter) throws Exception {
        if (emitter.isCancelled()) {
            return;
        }
        emitter.onNext(presenter.getCacheSize());
        emitter.onComplete();
    }

    /**
     * Delivered on the main thread. The label is left alone when the activity is null or
     * finishing, so a late result cannot touch a closing screen. Example: 3.46 becomes "3.46M".
     */
    private void onCacheSizeLoaded(Float byteSize) throws Exception {
        if (!isActivityGone()) {
            cacheSizeText.setText(byteSize + "M");
        }
    }

    /**
     * Supplying an error handler keeps RxJava from reporting a failed size load as an unhandled
     * error. The failure is otherwise ignored and the label stays as it was.
     */
    private static void handleError(Throwable throwable) throws  Exception {

    }

    @Override
    public boolean isActivityGone() {
        // A fragment with no activity counts as gone, the same as one whose activity is finishing.
        return getActivity() == null ? true : getActivity().isFinishing();
    }

    @Override
    public void showCacheSize(int cacheSize) {
        // Takes whole megabytes, so the presenter's 0 after clearing shows as "0M" rather than in
        // the two-decimal form used on load.
        cacheSizeText.setText(cacheSize + "M");
    }

    @Override
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Branches compare the clicked view by identity against the fields set in onCreateView, so
        // each listener registered there needs a branch here.
        if (v == backButton) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == quitLayout) {
            // 退出登录
            SimpleAlertDialog dialog = new SimpleAlertDialog(getContext());
            dialog.setCancelListener(Dialog::dismiss)
                    .setConfirmListener(this::onQuitConfirmed)
                    .setCancelText(getString(R.string.cancel))
                    .setConfirmText(getString(R.string.settings_menu_quit_dialog_sure))
                    .setMessage(getString(R.string.settings_menu_quit_dialog_notice))
                    .show();
        } else if (v == networkTestLayout) {
            // 网络检测
            presenter.openDiagnose(getActivity());
        } else if (v == aboutLayout) {
            // 关于我们
            presenter.openAbout(getContext());
        } else if (v == clearCacheLayout) {
            // 清除缓存
            SimpleAlertDialog dialog = new SimpleAlertDialog(getContext());
            dialog.setCancelListener(Dialog::dismiss)
                    .setConfirmListener(this::onClearCacheConfirmed)
                    .setCancelText(getString(R.string.cancel))
                    .setConfirmText(getString(R.string.sure))
                    .setMessage(getString(R.string.settings_menu_clear_cache_dialog_notice))
                    .show();
        } else if (v == bgPlayCheck) {
            // 后台播放
            presenter.setBgPlayAllowed(bgPlayEnabled);
            // The presenter is given the old value and stores its negation, so the stored flag
            // equals the new state. With bgPlayEnabled true, false is written, the box is
            // unchecked and the field becomes false. The same holds for the two switches below.
            bgPlayCheck.setChecked(!bgPlayEnabled);
            bgPlayEnabled = !bgPlayEnabled;
        } else if (v == hardDecodeCheck) {
            // 直播硬解码
            presenter.setHardDecodeAllowed(hardDecodeEnabled);
            hardDecodeCheck.setChecked(!hardDecodeEnabled);
            hardDecodeEnabled = !hardDecodeEnabled;
        } else if (v == wlanOnlyCheck) {
            // 仅 WiFi 下播放
            presenter.setWlanOnlyAllowed(wlanOnlyEnabled);
            wlanOnlyCheck.setChecked(!wlanOnlyEnabled);
            wlanOnlyEnabled = !wlanOnlyEnabled;
        } else if (v == privateLayout) {
            // 隐私设置
            presenter.openPrivacy(getActivity());
        } else if (v == noticeLayout) {
            // 消息推送
            presenter.openPush(getContext());
        }
    }

    /**
     * Dismisses first, then disables the row so repeated taps cannot start a second logout
     * request. The presenter's callbacks make the row clickable again.
     */
    private void onQuitConfirmed(SimpleAlertDialog dialog) {
        dialog.dismiss();
        quitLayout.setClickable(false);
        presenter.logout(quitLayout);
    }

    /**
     * Once its background clearing finishes, the presenter resets the shown size to 0.
     */
    private void onClearCacheConfirmed(SimpleAlertDialog dialog) {
        dialog.dismiss();
        presenter.clearCache();
    }

    @Override
    public boolean isAttached() {
        // Attached means added to an activity, per the fragment's isAdded state.
        return isAdded();
    }

    @Override
    public void setPresenter(SettingsContract.SettingsPresenterApi presenter) {
        // Called from the SettingsPresenter constructor. Until then presenter is null, while the
        // click handlers and the cache-size load dereference it.
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
