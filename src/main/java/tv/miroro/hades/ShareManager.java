/*
 * Opens ShareSDK share flows, either through the OnekeyShare dialog or straight to one Platform,
 * from ShareInfo or ShareParams data. Both dialog builders and both direct-share methods use one
 * channel numbering: 1 to 5 are SinaWeibo, QQ, QZone, Wechat and WechatMoments. showShareDialog
 * adds 6 for a copy button and 7 for a screenshot button. A screenshot tap goes from
 * shareScreenCapture to captureScreenshot, then through ScreenCaptureHelper, and the
 * ScreenshotCallback result opens ShareImageDialog. initSdk sets the static sdkInitialized flag,
 * which isSdkInitialized reports; no shown method checks it before sharing.
 */
package tv.miroro.hades;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnCustomerLogoClickListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;

import tv.miroro.hades.model.ShareInfo;
import tv.miroro.hades.model.ShareParams;
import tv.miroro.hades.share.ShareImageDialog;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.ToastUtils;

public class ShareManager {
	/**
	 * Set only by initSdk and never cleared here, so it stays true for the life of the process
	 * after the first init.
	 */
	private static boolean sdkInitialized = false;

	public static boolean isSdkInitialized() {
		return sdkInitialized;
	}

	public static void initSdk(Context context, String appKey, String appSecret) {
		// Hands MobSDK the application context rather than the caller's context.
		MobSDK.init(context.getApplicationContext(), appKey, appSecret);
		sdkInitialized = true;
	}

