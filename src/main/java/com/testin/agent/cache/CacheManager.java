/*
 * Keeps report data on disk until it can be sent: whole reports go into their own Tcache_ files,
 * while pending entries are appended to a single Lastsave file. Writes to Lastsave and uploads run
 * as tasks on one shared single-thread executor, so they run one at a time in the order submitted.
 * Uploads are gated by the report and wifi settings checked in uploadFileAsync. The flush task
 * drains the pending list held here, and Lastsave is queued for upload once it grows past the
 * configured maximum.
 */
package com.testin.agent.cache;

import com.testin.agent.core.AgentContext;
import com.testin.agent.core.AgentLog;
import com.testin.agent.message.ReportMessage;
import com.testin.agent.report.AgentConstants;
import com.testin.agent.report.upload.AgentThreadFactory;
import com.testin.agent.report.upload.BaseManager;
import com.testin.agent.report.upload.ReportSender;
import com.testin.agent.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缓存数据管理类
 */
public final class CacheManager extends BaseManager {

    private static CacheManager instance;

    /**
     * cache目录
     */
    String cacheDir;

    /**
     * Lastsave文件
     */
    private String lastSaveFilePath;

    /**
     * 待保存至文件内的数据
     */
    List pendingEntries = new ArrayList();

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
        init();
    }

    /**
     * Obtaining the manager for the first time also starts the periodic flusher, so timed flushing
     * begins as soon as anything uses the cache.
     */
    private void init() {
        cacheDir = AgentConstants.rootDir + "/Testin";

        lastSaveFilePath = cacheDir + "/Lastsave";

        // mkdir creates only the last directory level, so rootDir must already exist for the cache
        // directory to appear.
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // 定时任务
        PeriodicFlusher.getInstance().start();

    }

    /**
     * 将数据写入文件, 用于缓存
     *
     * @param content 待缓存的内容
     * @return 是否写入成功
     */
    public synchronized boolean saveCacheEntry(String content) {

        String filePath = cacheDir;
        boolean result = true;
        filePath += "/" + "Tcache_";
        // The name is Tcache_ followed by the millisecond clock; because the writer opens in
        // append mode, two saves in the same millisecond add to the same file.
        filePath += System.currentTimeMillis();
        try {
            FileWriter w = new FileWriter(filePath, true);
            try {
                w.write(content);
            } finally {
                w.close();
            }
        } catch (IOException ie) {
            AgentLog.logException(ie);
            result = false;
        }

        return result;
    }

    /**
     * With a single thread, flush and upload tasks never overlap and run in submission order.
     */
    public ExecutorService getExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newFixedThreadPool(1);
        }

        return this.executor;
    }

    /**
     * 上传缓存文件(异步)
     *
     * @param filePath
     *            待上传文件路径
     */
    public synchronized void uploadFileAsync(String filePath) {

        // reporting enabled, and wifi connected or not wifi-only
        if ((AgentContext.settings.isReportOnBack() || AgentContext.forceReport)
                && (Util.isWifiConnected() || !AgentContext.settings.isReportOnlyWifi())
                ) {

            // The factory's Thread is handed to the pool as a Runnable, so its run body executes
            // on the pool's own thread.
            AgentThreadFactory factory = new AgentThreadFactory();
            Thread t = factory.newThread(new FileUploadTask(this, filePath));

            if (getExecutor() != null) {
                getExecutor().execute(t);
            }
        }
    }

    /**
     * 将暂存的内容写入lastsave文件
     */
    public synchronized void flushPendingAsync() {
        AgentThreadFactory factory = new AgentThreadFactory();
        Thread t = factory.newThread(new PendingFlushTask(this));

        if (getExecutor() != null) {
            getExecutor().execute(t);
        }
    }

    /**
     * 将数据追加到Lastsave文件中
     *
     * @param data 待追加的数据
     * @return 是否写入成功
     */
    final synchronized boolean appendToLastSave(String data) {
        File f = getLastSaveFile();

        try {
            FileWriter fw = new FileWriter(lastSaveFilePath, true);

            try {
                fw.write(data);
            } finally {
                fw.close();
            }

        } catch (IOException ie) {
            AgentLog.logException(ie);
            return false;
        }
        /* Lastsave 文件超过最大上传字节数进行提交 */
        if (f.length() >= CacheConfig.maxFileSize) {
            // The size check comes after the write, so the entry that pushes Lastsave to
            // CacheConfig.maxFileSize is part of the file the queued upload reads.
            uploadFileAsync(f.getAbsolutePath());
        }
        return true;
    }

    /**
     * 提交filepath文件内容
     *
     * @param filePath 待上传文件路径 可以是Tcache文件，可以是Lastsave文件
     */
    final synchronized void uploadCacheFile(String filePath) {
        // 读文件内容
        String content = Util.readFile(filePath);

        // A null or empty read sends nothing and leaves the file in place.
        if (content == null || content.length() <= 0) {
            return;
        }


        // 该文件为Tcache
        if (filePath.contains("Tcache_")) {

            // 发送报文,并删除文件
            ReportSender r = new ReportSender();
            // Tcache content is sent as it is, and the file is deleted straight after without
            // checking the send outcome.
            r.send(AgentConstants.reportUrl, content, true);

            new File(filePath).delete();
        }
        // lastsave内容
        else {

            // Lastsave holds raw comma-joined entries, so they are first wrapped in a report
            // tagged subapm and stamped with the current time.
            ReportMessage message = new ReportMessage("subapm", System.currentTimeMillis());
            if (message.addContent(content)) {

                ReportSender r = new ReportSender();
                r.send(AgentConstants.reportUrl, message.build(), true);

                // When addContent returns false, nothing is sent and the file is kept for a later
                // attempt.
                new File(filePath).delete();
            }
        }
    }

    /**
     * @return 得到Lastsave文件句柄，如果不存在则新建
     */
    public synchronized File getLastSaveFile() {
        File file = new File(lastSaveFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                AgentLog.logException(e);
                // Callers get null, not a handle to a missing file, when creation fails.
                file = null;
            }
        }

        return file;
    }
}
