/*
 * Starts or resumes the network diagnosis for the view it was built with. The constructor
 * registers itself as that view's presenter. attachView collects app, device and API host details,
 * gets the diagnosis service and points it at the view's listener. It then either replays an
 * ongoing run's log or executes a new run. isRunning reports false until attachView has obtained
 * the service.
 */
package com.jalvebex.miroro.lite.view.diagnose;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalvebex.miroro.common.AppConfig;
import com.jalvebex.miroro.common.DeviceUtils;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;

public class DiagnosePresenterImpl implements DiagnoseContract.DiagnosePresenter {
    private DiagnoseContract.DiagnoseView view;
    private LDNetDiagnoService diagnoService;

    public DiagnosePresenterImpl(@NonNull DiagnoseContract.DiagnoseView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void attachView(DiagnoseFragment fragment) {
        // The fragment argument is not used; the listener comes from the view passed to the
        // constructor.
        LDNetDiagnoListener listener = view.getDiagnoseListener();
        Context context = AppUtils.getContext();
        String appcode = "ExampleApp";
        String appname = context.getString(R.string.app_name);
        String uid = AppUtils.getDeviceId();
        String osName = DeviceUtils.getOsName();
        String deivceid = AppConfig.getInstance().getDeviceId();
        String isp = "";
        String remoteurl = ServerConfig.getLiteApiHost();
        String gateServer = "";
        String expectMoreRoute = "";
        String singleRouteLength = "";
        String maxRoutes = "";
        diagnoService = LDNetDiagnoService.getInstance(context, appcode, appname, uid, osName, deivceid, isp, remoteurl, gateServer, expectMoreRoute, singleRouteLength, maxRoutes, listener);
        // 设置是否使用Traceroute
        diagnoService.setIfUseJNICTrace(true);
        // Set again after getInstance so the service reports to this listener even when the
        // returned instance was already running.
        diagnoService.set_netDiagnolistener(listener);
        if(diagnoService.isRunning()){
            // Replay the log collected so far to the newly attached listener
            if(diagnoService.getLogInfo() != null && listener != null) {

                listener.OnNetDiagnoUpdated(diagnoService.getLogInfo().toString());
            }
        }else{
            // No run is in progress, so execute starts one with no extra arguments.
            diagnoService.execute(new String[0]);
        }
    }

    @Override
    public boolean isRunning() {
        return diagnoService != null && diagnoService.isRunning();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
