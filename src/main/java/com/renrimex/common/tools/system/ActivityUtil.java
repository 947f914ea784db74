/*
 * Tells whether an activity is null, finishing or destroyed, so callers can skip UI work on it.
 */
package com.renrimex.common.tools.system;

import android.app.Activity;

public class ActivityUtil {

    public static boolean isInvalidActivity(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
