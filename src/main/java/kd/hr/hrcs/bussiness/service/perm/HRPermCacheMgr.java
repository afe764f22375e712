/*
 * Keeps HR permission results in memory, grouped by region, and lets callers drop them all at
 * once.
 */
package kd.hr.hrcs.bussiness.service.perm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * HR权限缓存管理：缓存区域 -> 该区域缓存的权限结果（用户角色、数据范围等）
 */
public class HRPermCacheMgr {

    private static final Log LOGGER = LogFactory.getLog(HRPermCacheMgr.class);

    private static final Map<String, Map<String, Object>> CACHE = new ConcurrentHashMap<>();

    private HRPermCacheMgr() {
    }

    /**
     * 清理全部权限缓存，使新的角色分配立即生效
     */
    public static void clearAllCache() {
        // The regions are counted before clearing, so the log shows how many were dropped.
        int regions = CACHE.size();
        CACHE.clear();
        LOGGER.info("HRPermCacheMgr clearAllCache, regions:{}", regions);
    }
}
