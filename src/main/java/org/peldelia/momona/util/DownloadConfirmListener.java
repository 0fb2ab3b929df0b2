/*
 * Handles the positive button of the update prompt: it closes the prompt, then asks the manager
 * for the progress dialog, which also starts the download.
 */
package org.peldelia.momona.util;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final UpdateManager manager;

    DownloadConfirmListener(UpdateManager um) {
        this.manager = um;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.manager.showDownloadDialog();
    }
}
