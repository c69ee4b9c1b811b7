/*
 * Joins every pending entry into one comma-terminated string and appends it to Lastsave, replacing
 * the pending list only after the append succeeds.
 */
package com.testin.agent.cache;

import java.util.ArrayList;

/**
 * 将暂存的内容保存到Lastsave文件中
 * <p/>
 * 当append文件失败时不应该抛出异常摧毁程序
 */
class PendingFlushTask implements Runnable {
    final CacheManager _owner;

    PendingFlushTask(CacheManager owner) {
        _owner = owner;
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder();
        int size = _owner.pendingEntries.size();
        for (int index = 0; index < size; index++) {
            // For the entries a and b, the appended text is "a,b,".
            sb.append((String) _owner.pendingEntries.get(index) + ",");
        }
        if (_owner.appendToLastSave(sb.toString())) {
            // 写入成功则清空暂存区
            _owner.pendingEntries = new ArrayList();
        }
    }

}
