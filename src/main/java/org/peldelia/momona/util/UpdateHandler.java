/*
 * Receives messages from the download thread on the thread that created it: message 1 moves the
 * progress bar to the manager's progress value, message 2 installs the downloaded package, and any
 * other message is ignored.
 */
package org.peldelia.momona.util;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {

    final UpdateManager manager;

    UpdateHandler(UpdateManager um) {
        super();
        this.manager = um;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // 正在下载
        case 1:
            // 设置进度条位置
            manager.progressBar.setProgress(manager.progress);
            break;
        case 2:
            // 安装文件
            manager.installApk();
            break;
        default:
            break;
        }
    }
}
