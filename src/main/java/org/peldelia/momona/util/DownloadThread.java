/*
 * Downloads the update package in the background from the manager's downloadUrl into a download
 * folder on external storage, under the name apkFileName. It reports progress and completion
 * through the manager's handler as messages 1 and 2. Between chunks it reads the manager's
 * cancelled flag. Whatever the outcome, it closes both streams and dismisses the progress dialog
 * at the end.
 */
package org.peldelia.momona.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadThread extends Thread {

    final UpdateManager manager;

    DownloadThread(UpdateManager um) {
        super();
        this.manager = um;
    }

    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // 判断SD卡是否存在，并且是否具有读写权限
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                // 获得存储卡的路径
                String sdpath = Environment.getExternalStorageDirectory() + "/";
                // The directory is stored on the manager so that installApk later looks for the
                // file under the same path.
                this.manager.downloadDir = sdpath + "download";
                URL url = new URL(this.manager.downloadUrl);
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 获取文件大小
                int length = conn.getContentLength();
                // 创建输入流
                is = conn.getInputStream();

                File file = new File(this.manager.downloadDir);
                // 判断文件目录是否存在
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(this.manager.downloadDir, this.manager.apkFileName);
                fos = new FileOutputStream(apkFile);
                int count = 0;
                // 缓存
                byte buf[] = new byte[1024];
                // 写入到文件中
                do {
                    // Each pass reads up to 1024 bytes and posts message 1, which makes the
                    // handler move the progress bar.
                    int numread = is.read(buf);
                    // The running byte total feeds the percentage set just below: 512 of 2048
                    // bytes gives (int)(0.25 * 100) = 25.
                    count += numread;
                    // 计算进度条位置
                    this.manager.progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    this.manager.handler.sendEmptyMessage(1);
                    // A read of zero or fewer bytes is taken as the end of the stream: message 2
                    // makes the handler install the file, and the loop exits before writing.
                    if (numread <= 0) {
                        // 下载完成
                        this.manager.handler.sendEmptyMessage(2);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!this.manager.cancelled);// 点击取消就停止下载.
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The streams are closed here so they are also released when the connection or a write
            // fails.
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 取消下载对话框显示
        this.manager.dialog.dismiss();
    }
}
