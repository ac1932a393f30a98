/*
 * Shows the network diagnosis screen and receives its progress. Pressing start swaps the start
 * button for the stop button and log area, then asks the presenter to begin. The presenter feeds
 * the DiagnoseListener this fragment created; it appends each progress message to logBuilder and
 * shows it, then replaces the text with the final log. The back and stop buttons, like the
 * activity's back key, go through confirmExit, which interrupts leaving only while the presenter
 * reports a run in progress. The presenter must be set through setPresenter before any click
 * arrives.
 */
package com.jalvebex.miroro.lite.view.diagnose;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.widget.dialog.SimpleAlertDialog;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;

import java.lang.ref.WeakReference;

public class DiagnoseFragment extends BaseFragment<DiagnoseContract.DiagnosePresenter> implements View.OnClickListener, DiagnoseContract.DiagnoseView {

    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView contentView;
    private Button startButton, stopButton;
    private ScrollView scrollView;

    /**
     * Accumulates progress text across updates and is written only by the listener; the final log
     * replaces what is displayed without changing this buffer.
     */
    private StringBuilder logBuilder = new StringBuilder();
    private boolean isTesting;
    /**
     * Created once per fragment instance and handed to the presenter through getDiagnoseListener,
     * so every callback of this fragment's run arrives here.
     */
    private LDNetDiagnoListener listener = new DiagnoseListener(this);


    public static DiagnoseFragment newInstance() {
        DiagnoseFragment fragment = new DiagnoseFragment();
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.diagnose_fragment, container, false);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        backButton = (ImageView) rootView.findViewById(R.id.iv_title_back);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        startButton = (Button) rootView.findViewById(R.id.btn_start_test);
        stopButton = (Button) rootView.findViewById(R.id.btn_stop_test);
        scrollView = (ScrollView) rootView.findViewById(R.id.sc_content);
        setupViews();
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // While a run is active, leaving must be confirmed; otherwise the host activity
            // finishes at once, if the fragment still has one.
            if (presenter.isRunning()) {
                confirmExit();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == startButton) {
            startButton.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            // Starts the diagnosis, or, if one is already running, replays its log into this
            // fragment's listener.
            presenter.attachView(this);
        } else if (v == stopButton) {
            // When no run is active, confirmExit returns false and pressing stop does nothing.
            confirmExit();
        }
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public void setPresenter(DiagnoseContract.DiagnosePresenter presenter) {
        this.presenter = presenter;
    }

    private void setupViews(){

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

    public boolean isActivityFinishing() {
        // True when there is no activity or it is finishing; for example, a null activity gives
        // !(false) = true. The callbacks use this to skip updating views that are going away.
        return !(getActivity() != null && !getActivity().isFinishing());
    }

    /**
     * Asks for confirmation before leaving while a diagnosis is running.
     *
     * @return true if the exit was intercepted
     */
    @Override
    public boolean confirmExit() {
        // Only a running diagnosis brings up the dialog; cancel just dismisses it, and confirm
        // goes to onQuitConfirmed.
        if (presenter.isRunning()) {
            new SimpleAlertDialog(getContext())
                    .setCancelListener(dialog -> {
                        dialog.dismiss();
                    })
                    .setConfirmListener(dialog -> {
                        onQuitConfirmed(dialog);
                    })
                    .setCancelText(getString(R.string.diagnose_quit_dialog_cancel))
                    .setConfirmText(getString(R.string.diagnose_quit_dialog_ok))
                    .setMessage(getString(R.string.diagnose_quit_dialog_content))
                    .show();
            return true;
        }
        // Nothing is running, so the caller carries out its own exit.
        return false;
    }

    private void onQuitConfirmed(SimpleAlertDialog dialog) {
        // The dialog is dismissed first; finishing is skipped if the fragment has already lost its
        // activity.
        dialog.dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public LDNetDiagnoListener getDiagnoseListener() {
        return this.listener;
    }

    /**
     * Holds the fragment weakly so the running diagnosis does not leak it.
     */
    private static class DiagnoseListener implements LDNetDiagnoListener
    {
        /**
         * The only reference to the fragment is weak; once get() returns null, both callbacks do
         * nothing.
         */
        private WeakReference<DiagnoseFragment> activityRef = null;

        DiagnoseListener(DiagnoseFragment activity) {
            activityRef = new WeakReference<DiagnoseFragment>(activity);
        }

        @Override
        public void OnNetDiagnoFinished(String log) {
            // Runs before the fragment checks, so the service's shared instance is reset even when
            // no screen is left to show the result.
            LDNetDiagnoService.resetInstance();
            final DiagnoseFragment fragment = activityRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.isActivityFinishing()) {
                return;
            }
            fragment.isTesting = false;
            // The finished log replaces the accumulated progress text instead of being appended to
            // it.
            fragment.contentView.setText(log);
            // Posting queues the scroll behind the pending layout of the new text, so it reaches
            // the real bottom.
            fragment.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }

        @Override
        public void OnNetDiagnoUpdated(String log) {
            final DiagnoseFragment fragment = activityRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.isActivityFinishing()) {
                AppLogger.debugLog("diagnose  activity already exited!");
                return;
            }
            StringBuilder builder = fragment.logBuilder;
            // Drops one trailing newline before appending, so the buffer ends with exactly one;
            // for example, a buffer of "a\n" updated with "b" becomes "ab\n".
            if (builder.length() > 0) {
                String last = builder.substring(builder.length() - 1);
                if (last.equals("\n")) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            builder.append(log).append("\n");
            // Each update shows the whole buffer, not just the new message.
            fragment.contentView.setText(builder);
            fragment.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }
}
