/*
 * Handles the negative button of the update prompt by only closing that prompt, so no download
 * starts.
 */
package org.peldelia.momona.util;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

    final UpdateManager manager;

    CancelListener(UpdateManager um) {
        this.manager = um;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
