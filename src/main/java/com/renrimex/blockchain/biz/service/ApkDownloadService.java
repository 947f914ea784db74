/*
 * Downloads an SDK ad's APK on a background thread into the app's files directory, then reports it
 * and installs it. Event 31 is posted before the thread starts, and event 32 after the file is
 * fully written. On any failure a toast appears on the main thread and nothing more happens. On
 * success it builds an ApkInfo, uploads it as an install task, and opens the installer on the main
 * thread.
 */
package com.renrimex.blockchain.biz.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qknode.apps.R;
import com.qknode.download.Utils;
import com.renrimex.blockchain.event.MessageEvent;
import com.renrimex.blockchain.model.bean.ad.ApkInfo;
import com.renrimex.blockchain.model.bean.appstore.AppStoreData;
import com.renrimex.blockchain.model.source.AdDataRepository;
import com.renrimex.common.tools.system.ToastManager;
import com.tmsdk.module.ad.StyleAdEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ApkDownloadService {

    public static void startDownload(final Context context, final StyleAdEntity entity, final String fromType) {
        post(31, entity.mPkgName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Files are named by unique key, for example apk/abc.apk, so downloading the same
                // task again overwrites its earlier file.
                final File file = new File(context.getFilesDir(), "apk/" + entity.mUniqueKey + ".apk");
                file.getParentFile().mkdirs();
                // The toast and the installer need the main thread, so both are posted through
                // this handler.
                Handler main = new Handler(Looper.getMainLooper());
                try (InputStream in = new URL(entity.mDownloadUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // A read of -1 ends the loop. It would also stop on 0, which a blocking read
                    // into a non-empty buffer does not return.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.toast(context, context.getString(R.string.download_failed));
                        }
                    });
                    // Returns before event 32, the upload and the install.
                    return;
                }
                post(32, entity.mPkgName);
                ApkInfo apkInfo = new ApkInfo();
                apkInfo.setPkg(entity.mPkgName);
                apkInfo.setTitle(entity.mMainTitle);
                apkInfo.setSubTitle(entity.mSubTitle);
                apkInfo.setUniqueKey(entity.mUniqueKey);
                apkInfo.setFromType(fromType);
                apkInfo.setDownloadType(AppStoreData.DownloadType.tx.toString());
                apkInfo.setApkPath(file.getAbsolutePath());
                apkInfo.setAction(ApkInfo.Action.success_download.toString());
                AdDataRepository.getInstance().uploadTMSDKInstallTask(fromType, apkInfo);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.install(context, file);
                    }
                });
            }
        }).start();
    }

    /**
     * Wraps the package name in an AppStoreData, which is the carrier MessageEvent takes for
     * events 31 to 33.
     */
    private static void post(int eventType, String packageName) {
        AppStoreData appStoreData = new AppStoreData();
        appStoreData.setPackage_name(packageName);
        EventBus.getDefault().post(new MessageEvent(eventType, appStoreData));
    }
}
