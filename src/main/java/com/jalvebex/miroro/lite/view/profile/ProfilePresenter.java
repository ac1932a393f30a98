/*
 * Drives the profile screen's edits. Signature and nickname changes go through MiroroApi, and when
 * the server echoes the new value it is copied into the cached login profile, stored as JSON under
 * "DISK_CACHE_KEY_LOGIN", before the view is updated. Avatar images come either from a
 * crop-enabled gallery or from a single-image picker, and an image is rejected when either side is
 * under 512 pixels. An avatar change runs in stages: uploadAvatar queues a ProfileUploadTask, its
 * handler passes the first completed key to requestAvatarUpdate, which fetches a timestamp, then
 * updateAvatar posts both and saveAvatar rewrites the cached profile.
 */
package com.jalvebex.miroro.lite.view.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.api.net.HttpResponse;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.http.callback.KSHttpCallback;
import com.jalvebex.miroro.lite.bean.UpdateCostVo;
import com.jalvebex.miroro.lite.bean.UserFullVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.utils.UriPathUtils;
import com.jalvebex.miroro.lite.utils.upload.ProfileUploadQueue;
import com.jalvebex.miroro.lite.utils.upload.ProfileUploadTask;
import com.jalvebex.miroro.lite.utils.upload.UploadProgressHandler;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

import tv.miroro.rxgalleryfinal.GalleryHelper;
import tv.miroro.rxgalleryfinal.callback.CropCallback;
import tv.miroro.zues.utils.Logger;
import tv.miroro.zues.utils.ToastUtils;

/**
 * Presenter for the profile screen. It sends text edits through MiroroApi, picks and size-checks
 * a new avatar image, and uploads it. Accepted changes are then written into the cached login
 * profile.
 */
public class ProfilePresenter implements ProfileContract.ProfilePresenter
{
    /**
     * The view is set once in the constructor; only updateAvatar's reply checks isAttached before
     * calling it.
     */
    private ProfileContract.ProfileView view;
    /**
     * Minimum avatar width in pixels (minHeight is the matching height limit), checked in all
     * three pick callbacks. Each test is guarded by a value above 0, so 0 or less turns that
     * side's check off. Example: a 600x480 image passes on width but fails on height, since 480 <
     * 512.
     */
    private int minWidth=512;
    private int minHeight=512;

    /**
     * Registers this presenter with the view through attach, so the view can call back into it.
     */
    public ProfilePresenter(@NonNull ProfileContract.ProfileView view)
    {
        this.view = view;
        view.attach(this);
    }

    /**
     * One listener is shared by every task queued in uploadAvatar. onComplete only logs per file,
     * while onFinished starts the server-side avatar update.
     */
    private UploadProgressHandler uploadCallback=new UploadProgressHandler(true)
    {
        @Override
        public void onComplete(ProfileUploadTask task, String key, ResponseInfo info, JSONObject response)
        {
            AppLogger.debugLog("profile   上传完毕");
            if (AppUtils.isBlank(key))
            {
                return;
            }
            AppLogger.debugLog("profile   avatar" + key);
        }

        @Override
        public void onFinished(ProfileUploadTask task, LinkedList<String> pendingKeys,
                               LinkedList<String> completedKeys)
        {
            super.onFinished(task, pendingKeys, completedKeys);
            AppLogger.debugLog("profile   上传完毕");
            // A task with no completed keys ends here, so no avatar request is sent and the user
            // gets no message.
            if (completedKeys == null || completedKeys.isEmpty())
            {
                return;
            }
            // uploadAvatar adds a single file to each task, so the first completed key belongs to
            // that file.
            final String avatar = completedKeys.get(0);
            AppLogger.debugLog("profile   新avatar = " + avatar);
            requestAvatarUpdate(avatar);
        }
    };

    @Override
    public void onStart()
    {

    }

