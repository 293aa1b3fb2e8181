// Stand-in for com.hzy.tvmao.interf.IRequestResult (Kookong IR SDK request callback, main thread).
package com.hzy.tvmao.interf;

public interface IRequestResult<T> {
    void onSuccess(String msg, T data);

    void onFail(Integer code, String msg);
}
