/*
 * Shared entry point for TMSDK task calls to the server, each one posted as a JSON map through
 * ApiClient.
 */
package com.renrimex.blockchain.model.source;

import com.renrimex.blockchain.model.bean.ad.ApkInfo;
import com.renrimex.blockchain.model.bean.ad.TmSdkInfo;

import java.util.HashMap;
import java.util.Map;

public class AdDataRepository {

    private static final AdDataRepository INSTANCE = new AdDataRepository();

    public static AdDataRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Has no result type and no callback, so failures go unreported.
     */
    public void uploadTMSDKInstallTask(String sourceType, ApkInfo apkInfo) {
        Map<String, Object> body = new HashMap<>();
        body.put("sourceType", sourceType);
        body.put("apkInfo", apkInfo);
        ApiClient.post("task/upload", body, null, null);
    }

    /**
     * On code 0 the callback receives the data as a TmSdkInfo; fromType and type are sent as JSON
     * numbers.
     */
    public void completeTMSDKADTask(String taskId, int fromType, int type, GeneralCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("taskId", taskId);
        body.put("fromType", fromType);
        body.put("type", type);
        ApiClient.post("task/complete", body, TmSdkInfo.class, callback);
    }
}
