/*
 * Times two spans with static millisecond timestamps: intoApp and exitApp measure the app session,
 * and startNetWorK and getNetWorkTime measure a network request. Calling a reader before its start
 * method subtracts 0 and returns the raw current time.
 */
package com.ms.smartsoundbox.constant;

public class LogReport {

    private static long startTime;

    private static long netWorkTime;

    //网络请求开始
    public static final void startNetWorK() {
        netWorkTime = System.currentTimeMillis();
    }

    //启动app
    public static final void intoApp() {
        startTime = System.currentTimeMillis();
    }

    //退出app，计算时间差
    public static final long exitApp() {
        long outTime = System.currentTimeMillis() - startTime;

        return outTime;
    }

    //网络请求响应后，计算时间差
    public static long getNetWorkTime() {
        long usetime = System.currentTimeMillis() - netWorkTime;
        return usetime;
    }

}
