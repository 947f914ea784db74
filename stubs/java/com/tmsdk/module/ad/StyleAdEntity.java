// Stand-in for the TMSDK ad module's ad entity (the SDK can't be had here).
package com.tmsdk.module.ad;

public class StyleAdEntity extends BaseAdEntity {

    public String mPkgName;
    public String mMainTitle;
    public String mSubTitle;
    public String mIconUrl;
    public String mDownloadUrl;
    /** The stand-in's own: the product and task type that hand this task out. */
    public int productId;
    public int taskType;

    @Override
    public String toString() {
        return mUniqueKey + " " + mPkgName;
    }
}
