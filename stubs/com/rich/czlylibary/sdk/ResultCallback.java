// Stand-in for com.rich.czlylibary.sdk.ResultCallback (Migu music SDK request callback). onStart runs at once,
// then onSuccess or onFailed and onFinish on the main thread.
package com.rich.czlylibary.sdk;

import com.rich.czlylibary.bean.Result;

public interface ResultCallback<T extends Result> {
    void onStart();

    void onSuccess(T result);

    void onFailed(String code, String msg);

    void onFinish();
}
