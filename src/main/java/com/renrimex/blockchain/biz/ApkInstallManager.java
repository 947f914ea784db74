/*
 * One shared receiver hears package-added broadcasts for as long as it is registered with a
 * context. For each added package it calls every listener whose watched name matches, ignoring
 * case. It then posts event 33 on EventBus with the package name wrapped in an AppStoreData.
 */
package com.renrimex.blockchain.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrimex.blockchain.event.MessageEvent;
import com.renrimex.blockchain.model.bean.appstore.AppStoreData;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApkInstallManager extends BroadcastReceiver {

    private static final ApkInstallManager sInstance = new ApkInstallManager();

    /**
     * Copy-on-write lets listeners be added or removed while onReceive is iterating.
     */
    private final List<AppInstallStateListener> listeners = new CopyOnWriteArrayList<>();

    public interface AppInstallStateListener {
        /**
         * From this class ready is always true, since it only handles installs.
         */
        void onInstallStateChange(String packageName, boolean ready);

        String watchPackageName();
    }

    public static ApkInstallManager getInstance() {
        return sInstance;
    }

    public void registerAppInstallStateChange(AppInstallStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterAppInstallStateChange(AppInstallStateListener listener) {
        listeners.remove(listener);
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Must pair with register, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For example, the scheme-specific part of package:com.example.app is com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        for (AppInstallStateListener listener : listeners) {
            if (packageName.equalsIgnoreCase(listener.watchPackageName())) {
                listener.onInstallStateChange(packageName, true);
            }
        }
        AppStoreData appStoreData = new AppStoreData();
        appStoreData.setPackage_name(packageName);
        EventBus.getDefault().post(new MessageEvent(33, appStoreData));
    }
}
