/*
 * Wraps one ThreadPoolExecutor, built in the constructor from the given core and maximum sizes. It
 * uses a 30-minute idle timeout for extra threads, a 10-slot bounded queue, named threads and a
 * rejection handler that only logs. execute, submit and remove pass through to the executor only
 * while it is neither shut down, terminating nor terminated. In any other state they do nothing,
 * and submit returns null.
 */
package com.ms.smartsoundbox.threadpool;

import com.ms.smartsoundbox.utils.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class msThreadPool {


    ThreadPoolExecutor mExecutor;

    // 核心线程数
    private int mCorePoolSize;
    // 最大线程数
    private int mMaximumPoolSize;

    public msThreadPool(int mCorePoolSize, int mMaximumPoolSize) {
        this.mCorePoolSize = mCorePoolSize;
        this.mMaximumPoolSize = mMaximumPoolSize;
        initThreadPoolExecutor();
    }

    /**
     * 初始化 PoolExecutor 创建不同的线程池
     */
    private void initThreadPoolExecutor() {
        // Only the constructor calls this, and mExecutor is still null then, so the executor is
        // built on that call.
        if (mExecutor == null
                || mExecutor.isShutdown()
                || mExecutor.isTerminated()) {
            synchronized (msThreadPool.class) {
                if (mExecutor == null
                        || mExecutor.isShutdown()
                        || mExecutor.isTerminated()) {
                    Logger.i(" msThreadPool"," msThreadPool init >>>>>>> ");
                    // 非核心线程空闲存活时间的单位
                    TimeUnit unit = TimeUnit.MINUTES;
                    // 创建一个待执行的任务队列
                    BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
                    // 创建一个线程工厂
                    ThreadFactory threadFactory = new CustomThreadFactory();
                    //创建一个线程拒绝策略
                    RejectedExecutionHandler handler = new CustomRejectedExecutionHandler();
                    // Tasks go to core threads first, then into the 10-slot queue, then to extra
                    // threads up to the maximum, and past that they are rejected. For the 5/20
                    // pool, 20 running plus 10 queued tasks fill it, so a 31st concurrent task is
                    // rejected. For the 1/2 pool, the 13th is rejected.
                    mExecutor = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, 30L,
                            unit, workQueue, threadFactory, handler);
                    // 提前加载好所有核心线程
                    mExecutor.prestartAllCoreThreads();
                }
            }
        }
    }

    public void execute(Runnable run) {
        if (mExecutor != null
                && !mExecutor.isShutdown()
                && !mExecutor.isTerminating()
                && !mExecutor.isTerminated()) {
            Logger.i(" msThreadPool"," execute >>>>>>> " + run);
            mExecutor.execute(run);
        }
    }

    /**
     * Returns null when the executor is no longer running, so callers must check the result before
     * using the Future.
     */
    public Future submit(Runnable run) {
        if (mExecutor != null
                && !mExecutor.isShutdown()
                && !mExecutor.isTerminating()
                && !mExecutor.isTerminated()) {
            Logger.i(" msThreadPool"," submit >>>>>>> " + run);
            return mExecutor.submit(run);
        }
        return null;
    }

    public void remove(Runnable run) {
        if (mExecutor != null
                && !mExecutor.isShutdown()
                && !mExecutor.isTerminating()
                && !mExecutor.isTerminated()) {
            Logger.i(" msThreadPool"," remove >>>>>>> " + run);
            mExecutor.remove(run);
        }
    }

    /**
     * Each pool owns a separate factory and counter, so threads are named msThreadPool1,
     * msThreadPool2 and so on within each pool. The two factory pools therefore reuse the same
     * names.
     */
    private class CustomThreadFactory implements ThreadFactory {
        private AtomicInteger count = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread t = new Thread(runnable);
            String name = msThreadPool.class.getSimpleName() + count.addAndGet(1);
            Logger.i(" msThreadPool"," create: " + name);
            t.setName(name);
            return t;
        }
    }

    /**
     * A rejected task is logged and not run, and no exception reaches the code that called execute
     * or submit.
     */
    private class CustomRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // 记录异常
            Logger.e(" msThreadPool","rejected: " + r);
        }
    }


}
