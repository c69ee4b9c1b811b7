/*
 * Runs the cache flush on a timer. A single lazily created instance, guarded by a static lock,
 * schedules itself once at a fixed rate of CacheConfig.flushInterval milliseconds. On each tick it
 * holds the same lock while it queues a pending flush and then an upload attempt on the cache
 * manager's executor.
 */
package com.testin.agent.cache;

import com.testin.agent.core.AgentLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 定时任务
 * <p/>
 * 定时flush pending cache并尝试上传
 */
public final class PeriodicFlusher implements Runnable {

    private static PeriodicFlusher instance;

    private static ReentrantLock lock = new ReentrantLock();

    private ScheduledExecutorService scheduler;

    /**
     * 定时任务状态量
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    private ScheduledFuture scheduledFuture;

    public static PeriodicFlusher getInstance() {
        lock.lock();
        try {
            if (instance == null) {
                instance = new PeriodicFlusher();
            }
        } finally {
            lock.unlock();
        }
        return instance;
    }

    private PeriodicFlusher() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * run the flusher
     */
    private void schedule() {
        // The started flag makes repeated start calls schedule only once, and the first run waits
        // one full interval.
        if (!started.get()) {
            started.set(true);

            scheduledFuture = scheduler.scheduleAtFixedRate(this, CacheConfig.flushInterval,
                    CacheConfig.flushInterval,
                    TimeUnit.MILLISECONDS);
        }
    }

    public void start() {
        // This does nothing until getInstance has created the instance, and it always schedules
        // that shared instance.
        if (instance != null) {
            lock.lock();
            try {
                instance.schedule();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void run() {
        if (instance.started.get()) {
            lock.lock();
            try {
                /* 将pendingEntries输出至lastsave */
                CacheManager.getInstance().flushPendingAsync();

                /* 尝试重新上传 */
                CacheManager.getInstance().uploadFileAsync(null);


            } catch (Exception e) {
                // A fixed-rate task stops repeating once a run throws, so exceptions are logged
                // here to keep the ticks coming.
                AgentLog.logException(e);
            } finally {
                lock.unlock();
            }
        }

    }
}
