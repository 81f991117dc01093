/*
 * Holds one shared executor for background work: five core threads, up to 300 in all, and a queue
 * of ten waiting tasks. A task arriving while all 300 threads are busy and the queue is full is
 * refused by the default policy with RejectedExecutionException.
 */
package com.velvetix.blgproject.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {
    private static int CORE_POOL_SIZE = 5;  //核心线程数
    private static int MAX_POOL_SIZE = 300;  //最大线程数
    /**
     * Passed with TimeUnit.SECONDS, so an idle extra thread lives 10000 seconds.
     */
    private static int KEEP_ALIVE_TIME = 10 * 1000;  //保持存活的时间（当一个空闲线程超出该时间，如果线程总数已超过核心线程数，则该线程将被终止）
    private static BlockingQueue workQueue = new ArrayBlockingQueue<>(10);  //存储任务的阻塞式队列
    private static ThreadFactory threadFactory = new ThreadFactory() {  //线程池线程工厂
        private final AtomicInteger integer = new AtomicInteger();
        public Thread newThread(Runnable r) {
            return new Thread(r, "myThreadPool thread:" + integer.getAndIncrement());
        }
    };
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue,threadFactory);

    private ThreadPoolUtil() {
    }

    /**
     * 将 Runnable 对象 r 放入线程池中
     *  b) 如果正在运行的线程数小于核心线程数(corePoolSize)，直接创建线程执行，尽管有空闲线程。
     *  c) 如果正在运行的线程数量大于或等于核心线程数(corePoolSize)，但队列中有空闲位置,把任务放入队列中。
     *  d) 如果正在运行的线程数量大于或等于核心线程数(corePoolSize)，并且队列已满
     *      1) 如果正在运行的线程数量小于最大线程数(maximumPoolSize)，创建线程执行
     *      2) 大于，执行拒绝策略，默认是抛出异常。
     * @param r 待运行的线程对象
     */
    public static void execute(Runnable r) {
        threadPool.execute(r);
    }
    /**
     * A FutureTask runs as a Runnable; its result or exception is read through the task itself.
     */
    public static void execute(FutureTask task) {
        threadPool.execute(task);
    }
    public static void cancel(FutureTask task) {
        // true interrupts the task's thread if it is already running; a task not yet started never
        // runs.
        task.cancel(true);
    }
}
