/*
 * One app store row as read from the server's appstore/list answer. It is also built by hand to
 * carry just a package name in events 31 to 33.
 */
package com.renrimex.blockchain.model.bean.appstore;

import java.util.ArrayList;

public class AppStoreData {

    public enum DownloadType {
        /**
         * tx_sdk rows download through the SDK; the adapter opens the URL of any other row.
         */
        tx, tx_sdk
    }

    /**
     * Gson maps fields by name, so renaming any field changes the JSON key it is read from.
     */
    private String package_name;
    private String app_name;
    private String description;
    private String icon;
    /**
     * Formatted into the down_count string by the adapter.
     */
    private int app_down_count;
    private String placeHolder;
    private int pullTimes;
    private int pullNumber;
    private String rewardDesc;
    /**
     * Stays null when the answer has no image key.
     */
    private ArrayList<String> image;
    /**
     * Compared with DownloadType.tx_sdk.toString(), so the server string must be exactly tx_sdk.
     */
    private String downloadType;
    private String statsType;
    private String url;
    /**
     * Key into TMSDKAdManager's entity map for tx_sdk downloads.
     */
    private String uniqueKey;
    private String taskId;
    private String fromType;
    private String uuid;
    /**
     * Any value other than 127 gets the store row layout.
     */
    private int itemType;
    /**
     * Indexes the app_states array in the adapter. The label is enabled only at 0, which is also
     * the only state that starts an SDK download.
     */
    private int state;

    public String getPackage_name() { return package_name; }
    public void setPackage_name(String package_name) { this.package_name = package_name; }
    public String getApp_name() { return app_name; }
    public void setApp_name(String app_name) { this.app_name = app_name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setIcon(String icon) { this.icon = icon; }
    public int getApp_down_count() { return app_down_count; }
    public void setApp_down_count(int app_down_count) { this.app_down_count = app_down_count; }
    public String getPlaceHolder() { return placeHolder; }
    public int getPullTimes() { return pullTimes; }
    public int getPullNumber() { return pullNumber; }
    public String getRewardDesc() { return rewardDesc; }
    public void setRewardDesc(String rewardDesc) { this.rewardDesc = rewardDesc; }
    public ArrayList<String> getImage() { return image; }
    public void setImage(ArrayList<String> image) { this.image = image; }
    public String getDownloadType() { return downloadType; }
    public void setDownloadType(String downloadType) { this.downloadType = downloadType; }
    public void setStatsType(String statsType) { this.statsType = statsType; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUniqueKey() { return uniqueKey; }
    public void setUniqueKey(String uniqueKey) { this.uniqueKey = uniqueKey; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getFromType() { return fromType; }
    public void setFromType(String fromType) { this.fromType = fromType; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
