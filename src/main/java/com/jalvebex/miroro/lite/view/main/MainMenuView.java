/*
 * Runs the left drawer menu of the main screen. initViews looks up the drawer, the menu button,
 * the profile views and the entry rows, and sends all their clicks to onClick, which starts an
 * activity or opens a web page through Router2. refreshUserInfo reads the saved token and the
 * cached login JSON from KvPreferences. If either is missing or the JSON cannot be parsed, the
 * drawer is locked closed and the menu button stops opening it; otherwise the drawer is unlocked
 * and the avatar, nickname and id are filled in. onShow repeats this check every time the page is
 * shown, and onHide closes the drawer.
 */
package com.jalvebex.miroro.lite.view.main;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.view.mine.LoginManager;
import com.jalvebex.miroro.net.AgreementUrls;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.router.Router2;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.bean.UserFullVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.widget.image.ImageLoader;
import com.jalvebex.miroro.lite.view.message.MsgActivity;
import com.jalvebex.miroro.lite.view.profile.ProfileActivity;
import com.jalvebex.miroro.lite.view.settings.SettingsActivity;

/**
 * 主界面左侧菜单
 */
class MainMenuView extends MainSubView implements View.OnClickListener {
    /**
     * Found in initViews; every other method here uses it, so initViews has to run first.
     */
    protected DrawerLayout drawerLayout;
    private ImageButton menuButton;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView userIdView;
    private LinearLayout settingsLayout;       // 设置
    private LinearLayout rechargeLayout;       // 充值
    private LinearLayout levelLayout;       // 用户等级
    private LinearLayout nobleLayout;       // 入口:贵族
    private LinearLayout msgLayout;       // 入口:消息
    private LinearLayout becomeLayout;      // 入口:成为主播

    protected MainMenuView(MainFragment fragment) {
        super(fragment);
    }