    /**
     * Sends the value through MiroroApi.updateSignature. The result counts as success only when
     * the reply echoes the same signature back.
     */
    @Override
    public void updateSignature(final String signature)
    {
        MiroroApi.updateSignature(signature, new DefaultKSHttpCallback()
        {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data)
            {
                AppLogger.debugLog("profile    " + data);
                UserVo userVo = JSON.parseObject(data, UserVo.class);
                if (userVo != null && userVo.signature != null && userVo.signature.equals(signature))
                {
                    // The cached login profile is read, edited and written back as JSON with
                    // commit2, so later reads of the login profile see the new signature. If no
                    // profile or user is cached, only the view and toast are updated.
                    UserFullVo userFullVo = AppUtils.getLoginProfile();
                    if (userFullVo != null && userFullVo.user != null)
                    {
                        userFullVo.user.signature = signature;
                        String userProfile = JSON.toJSONString(userFullVo);
                        AppLogger.debugLog(" profile" + userProfile);
                        KvPreferences.getDefault().put("DISK_CACHE_KEY_LOGIN", userProfile).commit2();
                    }
                    view.showUserInfo(userVo);
                    ToastUtils.show(R.string.profile_sign_notice_success);
                }
                else
                {
                    ToastUtils.show(R.string.profile_sign_notice_fail);
                }
            }

            // A reply that carries a code instead of data shows the server's message as a toast.
            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message)
            {
                ToastUtils.show(message);
            }
        });
    }

    @Override
    public void updateNickname(final String nickname)
    {
        // A blank name is dropped here with no request and no toast.
        if (AppUtils.isBlank(nickname))
        {
            return;
        }
        // The callback comes before the nickname here, the reverse of updateSignature's argument
        // order.
        MiroroApi.updateNickname(new DefaultKSHttpCallback()
        {

            @Override
            public void onResultWithData(String responseBodyString, String message, String data)
            {
                AppLogger.debugLog("profile    " + data);
                UserVo userVo = JSON.parseObject(data, UserVo.class);
                // As with the signature, success requires the reply to echo the same nickname; the
                // cache is then updated the same way.
                if (userVo != null && userVo.nickname.equals(nickname))
                {
                    UserFullVo userFullVo = AppUtils.getLoginProfile();
                    if (userFullVo != null && userFullVo.user != null)
                    {
                        userFullVo.user.nickname = nickname;
                        String userProfile = JSON.toJSONString(userFullVo);
                        AppLogger.debugLog(" profile 写入新昵称" + userProfile);
                        KvPreferences.getDefault().put("DISK_CACHE_KEY_LOGIN", userProfile).commit2();
                    }
                    view.showUserInfo(userVo);
                    ToastUtils.show(R.string.profile_nickname_notice_success);
                }
                else
                {
                    ToastUtils.show(R.string.profile_nickname_notice_fail);
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message)
            {
                ToastUtils.show(message);
            }
        }, nickname);
    }

    /**
     * Reads only the image header. With inJustDecodeBounds set, decodeFile fills outWidth and
     * outHeight without allocating pixels. The result is {width, height}. When the file cannot be
     * decoded, Android sets both to -1, which the callers' size checks treat as too small.
     */
    public static int[] getImageSize(String filePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int [] size = {options.outWidth, options.outHeight};
        return size;
    }

    /**
     * Opens the gallery with cropping on. Each failure path below tells the user with a toast.
     */
    @Override
    public void openGallery(final Activity activity)
    {
        GalleryHelper.startCrop(activity, true, new CropCallback()
        {

            @NonNull
            @Override
            public Activity getActivity()
            {
                return activity;
            }

            @Override
            public void onCropCancel()
            {
                AppLogger.debugLog("profile   onCropCancel");
                // A cancelled crop is reported with the same im_get_photo_failure string as a null
                // result.
                Toast.makeText(getActivity(), R.string.im_get_photo_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCropSuccess(@Nullable Uri uri)
            {
                AppLogger.debugLog("profile   onCropSuccess");
                if (uri != null)
                {
                    Context context = getActivity();
                    // The content Uri is turned into a file path so BitmapFactory can read its
                    // size.
                    String path = UriPathUtils.getFilePath(context, uri);
                    int[] size = getImageSize(path);
                    Logger.debug("profile  ", "path: " + uri.toString());
                    // If either side is below its minimum, the image is rejected. The toast fills
                    // im_minsize_notify's two placeholders with minWidth and minHeight, here 512
                    // and 512.
                    if ((minWidth > 0 && size[0] < minWidth)
                            || (minHeight > 0 && size[1] < minHeight))
                    {
                        ToastUtils.show(context, String.format(context.getString(R.string.im_minsize_notify), minWidth, minHeight));
                        AppLogger.debugLog("profile   裁剪失败");
                        return;
                    }
                    AppLogger.debugLog("profile   裁剪成功" + uri);
                    // showAvatar receives the cropped Uri; nothing is uploaded from this method.
                    view.showAvatar(uri);
                    return;
                }
                ToastUtils.show(getActivity(), R.string.im_get_photo_failure);
                AppLogger.debugLog("profile   裁剪失败");
            }

            @Override
            public void onCropError(@NonNull String s)
            {
                AppLogger.debugLog("profile   裁剪失败");
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }

            // Applies the same path and size checks as onCropSuccess, but on success it only logs
            // and returns, without passing the Uri to the view.
            @Override
            public void onImageBack(@Nullable Uri uri)
            {
                AppLogger.debugLog("profile   onImageBack");
                if (uri != null)
                {
                    Context context = getActivity();
                    String path = UriPathUtils.getFilePath(context, uri);
                    int[] size = getImageSize(path);
                    Logger.debug("profile  ", "path: " + uri.toString());
                    if ((minWidth > 0 && size[0] < minWidth)
                            || (minHeight > 0 && size[1] < minHeight))
                    {
                        ToastUtils.show(context, String.format(context.getString(R.string.im_minsize_notify), minWidth, minHeight));
                        AppLogger.debugLog("profile   裁剪失败");
                        return;
                    }
                    AppLogger.debugLog("profile   裁剪成功？" + uri);
                    return;
                }
                ToastUtils.show(getActivity(), R.string.im_get_photo_failure);
                AppLogger.debugLog("profile   裁剪失败");
            }
        });
    }

    @Override
    public void openCamera(final Activity activity)
    {
        // Opens the picker limited to one image; the cropped result arrives in cropAfter as a
        // File.
        GalleryHelper.selectImage(activity, 1, true,
                new cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable<cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent>(){

            @Override
            protected void onEvent(cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent event) throws Exception
            {
                // The picked image is handled by the listener below.
            }
        }, new cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener()
        {

            @Override
            public void cropAfter(Object data)
            {
                // instanceof is false for null, so null data and non-File data both end in the
                // failure toast below.
                if (data != null && data instanceof File)
                {
                    Context context = activity;
                    String path = ((File) data).getAbsolutePath();
                    Logger.debug("profile  ", "file: " + path);
                    int[] size = getImageSize(path);
                    if ((minWidth > 0 && size[0] < minWidth)
                            || (minHeight > 0 && size[1] < minHeight))
                    {
                        ToastUtils.show(context, String.format(context.getString(R.string.im_minsize_notify), minWidth, minHeight));
                        AppLogger.debugLog("profile   裁剪失败");
                        return;
                    }
                    // The absolute path is wrapped in a file-scheme Uri, so showAvatar gets the
                    // same type as in the gallery path.
                    Uri uri = Uri.parse("file:///" + path);
                    AppLogger.debugLog("profile   裁剪成功" + uri);
                    view.showAvatar(uri);
                    return;
                }
                ToastUtils.show(activity, R.string.im_get_photo_failure);
                AppLogger.debugLog("profile   裁剪失败");
            }

            @Override
            public boolean isActivityFinish()
            {
                return true;
            }
        });
    }

    /**
     * Second stage of the avatar change. It fetches a timestamp and, if the reply's data is
     * non-blank, passes it with the uploaded key to updateAvatar. A blank timestamp only logs, and
     * the user sees nothing.
     */
    public void requestAvatarUpdate(final String path)
    {
        MiroroApi.getTimestamp(new KSHttpCallback()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onResult(HttpResponse response)
            {
                final String key = response.data;
                if (AppUtils.isBlank(key))
                {
                    AppLogger.debugLog("pro 时间戳获取失败");
                    return;
                }
                updateAvatar(path, key);
            }
        });
    }

    /**
     * Starts the avatar change and does nothing unless a user is logged in (uid > 0). The remote
     * name is "jellyfish/rec/avatar/" + timestamp string + "_" + the file's name, so a.jpg becomes
     * jellyfish/rec/avatar/<timestamp>_a.jpg. The file argument supplies only that name; the
     * upload reads from path.
     */
    @Override
    public void uploadAvatar(File file, String path)
    {
        long uid = AppUtils.getLoginUid();
        final String userId = (uid > 0) ? (uid + "") : null;
        if (userId == null)
        {
            return;
        }
        String pathSuffix = "jellyfish/rec/avatar/" + AppUtils.getTimestampString() + "_"
                + file.getName();
        String pathPrefix = pathSuffix;
        // The task carries one name/path pair and the shared uploadCallback. It runs on the single
        // ProfileUploadQueue instance.
        ProfileUploadTask uploadTask = new ProfileUploadTask.Builder(2)
                .addFilePath(pathPrefix, path).setListener(uploadCallback).build();
        ProfileUploadQueue.getInstance().enqueue(uploadTask);
    }

    /**
     * Fetches the cost of profile changes and hands it to the view; if data is blank, the server
     * message is shown instead.
     */
    @Override
    public void refresh()
    {
        MiroroApi.getCost(new DefaultKSHttpCallback()
        {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data)
            {
                if (!AppUtils.isBlank(data))
                {
                    AppLogger.debugLog("profile   更改花费 " + data);
                    UpdateCostVo cost = JSON.parseObject(data, UpdateCostVo.class);
                    view.showUpdateCost(cost);
                }
                else
                {
                    ToastUtils.show(message);
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message)
            {
                ToastUtils.show(message);
            }
        });

    }

    /**
     * Final stage: posts the uploaded key and the timestamp. A non-blank reply is parsed as UserVo
     * and its avatar is saved to the cache. The view is asked to refresh only if it is still
     * attached, since this reply comes after an upload and two requests.
     */
    private void updateAvatar(String path, String key)
    {
        MiroroApi.updateAvatar(path, key, new DefaultKSHttpCallback()
        {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data)
            {
                AppLogger.debugLog("profile   更新头像返回" + data);
                if (!AppUtils.isBlank(data))
                {
                    UserVo userVo = JSON.parseObject(data, UserVo.class);
                    if (userVo != null)
                    {
                        saveAvatar(userVo.avatar);
                        if (view.isAttached())
                        {
                            view.onProfileRefresh();
                        }
                    }
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message)
            {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Writes the avatar into the cached login profile the same way the text edits do; if no
     * profile or user is cached, nothing is stored.
     */
    private void saveAvatar(String avatarPath)
    {
        UserFullVo userFullVo = AppUtils.getLoginProfile();
        if (userFullVo != null && userFullVo.user != null)
        {
            userFullVo.user.avatar = avatarPath;
            String userProfile = JSON.toJSONString(userFullVo);
            AppLogger.debugLog(" profile 写入新头像" + userProfile);
            KvPreferences.getDefault().put("DISK_CACHE_KEY_LOGIN", userProfile).commit2();
        }
    }

    @Override
    public void onStop()
    {
    }
}
