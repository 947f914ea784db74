package com.renrimex.blockchain.event;

import com.renrimex.blockchain.model.bean.ad.ApkInfo;
import com.renrimex.blockchain.model.bean.appstore.AppStoreData;

/**
 * 31 download started, 32 download done, 33 installed (with the package in an AppStoreData);
 * 34 a tap on a today's-download row (with its ApkInfo).
 */
public class MessageEvent {

    private final int eventType;
    private AppStoreData appStoreData;
    private ApkInfo apkInfo;

    public MessageEvent(int eventType, AppStoreData appStoreData) {
        this.eventType = eventType;
        this.appStoreData = appStoreData;
    }

    public MessageEvent(int eventType, ApkInfo apkInfo) {
        this.eventType = eventType;
        this.apkInfo = apkInfo;
    }

    public int getEventType() { return eventType; }
    public AppStoreData getAppStoreData() { return appStoreData; }
    public ApkInfo getApkInfo() { return apkInfo; }
}
