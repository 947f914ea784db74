/*
 * Shows a fixed invalid-task message with an OK button that only dismisses it, and skips this when
 * the activity is null, finishing or destroyed.
 */
package com.renrimex.blockchain.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.qknode.apps.R;
import com.renrimex.common.tools.system.ActivityUtil;

public class InvalidDownloadTaskDialog {

    public static void show(Activity activity) {
        if (ActivityUtil.isInvalidActivity(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.invalid_task)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
