/*
 * Shows the given text as a short Android toast for the given context.
 */
package com.renrimex.common.tools.system;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
