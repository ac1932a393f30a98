/*
 * Holds the push settings state for the fragment and talks to MiroroApi. The list is paged by a
 * breakpoint string: refresh resets it to empty and shows the first page in full, loadMore sends
 * the stored breakpoint and appends, and each response stores the next breakpoint. The master and
 * no-disturb values live in fields, are seeded by the fetch methods and mirrored into
 * KvPreferences. commitChanges sends only the values that differ from the cache, plus any per-item
 * flags collected by setItemPushFlag, and callbacks check view.isAttached before updating the
 * view.
 */
package com.jalvebex.miroro.lite.view.push;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.PushListItemVo;
import com.jalvebex.miroro.lite.bean.PushListVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPresenterImpl implements PushContract.PushPresenter {
    /**
     * An empty breakpoint requests the first page.
     */
    private String breakPoint = "";
    private PushListVo pushList = new PushListVo();
    private List<PushListItemVo> items = new ArrayList<>();
    private PushContract.PushListView view;
    /**
     * These defaults stand until fetchMasterPush and fetchNoDisturb answer, and they match the
     * cache defaults read in commitChanges.
     */
    private boolean masterSwitch = true;
    private boolean noDisturb = false;
    /**
     * Keyed by item id as a string; toggling the same item again overwrites its entry, so only its
     * last value is sent.
     */
    private HashMap<String, Boolean> pushFlags = new HashMap<>();

    public PushPresenterImpl(@NonNull PushContract.PushListView view) {
        this.view = view;
        // Registering here sets the fragment's presenter field, which must happen before the
        // fragment calls any presenter method.
        this.view.setPresenter(this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    //刷新。包括了第一次的拉取。
    @Override
    public void refresh() {
        breakPoint = "";
        MiroroApi.getSubscribePushList(breakPoint, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                // Empty data is dropped with no view update, so the screen keeps whatever it
                // showed before.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                PushListVo updatelist = com.alibaba.fastjson.JSONObject.parseObject(data, PushListVo.class);

                // If the view has been detached or the data did not parse, the response is logged
                // and discarded, and neither pushList nor breakPoint changes.
                if (!view.isAttached() || updatelist == null) {
                    AppLogger.debug("push   关注列表更新失败");
                } else {
                    pushList = updatelist;
                    breakPoint = pushList.getBreakpoint();
                    view.showItems(pushList.getItems());
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                //界面已不可用时打印日志
                if (!view.isAttached()) {
                    // Error responses only log, and only when the view is detached; nothing is
                    // shown to the user.
                    AppLogger.error("push  ", "is not Active");
                }
            }
        });
    }
    //加载更多
    @Override
    public void loadMore() {
        AppLogger.debug("push  breakPoint = " + breakPoint);
        // Uses whatever breakpoint the last successful refresh or loadMore stored, so both methods
        // write the same field.
        MiroroApi.getSubscribePushList(breakPoint, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                PushListVo updatelist = com.alibaba.fastjson.JSONObject.parseObject(data, PushListVo.class);
                if (!view.isAttached() || updatelist == null) {
                    AppLogger.debug("push   关注列表更新失败");
                } else {
                    // pushList is replaced by this page alone, so it always holds the last page
                    // fetched, not the whole list.
                    pushList = updatelist;
                    breakPoint = pushList.getBreakpoint();
                    view.showPage(pushList);
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                //界面已不可用时打印日志
                if (!view.isAttached()) {
                    AppLogger.error("push  ", "is not Active");
                }
            }
        });
    }
    //全量提交更改
    @Override
    public void commitChanges() {
        // The cached value is the last one known to the server, either from a fetch or from a
        // successful commit.
        boolean localMaster = KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_MASTER_PUSH",true);
        //若两者相等，不用更改
        if(masterSwitch != localMaster){
            // The cache is written only in the data callback, so a failed request leaves the old
            // cached value and the next commit sends the change again.
            MiroroApi.setPushConfig(masterSwitch, new DefaultKSHttpCallback() {
                @Override
                public void onResultWithData(String responseBodyString, String message, String data) {
                    AppLogger.debug("push   总开关" + data);
                    //更新本地缓存
                    KvPreferences.getDefault().put("DISK_CACHE_KEY_MASTER_PUSH",masterSwitch).commit2();
                }

                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message) {}
            });
        }
        boolean localNight = KvPreferences.getDefault().getBooleanOr("DISK_CACHE_KEY_PUSH_NO_DISTURB",false);
        // Reaching here means noDisturb != localNight, so !noDisturb equals the previously cached
        // value. A false result therefore restores the old cache value.
        if(noDisturb != localNight){
            MiroroApi.setSleepDisturbConfig(noDisturb, new DefaultKSHttpCallback() {
                @Override
                public void onResultWithData(String responseBodyString, String message, String data) {
                    AppLogger.debug("push  夜间推送状态" + data);
                    try {
                        // Reads the boolean "data" field of the whole response body, not the data
                        // string passed in.
                        com.alibaba.fastjson.JSONObject jsonobject = com.alibaba.fastjson.JSONObject.parseObject(responseBodyString);
                        if(jsonobject!=null){
                            boolean result = jsonobject.getBooleanValue("data");
                            AppLogger.debug("push   夜间推送修改结果"+result);
                            //修改成功则保存新的状态，失败则保存原来的状态
                            if(result){
                                KvPreferences.getDefault().put("DISK_CACHE_KEY_PUSH_NO_DISTURB",noDisturb).commit2();
                            }else{
                                KvPreferences.getDefault().put("DISK_CACHE_KEY_PUSH_NO_DISTURB",!noDisturb).commit2();
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure leaves the cached value unchanged.
                        AppLogger.error("push  "," 夜间推送解析失败");
                    }
                }

                @Override
                public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                    AppLogger.error("push  "," 夜间推送网络失败");
                }
            });
        }
        if (pushFlags != null && !pushFlags.isEmpty()) {
            // The flags are sent as one JSON object mapping item id to boolean, for example
            // {"42":false}. No callback is passed, so the outcome is not observed.
            MiroroApi.savePushConfigs(AppUtils.toJson(pushFlags), null);
        }
    }
    @Override
    public void setItemPushFlag(int position, boolean clickState) {
        //更新map
        AppLogger.debug("push   更新map "+position+" "+clickState);
        // For example, item id 42 is stored under the key "42".
        pushFlags.put(String.valueOf(position),clickState);
    }

    @Override
    public boolean isMasterPushOn() {
        AppLogger.debug("push  get master "+masterSwitch);
        return masterSwitch;
    }

    @Override
    public void setMasterPush(boolean masterSwitch) {
        this.masterSwitch = masterSwitch;
        AppLogger.debug("push  set master "+this.masterSwitch);
    }

    @Override
    public boolean isNoDisturbOn() {
        AppLogger.debug("push  get disturb "+noDisturb);
        return noDisturb;
    }

    @Override
    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
        AppLogger.debug("push  set disturb "+this.noDisturb);
    }



    @Override
    public void fetchMasterPush() {
        MiroroApi.getPushCancelState(new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBodyString);
                    // A body without "data" changes nothing here.
                    if(jsonObject.has("data")){
                        boolean state = jsonObject.optBoolean("data");
                        // The server reports a cancel state, so true means push is off. For
                        // example, data false gives masterSwitch true. Caching it means
                        // commitChanges sends nothing unless the user toggles afterwards.
                        masterSwitch = !state;
                        KvPreferences.getDefault().put("DISK_CACHE_KEY_MASTER_PUSH",masterSwitch).commit2();
                        if(view.isAttached()){
                            view.refreshChecks();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
            }
        });
    }

    @Override
    public void fetchNoDisturb() {
        MiroroApi.getSleepDisturbConfig(new DefaultKSHttpCallback() {
            @Override
            public void onResultWithData(String responseBodyString, String message, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBodyString);
                    if (jsonObject.has("data")) {
                        // The state field defaults to true when missing, which makes noDisturb
                        // false.
                        JSONObject nightPush = jsonObject.optJSONObject("data");
                        boolean state = nightPush.optBoolean("state", true);
                        nightPush.optString("sleepTime");
                        // The same inversion as the master switch: the server's state true means
                        // night pushes are allowed, so no-disturb is off.
                        noDisturb = !state;
                        KvPreferences.getDefault().put("DISK_CACHE_KEY_PUSH_NO_DISTURB",noDisturb).commit2();
                        if(view.isAttached()){
                            view.refreshChecks();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResultWithCode(String responseBodyString, int httpCode, String message) {
            }
        });
    }

}
