/*
 * Plain data for one downloaded APK. The download service fills it, it is sent to the server as
 * JSON, and the list adapter reads it for today's-download rows.
 */
package com.renrimex.blockchain.model.bean.ad;

public class ApkInfo {

    public enum Action {
        /**
         * The action field stores the constant's name, such as success_download, through
         * Action.toString.
         */
        success_download, success_install, task_invalid
    }

    private String pkg;
    private String title;
    private String subTitle;
    private String uniqueKey;
    private String fromType;
    private String downloadType;
    private String apkPath;
    /**
     * Has no getter; it reaches the server only through Gson's field serialization.
     */
    private String action;
    /**
     * The adapter shows states[3] for 3 and the open label for any other value.
     */
    private int state;
    /**
     * The value 127 selects the today's-download row layout.
     */
    private int itemType;

    public String getPkg() { return pkg; }
    public void setPkg(String pkg) { this.pkg = pkg; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getUniqueKey() { return uniqueKey; }
    public void setUniqueKey(String uniqueKey) { this.uniqueKey = uniqueKey; }
    public String getFromType() { return fromType; }
    public void setFromType(String fromType) { this.fromType = fromType; }
    public String getDownloadType() { return downloadType; }
    public void setDownloadType(String downloadType) { this.downloadType = downloadType; }
    public String getApkPath() { return apkPath; }
    public void setApkPath(String apkPath) { this.apkPath = apkPath; }
    public void setAction(String action) { this.action = action; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
}
