/*
 * Shows messages through one shared Toast: the first call builds it with that call's context, and
 * later calls change its text and duration before showing it again.
 */
package org.peldelia.momona.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast = null;

    public static void show(Context context, int resId, int duration) {
        if (toast == null) {
            synchronized (Toast.class) {
                if (toast == null) {
                    toast = Toast.makeText(context, resId, duration);
                } else {
                    toast.setText(resId);
                    toast.setDuration(duration);
                }
            }
        } else {
            toast.setText(resId);
            toast.setDuration(duration);
        }
        toast.show();
    }

}