    @Override
    protected void initViews(View view) {
        drawerLayout = view.findViewById(R.id.drawer_layout);
        menuButton = view.findViewById(R.id.btn_menu);
        avatarView = view.findViewById(R.id.iv_my_icon);
        nicknameView = view.findViewById(R.id.tv_my_nickname);
        userIdView = view.findViewById(R.id.tv_my_id);

        // Registered before refreshUserInfo runs, so a logged-out state can replace this listener.
        // refreshUserInfo only touches views already looked up above, so it can run before the
        // entry rows are found.
        menuButton.setOnClickListener(this);

        // 按登录状态刷新用户信息
        refreshUserInfo();

        nobleLayout = view.findViewById(R.id.ll_noble);
        msgLayout = view.findViewById(R.id.ll_msg);
        becomeLayout = view.findViewById(R.id.ll_become);
        settingsLayout = view.findViewById(R.id.ll_settings);
        rechargeLayout = view.findViewById(R.id.ll_recharge);
        levelLayout = view.findViewById(R.id.ll_level);
        levelLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        becomeLayout.setOnClickListener(this);
        nobleLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    protected void onShow() {
        super.onShow();

        // 更新界面
        AppLogger.debugLog("MainSubMenuView onResume");
        // Runs on every show, so a login or logout that happened on another screen shows up here.
        refreshUserInfo();
        AppUtils.refreshUserPoint();
    }

    @Override
    protected void onHide() {
        // Closing on hide means the drawer is never already open when the page comes back.
        super.onHide();

        // 关闭左侧抽屉
        drawerLayout.closeDrawers();
    }

    /**
     * There are two ways to reach the logged-out state: an empty token, or a cached login record
     * that is missing or fails to parse. A parse error is logged and then treated as a null user.
     */
    public void refreshUserInfo() {
        // 未登录
        String token = KvPreferences.getDefault().getString("token");
        if (TextUtils.isEmpty(token)) {
            showLoggedOutState();
            return;
        }

        // 登录用户
        UserFullVo user = null;
        String strJson = KvPreferences.getDefault().getString("DISK_CACHE_KEY_LOGIN");
        try {
            user = JSON.parseObject(strJson, UserFullVo.class);
        } catch (Exception e) {
            AppLogger.logThrowable("MainSubMenuView", "LoginHttpCallback parse", e);
        }
        if (user == null) {
            showLoggedOutState();
            return;
        }

        // If the parsed record has no nested user, the lock mode, the listener and the profile
        // views all keep their previous state.
        if (user.user != null) {
            // 用户信息
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Puts this class back as the listener, undoing the do-nothing listener that
            // showLoggedOutState may have installed.
            menuButton.setOnClickListener(this);
            ImageLoader.loadCroppedImage(avatarView, user.user.avatar, R.drawable.main_default_user_icon);
            nicknameView.setText(user.user.nickname);
            // The uid is formatted through the main_menu_user_id string resource, not shown raw.
            userIdView.setText(host.getString(R.string.main_menu_user_id, user.user.uid));
        }
    }

    /**
     * The menu button gets a listener whose only branch returns, so a tap does not open the
     * drawer. The lock keeps it from being swiped open.
     */
    private void showLoggedOutState() {
        // 未登录时菜单按钮不打开抽屉, 并锁住抽屉
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHostInvalid()) {
                    return;
                }
            }
        });
        drawerLayout.closeDrawers();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields set in initViews. A view that is not
        // one of them is ignored.
        if (v == settingsLayout) {
            Intent intent = new Intent(host.getContext(), SettingsActivity.class);
            if (host.getContext() != null) {
                host.getContext().startActivity(intent);
            }
        } else if (v == menuButton) {
            // 抽屉
            drawerLayout.openDrawer(Gravity.START);
        } else if (v == rechargeLayout) {
            // Opens the recharge page with a _fromView query value of 13.
            Router2.openRecharge(v.getContext(), QueryParser.build("_fromView", "13"));
        }else if(v == levelLayout){
            // The loyal-fans page address comes from AgreementUrls under key 25, and its title
            // comes from a string resource.
            String realUrl = AgreementUrls.getUrl(25);
            Router2.openWeb(v.getContext(), realUrl,
                    v.getContext().getResources().getString(R.string.str_loyal_fans_list), true);
        }else if (v == becomeLayout) {
            // The full page address is the lite API host with a fixed path appended.
            String url = ServerConfig.getLiteApiHost() + "m-lite/anchor/help/how-to.htm";
            AppLogger.debugLog("MainSubMenuView 成为主播" + url);
            Router2.openWeb(v.getContext(), url,v.getContext().getString(R.string.main_menu_creator));
        } else if (v == msgLayout) {
            AppLogger.logObject("icon 点击了");
            Intent intent = new Intent(host.getContext(), MsgActivity.class);
            if (host.getContext() != null) {
                host.getContext().startActivity(intent);
            }
        } else if (v == nobleLayout) {
            String url = ServerConfig.getWebHost() + "m/noble/info.htm";
            String roomId = String.valueOf(AppUtils.getFirstRoomId());
            AppLogger.debugLog("MainSubMenuView 触手贵族" + url);
            // The token and room id are added only for a logged-in user. The query starts with
            // "?", so the base address must not already carry one. For example, token abc and room
            // 5 give base + "?token=abc&roomId=5".
            if (LoginManager.getInstance().isLoggedIn()) {
                url +=  "?token=" + AppUtils.getToken() + "&roomId=" + roomId;
            }
            Router2.openWeb(v.getContext(), url,
                    v.getContext().getResources().getString(R.string.main_menu_noble), true);
        } else if (v == avatarView) {
            // 头像
            AppLogger.logObject("icon 点击了");
            Intent intent = new Intent(host.getContext(), ProfileActivity.class);
            if (host.getContext() != null) {
                host.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Unlike the base class, this only checks the left drawer. It consumes Back when the drawer is
     * open; otherwise it returns false so the caller handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * The drawer unlocks only when it is enabled and AppUtils reports a login. Any other case
     * locks it closed, so a caller cannot open it for a logged-out user.
     */
    public void setDrawerEnabled(boolean enabled){
        if(enabled && AppUtils.isLoggedIn()){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }else{
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }
}
