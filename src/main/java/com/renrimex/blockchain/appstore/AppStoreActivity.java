/*
 * Hosts the app store list. While alive, it keeps the shared install receiver registered, and on
 * first creation it adds the list fragment with the page parameters passed in its launch intent.
 */
package com.renrimex.blockchain.appstore;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.renrimex.blockchain.biz.ApkInstallManager;

public class AppStoreActivity extends Activity {

    public static final String EXTRA_PAGE_PARAMS = "EXTRA_PAGE_PARAMS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkInstallManager.getInstance().register(getApplicationContext());
        // On re-creation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable(EXTRA_PAGE_PARAMS, getIntent().getParcelableExtra(EXTRA_PAGE_PARAMS));
            Fragment fragment = new AppStoreListFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same application context that onCreate registered with.
        ApkInstallManager.getInstance().unregister(getApplicationContext());
        super.onDestroy();
    }
}
