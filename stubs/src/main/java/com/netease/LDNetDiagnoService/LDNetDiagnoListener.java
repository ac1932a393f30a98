// Stand-in for LDNetDiagnoService's listener (network diagnosis): hears each step and the whole log.
package com.netease.LDNetDiagnoService;

public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log);

    void OnNetDiagnoUpdated(String log);
}
