/*
 * Defines the contract between the profile screen's view and its presenter. The view shows user
 * info, the avatar result, a refresh and the update cost. The presenter takes nickname and
 * signature edits, opens the camera or gallery from an Activity, uploads an avatar file, and
 * refreshes the data. The presenter also extends Lifecycle.
 */
package com.jalvebex.miroro.lite.view.profile;

import android.app.Activity;
import android.net.Uri;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.base.lifecycle.Presenter;
import com.jalvebex.miroro.lite.bean.UpdateCostVo;
import com.jalvebex.miroro.lite.bean.UserVo;

import java.io.File;

/**
 * 角色资料请求契约
 */
interface ProfileContract {
    

    /**
     * 角色资料中间交互载体
     */
    interface ProfileView extends Presenter<ProfilePresenter>
    {
        /**
         * 显示用户信息
         */
        void showUserInfo(UserVo userVo);

        /**
         * 显示头像修改结果
         */
        void showAvatar(Uri uri);

        /**
         * 刷新用户信息
         */
        void onProfileRefresh();

        /**
         * Receives an UpdateCostVo for the view to display.
         */
        void showUpdateCost(UpdateCostVo updateCostVo);
    }

    /**
     * 角色资料请求 接口
     */
    interface ProfilePresenter extends Lifecycle
    {
        void updateNickname(String nickname);

        void updateSignature(String signature);

        void openCamera(Activity activity);

        void openGallery(Activity activity);

        /**
         * Takes the image file to upload together with a source string that describes where it
         * came from.
         */
        void uploadAvatar(File imgFile, String source);

        void refresh();
    }
}
