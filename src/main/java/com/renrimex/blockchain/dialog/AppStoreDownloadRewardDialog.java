/*
 * Shows the given reward text in a titled dialog whose OK button just closes it, and does nothing
 * when the activity is null, finishing or destroyed.
 */
package com.renrimex.blockchain.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.qknode.apps.R;
import com.renrimex.common.tools.system.ActivityUtil;

public class AppStoreDownloadRewardDialog {

    public static void show(Activity activity, String reward) {
        if (ActivityUtil.isInvalidActivity(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.reward_title)
                .setMessage(reward)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
