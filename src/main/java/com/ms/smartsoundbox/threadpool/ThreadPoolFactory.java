/*
 * Lazily creates and returns two shared msThreadPool instances: a general pool with 5 core and 20
 * maximum threads, and a pool with 1 core and 2 maximum threads for the long-connection check.
 */
package com.ms.smartsoundbox.threadpool;

// 创建不同的线程池实例
public class ThreadPoolFactory {

    static volatile msThreadPool mNormalMsThreadPool;
    static volatile msThreadPool mChecklongConnectThreadPool;

    /**
     * @return 返回非核心线程空闲存在时间为30分钟,核心线程数量为5,线程总数量为20的线程池。
     */
    public static msThreadPool getPool() {
        // Once a pool exists, the volatile read lets callers skip the lock. If two callers race
        // here, the second check under the class lock stops each of them from building its own
        // pool.
        if (mNormalMsThreadPool == null) {
            synchronized (ThreadPoolFactory.class) {
                if (mNormalMsThreadPool == null)
                    mNormalMsThreadPool = new msThreadPool(5, 20);
            }
        }
        return mNormalMsThreadPool;
    }

    /**
     * @return Checklong连接用的线程池
     */
    public static msThreadPool getCheckPool() {
        if (mChecklongConnectThreadPool == null) {
            synchronized (ThreadPoolFactory.class) {
                if (mChecklongConnectThreadPool == null)
                    mChecklongConnectThreadPool = new msThreadPool(1, 2);
            }
        }
        return mChecklongConnectThreadPool;
    }


}
