package com.renrimex.blockchain.tmsdk;

import com.tmsdk.module.ad.AdManager;
import com.tmsdk.module.ad.StyleAdEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the TMSDK ad module and every coin task entity it has handed out, by unique key.
 */
public class TMSDKAdManager {

    public static int PRODUCT_ID = 1;

    private static TMSDKAdManager sInstance;

    private final AdManager adManager = new AdManager();
    private final Map<String, StyleAdEntity> styleAdEntityMap = new ConcurrentHashMap<>();

    public interface OnTaskRequestCallback {
        void getCoinTaskByType(int errorCode, List<StyleAdEntity> entities);
    }

    public static synchronized TMSDKAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new TMSDKAdManager();
        }
        return sInstance;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public Map<String, StyleAdEntity> getStyleAdEntityMap() {
        return styleAdEntityMap;
    }

    /**
     * Pulls up to pullNumber tasks pullTimes times on a worker thread and answers the distinct
     * ones with 0, or -1 and no list when the SDK gives none.
     */
    public void getCoinAppDownloadTaskByType(final int type, final int pullTimes, final int pullNumber, final OnTaskRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, StyleAdEntity> pulled = new LinkedHashMap<>();
                for (int i = 0; i < pullTimes; i++) {
                    List<StyleAdEntity> entities = adManager.getCoinTasks(PRODUCT_ID, type, pullNumber);
                    if (entities == null) {
                        callback.getCoinTaskByType(-1, null);
                        return;
                    }
                    for (StyleAdEntity entity : entities) {
                        pulled.put(entity.mUniqueKey, entity);
                        styleAdEntityMap.putIfAbsent(entity.mUniqueKey, entity);
                    }
                }
                callback.getCoinTaskByType(0, new ArrayList<>(pulled.values()));
            }
        }).start();
    }
}
