// Stand-in for com.hzy.tvmao.interf.ISingleMatchResult (Kookong IR SDK key-by-key remote matching callback).
package com.hzy.tvmao.interf;

import com.kookong.app.data.RcTestRemoteKeyV3;

import java.util.List;

public interface ISingleMatchResult {
    void onMatchedIR(String remoteId);

    void onNextGroupKey(List<RcTestRemoteKeyV3> remoteKeys);

    void onNotMatchIR();

    void onError();
}