	public static void showShareDialog(
			final Context context,
			final ShareInfo info,
			final ShareInfo info2,
			boolean forceNewTask,
            boolean screenCaptureEnabled,
			final FeedbackListener feedbackListener,
			final ShareImageListener imageListener,
			final PlatformActionListener listener
	) {
		// A null info returns before any dialog is built, so none of the listeners is ever called.
		if (info == null) {
			return;
		}
		boolean isKLiveCapture = screenCaptureEnabled;
		OnekeyShare oks = new OnekeyShare();
		oks.setTheme(OnekeyShareTheme.CSDIALOGTHEME);

		boolean isCopy = true;
		boolean isScreenCapture = true;
		// Platforms are filtered only when the list is non-empty and has no -1. A null list, an
		// empty list or -1 shows every platform. For example, channels [2, 4] gives notChoose [0,
		// 1, 3, 5, 6, 7], which hides SinaWeibo, QZone, WechatMoments, Copy and Screenshot. 0 has
		// no case.
		if (info.channels != null && 0 < info.channels.size() && !info.channels.contains(-1)) {
			ArrayList<Integer> notChoose = new ArrayList<>();
			for (int i = 0; i <= 7; i++) {
				if (!info.channels.contains(new Integer(i))) {
					notChoose.add(i);
				}
			}
			for (Integer channel : notChoose) {
				switch (channel) {
					case 1:
						oks.addHiddenPlatform("SinaWeibo");
						break;

					case 2:
						oks.addHiddenPlatform("QQ");
						break;

					case 3:
						oks.addHiddenPlatform("QZone");
						break;

					case 4:
						oks.addHiddenPlatform("Wechat");
						break;

					case 5:
						oks.addHiddenPlatform("WechatMoments");
						break;

					case 6:
						isCopy = false;
						break;

                    case 7:
						isScreenCapture = false;
						break;
				}
			}
		}
		// 隐藏微信收藏按钮
		oks.addHiddenPlatform("WechatFavorite");

		oks.setSilent(true);
		oks.disableSSOWhenAuthorize();

		oks.setTitle(info.title);
		oks.setTitleUrl(info.url);
		oks.setText(info.content);
		oks.setUrl(info.url);
		oks.setPic(info.imagePath);

		if (!AppUtils.isEmpty(info.imageUrl)) {
			oks.setImageUrl(info.imageUrl);
		}

		if (!AppUtils.isEmpty(info.imagePath)) {
			oks.setImagePath(info.imagePath);
		}

		if (!AppUtils.isEmpty(info.remark)) {
			// A non-empty remark is passed to setPlatform as a platform name.
			oks.setPlatform(info.remark);
		}

		if (null != feedbackListener) {
			oks.setFeedBackListener(feedbackListener);
		}
		// The copy button copies the edited title when on the edit page, and info.url otherwise.
		if (isCopy) {
			oks.setCustomerLogo(R.drawable.hades_logo_copy,
					context.getResources().getString(R.string.hades_share_copy),
					false, new OnCustomerLogoClickListener() {
						@Override
						public void onClick(View view, boolean isEditPage, String title) {

							ClipboardManager cm = (ClipboardManager) context.getApplicationContext()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							// ClipData label is null; only the text matters to the paste target.
							cm.setPrimaryClip(ClipData.newPlainText(null, isEditPage ? title : info.url));
							ToastUtils.show(context, context.getString(R.string.hades_share_copy_success));
						}
					});
		}
		// The screenshot button needs API 21 or higher, screenCaptureEnabled true and channel 7
		// not filtered out; all three must hold. For example, channels [1, 7] on API 19 still
		// shows no button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isKLiveCapture && isScreenCapture) {
			oks.setCustomerLogo(R.drawable.hades_logo_screen_capture,
					context.getResources().getString(R.string.hades_capture_screen_share),
					false, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							shareScreenCapture(context, info, imageListener);
						}
					});
		}
		// Runs at share time for the chosen platform and only changes Wechat, not WechatMoments; a
		// non-empty source turns the share into a mini-program share with source as its path.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (Wechat.NAME.equals(platform.getName()) && !AppUtils.isEmpty(info.source)) {
					// share as a WeChat mini program
					paramsToShare.setShareType(11);
					paramsToShare.setWxUserName("YOUR_MINI_PROGRAM_USERNAME");
					paramsToShare.setWxMiniProgramType(0);
					paramsToShare.setWxWithShareTicket(true);
					paramsToShare.setWxPath(info.source);
				}
			}
		});
		// Wraps the caller's listener so a null listener is tolerated and every event is forwarded
		// unchanged.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				if (null != listener) {
					listener.onComplete(platform, i, hashMap);
				}

			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				if (null != listener) {
					listener.onError(platform, i, throwable);
				}

			}

			@Override
			public void onCancel(Platform platform, int i) {
				if (null != listener) {
					listener.onCancel(platform, i);
				}

			}
		});
		oks.setForceNewTask(forceNewTask);
		oks.show(context);
	}

	private static void shareScreenCapture(final Context context, final ShareInfo info, final ShareImageListener imageListener) {
		// A context that is not an Activity makes the screenshot button do nothing, with no toast
		// and no callback.
		if (context instanceof Activity) {
			captureScreenshot((Activity) context, info, new ScreenshotCallback() {
				@Override
				public void onSucceeded(final Bitmap bitmap, final String picPath) {
					ToastUtils.show(context, R.string.hades_screenshot_success);

					// Broadcasts the file URI to the media scanner so the saved screenshot can be
					// picked up by the media database.
					Uri contentUri = Uri.parse("file://" + picPath);
					Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri);
					context.sendBroadcast(localIntent);

					// Passes true when the bitmap is wider than tall, so a 1920 by 1080 capture
					// gives true and 1080 by 1920 gives false.
					ShareImageDialog dialog = ShareImageDialog.newInstance(bitmap.getWidth() > bitmap.getHeight());
					dialog.setListener(imageListener);
					dialog.setShareKey(picPath);
					// The context must also be a FragmentActivity, or this cast throws
					// ClassCastException inside the callback.
					dialog.showImage(bitmap, ((FragmentActivity) context).getSupportFragmentManager(), "share");
				}

				@Override
				public void onFailed() {
					ToastUtils.show(context, R.string.hades_screenshot_fail);
				}
			});
		}
	}

	/**
	 * Builds a text-type dialog from ShareParams. Unlike showShareDialog, it has no null check on
	 * shareParams, no copy or screenshot buttons and no mini-program customization.
	 */
	public static void showTextShareDialog(
			final Context context,
			final ShareParams shareParams,
			boolean forceNewTask,
			final FeedbackListener feedbackListener,
			final PlatformActionListener listener
	) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTheme(OnekeyShareTheme.CSDIALOGTHEME);
		if (shareParams.channels != null && 0 < shareParams.channels.size() && !shareParams.channels.contains(-1)) {
			ArrayList<Integer> notChoose = new ArrayList<>();
			// Only channels 0 to 5 are checked here; for example, channels [1] hides QQ, QZone,
			// Wechat and WechatMoments, and a 6 or 7 in the list has no effect.
			for (int i = 0; i <= 5; i++) {
				if (!shareParams.channels.contains(new Integer(i))) {
					notChoose.add(i);
				}
			}
			for (Integer channel : notChoose) {
				switch (channel) {
					case 1:
						oks.addHiddenPlatform("SinaWeibo");
						break;

					case 2:
						oks.addHiddenPlatform("QQ");
						break;

					case 3:
						oks.addHiddenPlatform("QZone");
						break;

					case 4:
						oks.addHiddenPlatform("Wechat");
						break;

					case 5:
						oks.addHiddenPlatform("WechatMoments");
						break;
				}
			}
		}

		// 隐藏微信收藏按钮
		oks.addHiddenPlatform("WechatFavorite");

		oks.setShareType(2);
		oks.setSilent(true);
		oks.disableSSOWhenAuthorize();

		oks.setText(shareParams.title);

		// content is passed as the image URL and url as the image path, and each only when
		// non-empty; the same mapping appears in shareTextToPlatform.
		if (!AppUtils.isEmpty(shareParams.content)) {
			oks.setImageUrl(shareParams.content);
		}

		if (!AppUtils.isEmpty(shareParams.url)) {
			oks.setImagePath(shareParams.url);
		}

		if (null != feedbackListener) {
			oks.setFeedBackListener(feedbackListener);
		}

		// The callback is set only for a non-null listener, so no wrapper is installed as it is in
		// showShareDialog.
		if (null != listener) {
			oks.setCallback(listener);
		}

		oks.setForceNewTask(forceNewTask);
		oks.show(context);
	}

	private static void captureScreenshot(Activity activity, ShareInfo info, ScreenshotCallback callback) {
		// On API levels below 21 only a toast is shown and the callback is never called.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ToastUtils.show(activity, R.string.hades_screenshot_tips_sdk);
		} else {
			// Passes the url, title and callback to the helper, then schedules the capture; the
			// outcome arrives later through the callback.
			ScreenCaptureHelper helper = ScreenCaptureHelper.getInstance(activity);
			helper.setShareInfo(info.url, info.title);
			helper.setCallback(callback);
			helper.scheduleCapture();
		}
	}

	/**
	 * Shares without a dialog. A null argument returns silently, and a missing WeChat or QZone
	 * client shows a toast and returns without calling the listener. For example, sharing to
	 * WechatMoments with no WeChat client installed only shows the WeChat-unavailable toast.
	 */
	public static void shareToPlatform(final ShareInfo shareInfo, Platform platform, final PlatformActionListener listener) {
		if (null == shareInfo || null == platform) {
			return;
		}
		String name = platform.getName();
		boolean isWechat = "WechatFavorite".equals(name)
				|| "Wechat".equals(name)
				|| "WechatMoments".equals(name);
		if (isWechat && !platform.isClientValid()) {
			ToastUtils.show(AppUtils.getAppContext(), R.string.ssdk_wechat_client_inavailable);
			return;
		}
		if ("QZone".equals(name) && !platform.isClientValid()) {
			ToastUtils.show(AppUtils.getAppContext(), R.string.ssdk_qq_client_inavailable);
			return;
		}

		Platform.ShareParams sp = new Platform.ShareParams();
		// Empty fields are left unset instead of being set to empty strings; a non-empty url fills
		// both titleUrl and url.
		if (!AppUtils.isEmpty(shareInfo.title)) {
			sp.setTitle(shareInfo.title);
		}

		if (!AppUtils.isEmpty(shareInfo.url)) {
			sp.setTitleUrl(shareInfo.url);
		}

		if (!AppUtils.isEmpty(shareInfo.content)) {
			sp.setText(shareInfo.content);
		}

		if (!AppUtils.isEmpty(shareInfo.imagePath)) {
			sp.setImagePath(shareInfo.imagePath);
		}

		if (!AppUtils.isEmpty(shareInfo.imageUrl)) {
			sp.setImageUrl(shareInfo.imageUrl);
		}

		if (!AppUtils.isEmpty(shareInfo.url)) {
			sp.setUrl(shareInfo.url);
		}

		if (Wechat.NAME.equals(platform.getName())
				&& !AppUtils.isEmpty(shareInfo.source)
		) {
			sp.setShareType(11);
			sp.setWxUserName("YOUR_MINI_PROGRAM_USERNAME");
			sp.setWxMiniProgramType(0);
			sp.setWxWithShareTicket(true);
			sp.setWxPath(shareInfo.source);
		}
		sp.setShareType(4);
		platform.SSOSetting(false);
		// The listener installed on the platform logs errors and cancels under the CSShareManager
		// tag before forwarding; completion is forwarded without logging.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				if (null != listener) {
					listener.onComplete(platform, i, hashMap);
				}
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Logger.error("CSShareManager", " share failed, code=" + i, throwable);
				if (null != listener) {
					listener.onError(platform, i, throwable);
				}
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Logger.e("CSShareManager", " share cancel, code=" + i);
				if (null != listener) {
					listener.onCancel(platform, i);
				}
			}
		});
		platform.share(sp);
	}

	/**
	 * Shares ShareParams straight to the given platform as share type 2. Unlike shareToPlatform,
	 * it makes no client-installed check.
	 */
	public static void shareTextToPlatform(final ShareParams shareParams, Platform platform, final PlatformActionListener listener) {
		if (null == shareParams || null == platform) {
			return;
		}

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(2);
		if (!AppUtils.isEmpty(shareParams.title)) {
			sp.setText(shareParams.title);
		}

		if (!AppUtils.isEmpty(shareParams.url)) {
			sp.setImagePath(shareParams.url);
		}

		if (!AppUtils.isEmpty(shareParams.content)) {
			sp.setImageUrl(shareParams.content);
		}

		platform.SSOSetting(false);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				if (null != listener) {
					listener.onComplete(platform, i, hashMap);
				}
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Logger.error("CSShareManager", " share failed, code=" + i, throwable);
				if (null != listener) {
					listener.onError(platform, i, throwable);
				}
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Logger.e("CSShareManager", " share cancel, code=" + i);
				if (null != listener) {
					listener.onCancel(platform, i);
				}
			}
		});
		platform.share(sp);
	}

	/**
	 * Maps the same 1 to 5 channel numbers to SDK platform names; any other value, including 0, 6
	 * and 7, returns null.
	 */
	public static String getPlatformName(int platform) {
		String name = null;
		switch (platform) {
			case 1:
				name = SinaWeibo.NAME;
				break;
			case 2:
				name = QQ.NAME;
				break;
			case 3:
				name = QZone.NAME;
				break;
			case 4:
				name = Wechat.NAME;
				break;
			case 5:
				name = WechatMoments.NAME;
				break;
		}
		return name;
	}

	public static Platform getPlatform(String name) {
		// When AppUtils.isEmpty reports the name as empty, this returns null without asking
		// ShareSDK.
		if (AppUtils.isEmpty(name)) {
			return null;
		}
		return ShareSDK.getPlatform(name);
	}
}
