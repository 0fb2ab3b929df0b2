/*
 * Drives the in-app update flow and holds the state its helper classes share through
 * package-private fields. checkUpdate asks the server for the latest version.
 * UpdateResponseHandler fills in downloadUrl and apkFileName and calls showUpdateDialog, and
 * confirming that prompt opens showDownloadDialog. That method sets progressBar and dialog before
 * starting DownloadThread, which posts progress and completion to handler; completion leads to
 * installApk. Each field must be set before the later step that reads it.
 */
package org.peldelia.momona.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Arrays;

import org.sorce.momona.R;

public class UpdateManager {

    Context context;

    // 安装包下载地址
    String downloadUrl;

    // 下载时进度条框
    Dialog dialog;

    // 下载进度条
    ProgressBar progressBar;

    // 主线程Handler
    Handler handler = new UpdateHandler(this);

    // 进度值
    int progress;

    // 下载目录
    String downloadDir;

    // 是否取消更新
    boolean cancelled = false;

    // 安装包文件名
    String apkFileName;

    private PackageManager packageManager;

    private PackageInfo packageInfo;
    
    /**
     * Stays -1 when the installed package cannot be read, and UpdateResponseHandler then never
     * offers an update.
     */
    int currentVersionCode;

    public UpdateManager(Context context) {
        super();
        this.context = context;

        try {
            this.packageManager = this.context.getPackageManager();
            this.packageInfo = this.packageManager.getPackageInfo(this.context.getPackageName(), 0);
            this.currentVersionCode = this.packageInfo.versionCode;
        } catch (Exception e) {
            this.currentVersionCode = -1;
            e.printStackTrace();
        }
    }

    final void showUpdateDialog() {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(R.string.soft_update_info);
        builder.setPositiveButton(R.string.ok, new DownloadConfirmListener(this));
        builder.setNegativeButton(R.string.cancle, new CancelListener(this));
        builder.create()
                .show();
    }

    final void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.soft_update_title);
        // 给下载对话框增加进度条
        LayoutInflater inflater = LayoutInflater.from(context);
        // The progress bar must exist before startDownload, because the handler's first progress
        // message sets it.
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton(R.string.cancle, new ProgressCancelListener(this));
        dialog = builder.create();
        dialog.show();
        // 下载文件
        startDownload();
    }

    /**
     * 启动下载线程
     */
    private void startDownload() {
        // The download runs off the calling thread, and its results come back through handler.
        new DownloadThread(this).start();
    }

    /**
     * 安装APK文件
     */
    final void installApk() {
        File apkfile = new File(downloadDir, apkFileName);
        // If the download did not produce the file, nothing happens.
        if (!apkfile.exists()) {
            return;
        }
        // 安装包必须与当前应用同包名且签名一致
        if (!matchesInstalledSignature(apkfile)) {
            // A package that fails the check is deleted so it is not left at the same path for a
            // later install.
            apkfile.delete();
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The file URI and the package MIME type let the system installer open the package.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * Accepts the archive only when its package name matches this app's and its signature array
     * equals the installed one element by element, in the same order. Missing or empty signatures
     * on either side, an unreadable archive or any exception all give false.
     */
    private boolean matchesInstalledSignature(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the package info cannot be read; it also refreshes the cached
     * packageManager and packageInfo fields.
     */
    public String getCurrentVersionName(){
        String versionName = null;
        
        try {
            this.packageManager = context.getPackageManager();
            this.packageInfo = this.packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = this.packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return versionName;
    }
    
    /**
     * notifyIfNoUpdate decides whether a no_update toast is shown when there is no newer version or
     * the request fails.
     */
    public void checkUpdate(boolean notifyIfNoUpdate) {
        // The reply is handled asynchronously by UpdateResponseHandler, so this method returns
        // before any dialog or toast appears.
        HttpUtil.get("http://api.update-server.example/v1/?c=Public&a=latest_version", new UpdateResponseHandler(this, notifyIfNoUpdate));
    }
}
