/*
 * Defines the contract for a panel screen: the view shows states, index letters, errors and
 * panels, and the presenter loads, reloads and pages them.
 */
package com.jalvebex.miroro.lite.view.search;

import com.jalvebex.miroro.lite.base.lifecycle.Lifecycle;
import com.jalvebex.miroro.lite.bean.PanelListVo;

import java.util.List;

interface SearchPanelContract {
    interface View2 extends com.jalvebex.miroro.lite.base.lifecycle.Presenter<Presenter> {
        void showState(int state);

        void showIndexes(List<String> indexes);

        void showError(boolean isSilence, int error_code, String error_str);

        void showPanels(List<PanelListVo> panels);
    }

    /**
     * Panel loading has three entry points: the initial load, a reload and fetching more.
     */
    interface Presenter extends Lifecycle {
        void loadPanels();

        void reload();

        void loadMore();
    }
}
