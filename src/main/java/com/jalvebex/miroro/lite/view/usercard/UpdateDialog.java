/*
 * Non-cancelable update dialog that either installs an already downloaded, checked APK or starts a
 * DownloadManager download of the new version. In forced mode the cancel row is hidden and the
 * dialog stays open, with a progress bar refreshed once a second from the saved download
 * reference; completion reported by UpdateReceiver closes every activity. In optional mode the
 * download runs in the background after a toast, and the dialog closes. showUpdate must supply the
 * version info before the view is built, and dismiss detaches the timer and receiver listeners.
 */
package com.jalvebex.miroro.lite.view.usercard;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.task.IntervalListener;
import com.jalvebex.miroro.lite.task.TimerTaskManager;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.utils.download.DownloadProgress;
import com.jalvebex.miroro.lite.view.main.broadcast.UpdateReceiver;
import com.jalvebex.miroro.lite.view.main.danmu2.AppUpdater;
import com.jalvebex.miroro.lite.widget.dialog.BaseAlertDialog;
import com.jalvebex.miroro.lite.widget.dialog.WindowParams;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tv.miroro.update.model.VersionInfo;

/**
 * ClassName UpdateDialog
 * Description 版本更新dialog
 */
public class UpdateDialog extends BaseAlertDialog implements View.OnClickListener, IntervalListener, UpdateReceiver.DownloadListener2
{
	private TextView tipText;
	private ProgressBar progressBar;
	private LinearLayout cancelContainer;
	private Button cancelButton, confirmButton;
	private VersionInfo updateInfo;
	/**
	 * Null until a download is enqueued from the confirm button; onTick does nothing while it is
	 * null.
	 */
	private DownloadProgress downloadProgress;

	public UpdateDialog(Context context)
	{
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup section)
	{
		View view = inflater.inflate(R.layout.common_update_dialog, section, false);
		tipText = view.findViewById(R.id.tv_tip);
		progressBar = view.findViewById(R.id.pb_percent);
		cancelContainer = view.findViewById(R.id.ll_cancel);
		cancelButton = view.findViewById(R.id.btn_cancel);
		confirmButton = view.findViewById(R.id.btn_confirm);
		// Forced mode comes from the getApkMd5 value parsed as an int: "0" gives forced, while any
		// other number, or text that fails to parse (default -1), gives optional.
		boolean forceUpdate =
				tv.miroro.zues.utils.AppUtils.parseInt(updateInfo.getApkMd5(), -1) == 0;
		if (forceUpdate)
		{
			cancelContainer.setVisibility(View.GONE);
			tipText.setText(R.string.common_update_tip_force);
		} else
		{
			cancelContainer.setVisibility(View.VISIBLE);
			tipText.setText(R.string.common_update_tip);
		}
		// Back presses and outside touches never close the dialog, so it ends only through the
		// buttons or a finished download.
		setCancelable(false);
		progressBar.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		confirmButton.setEnabled(true);
		return view;
	}

	@Override
	protected WindowParams createLayoutParams(int screenW, int screenH)
	{
		WindowParams params = new WindowParams();
		params.width = getContext().getResources().getDimensionPixelSize(R.dimen.common_update_width);
		return params;
	}

	public void showUpdate(VersionInfo info)
	{
		// Info without a download URL is ignored, and updateInfo is set before show because
		// createContentView dereferences it.
		if (info == null || TextUtils.isEmpty(info.getForceUpdate()))
		{
			return;
		}
		updateInfo = info;
		show();
	}

	@Override
	public void onClick(View v)
	{
		if (v == cancelButton)
		{
			dismiss();
		} else if (v == confirmButton)
		{
			// Forced mode is read back from the cancel row's visibility, so it must stay in step
			// with the choice made in createContentView.
			boolean forceUpdate = cancelContainer.getVisibility() != View.VISIBLE;
			//下载
			File apkDownloaded = AppUpdater.getApkFile(updateInfo);
			// A file already on disk is installed only when the info is marked checked; in forced
			// mode all activities are then finished.
			if (updateInfo.checked && apkDownloaded.exists())
			{
				AppUpdater.installApk(apkDownloaded);
				dismiss();
				if (forceUpdate)
				{
					ActivityTracker.getInstance().finishAll();
				}
				return;
			}

			Context context = AppUtils.getContext();
			UpdateReceiver.register(context);
			DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			String forceUrl = updateInfo.getForceUpdate();
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(forceUrl));
			request.setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS,
					AppUpdater.getApkFileName(updateInfo.getVersion()));
			request.setDescription(
					getContext().getString(R.string.common_update_downloading));
			request.setTitle(getContext().getString(R.string.app_name));
			request.setMimeType("application/vnd.android.package-archive");
			if (forceUpdate)
			{
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			}
			//在这里执行下载
			//把下载器保存好
			long mReference = downloadManager.enqueue(request);
			// The reference is committed to preferences so that onTick, which reads it back, can
			// query this download's progress.
			KvPreferences.getDefault().put("DISK_CACHE_DOWNLOAD_REFERENCE", mReference).commit2();
			//创建下载进度监听，更新显示
			downloadProgress = new DownloadProgress(downloadManager);
			// Forced mode disables confirm, shows 0% and waits on both the per-second timer and
			// the completion callback; optional mode just toasts and closes.
			if (forceUpdate)
			{
				confirmButton.setEnabled(false);
				showProgress(0);
				UpdateReceiver.setDownloadListener(this);
				TimerTaskManager.getInstance().registerListener(1, TimeUnit.SECONDS, this);
			} else
			{
				ToastUtil.showResText(R.string.common_update_downloading);
				dismiss();
			}
		}
	}

	private void showProgress(int percent)
	{
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(percent);
		tipText.setText(getContext().getString(R.string.common_update_downloading_percent, percent));
	}

	@Override
	public void onStart2(long interval, TimeUnit timeUnit)
	{

	}

	@Override
	public void onTick(long interval, TimeUnit timeUnit, Long totalTimes)
	{
		long mReference = KvPreferences.getDefault().getLongOr("DISK_CACHE_DOWNLOAD_REFERENCE", -1);
		if (mReference < 0 || downloadProgress == null)
			return;
		int[] progress = downloadProgress.queryProgress(mReference);
		int soFar = progress[0];
		int total = progress[1];
		// Rejects negative counts and a downloaded size beyond the total. Example: 512 of 2048
		// bytes gives 512 * 100 / 2048 = 25%.
		if (soFar < 0 || total < 0 || soFar > total)
		{
			return;
		}
		showProgress(soFar * 100 / total);
	}

	@Override
	public void onStop(long interval, TimeUnit timeUnit)
	{

	}

	@Override
	public void dismiss()
	{
		// Detaching both listeners before closing keeps ticks and the completion callback from
		// updating a dismissed dialog; every close path in this class goes through here.
		TimerTaskManager.getInstance().unregisterListener(1, TimeUnit.SECONDS, this);
		UpdateReceiver.clearDownloadListener();
		super.dismiss();
	}

	@Override
	public void onDownloadComplete(long key)
	{
		// Registered only in forced mode, where completion fills the bar, closes the dialog and
		// finishes all activities.
		showProgress(100);
		dismiss();
		ActivityTracker.getInstance().finishAll();
	}
}
