/*
 * Pairs the diagnosis fragment with its presenter. The view supplies the listener for diagnosis
 * callbacks, and the presenter starts the run and reports whether it is running.
 */
package com.jalvebex.miroro.lite.view.diagnose;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.base.lifecycle.Presenter;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;

interface DiagnoseContract {

    interface DiagnoseView extends Presenter<DiagnosePresenter> {

        LDNetDiagnoListener getDiagnoseListener();
    }

    interface DiagnosePresenter extends Lifecycle{

        void attachView(DiagnoseFragment view);

        boolean isRunning();
    }
}
