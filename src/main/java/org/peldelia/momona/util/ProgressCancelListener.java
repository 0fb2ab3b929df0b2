/*
 * Handles cancel on the progress dialog: it closes the dialog and sets the manager's cancelled
 * flag, which the download loop checks after each chunk it writes.
 */
package org.peldelia.momona.util;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnClickListener {

    final UpdateManager manager;

    ProgressCancelListener(UpdateManager um) {
        this.manager = um;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 设置取消状态
        dialog.dismiss();
        this.manager.cancelled = true;
    }
}
