/*
 * Shared entry point for the app store's two server lists. Each is parsed into a typed ArrayList
 * and delivered through the callback on the main thread.
 */
package com.renrimex.blockchain.model.source;

import com.google.gson.reflect.TypeToken;
import com.renrimex.blockchain.model.bean.ad.ApkInfo;
import com.renrimex.blockchain.model.bean.appstore.AppStoreData;

import java.util.ArrayList;

public class AppStoreDataRepository {

    private static final AppStoreDataRepository INSTANCE = new AppStoreDataRepository();

    public static AppStoreDataRepository getInstance() {
        return INSTANCE;
    }

    public void appStoreDownloadList(GeneralCallback callback) {
        // The TypeToken subclass keeps the generic element type, so Gson builds AppStoreData
        // objects instead of maps.
        ApiClient.post("appstore/list", null, new TypeToken<ArrayList<AppStoreData>>() {}.getType(), callback);
    }

    public void incTodayDownload(GeneralCallback callback) {
        ApiClient.post("appstore/today", null, new TypeToken<ArrayList<ApkInfo>>() {}.getType(), callback);
    }
}
