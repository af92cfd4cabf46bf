/*
 * Downloads an update APK through the system DownloadManager, shows its progress in an
 * UpgradeDialog and starts the package installer when it finishes. startDownload builds the
 * request in loadApp, then onDownBegin enqueues it and registers a ContentObserver on the
 * downloads provider and a receiver for the completion broadcast. Each provider change runs
 * updateView, which posts the percentage through handler to the dialog. The completion broadcast
 * for the stored id leads to installation or to a request for install permission. Both
 * registrations stay until unRegisterReceiver removes them.
 */
package com.zenravan.cl_h5_sdk.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zenravan.cl_h5_sdk.util.SdkTools;
import com.zenravan.cl_h5_sdk.util.log.L;
import com.zenravan.cl_h5_sdk.view.UpgradeDialog;

import java.io.File;

public class UpgradeModel {

    private Activity mContext;

    private UpgradeDialog view;

    public UpgradeModel(Activity context, UpgradeDialog upgradeDialog){
        mContext = context;
        view = upgradeDialog;
    }

    //下载管理者
    private DownloadManager manager;
    //下载内容观察者
    private DownloadChangeObserver observer;
    //下载的ID
    private long id;
    //下载完成的广播接收者
    private DownloadReceiver completeReceiver;

    /**
     * Registered with notifyForDescendants true, so a change to any row under this URI, not only
     * this download, triggers updateView.
     */
    private final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    //文件名
    private String downloadFileName = "app-release2.apk";


    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this class must be
     * created on a thread that has one; observer callbacks also run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            float progress = msg.getData().getFloat("pro");
            view.updateProgress(progress);
        }
    };

    private DownloadManager.Request request;

    /**
     * Order matters: loadApp creates manager and request, which onDownBegin then uses to enqueue.
     */
    public void startDownload(String url) {

        loadApp(url);

        onDownBegin();

    }

    public static final int Code_INSTALLPACKAGES = 1;

    /**
     * Uses the id stored by onDownBegin and returns without action when no successful download
     * exists. From O onward it installs only if install permission is granted, and otherwise asks
     * the dialog to obtain it.
     */
    public void InstallPackgeAPI28(Context context) {
        Intent intents = new Intent();
        intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //获取下载文件
        File file = queryDownloadedApk(mContext, id);
        if (file == null) {//下载未成功，没有可安装的apk
            return;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // From Q the content URI comes straight from DownloadManager; below Q a FileProvider
            // URI is built whose authority, the package name plus ".FileProvider", must match a
            // provider declared in the manifest.
            uri = manager.getUriForDownloadedFile(id);
        }else {
            //Android 10 以下获取方式
            uri = FileProvider.getUriForFile(context, mContext.getPackageName()+".FileProvider",file
            );
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mContext.getPackageManager().canRequestPackageInstalls()) {
                //执行安装
                installPackge(mContext, intents, uri);
            } else {
                //申请安装权限
                view.getInstallPermission();
            }
        } else {
            //执行安装下载的apk
            installPackge(mContext, intents, uri);
        }
    }

    /**
     * Opens the unknown-sources settings page for this package; the result comes back to the host
     * activity with Code_INSTALLPACKAGES.
     */
    public void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        //可以跳转到ManageUnknownSourceActivity界面
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        mContext.startActivityForResult(intent,Code_INSTALLPACKAGES);
    }


    //安装
    private void installPackge(Context context, Intent intents, Uri uri) {

        // NEW_TASK is needed because installPackge can be called with the receiver's Context
        // rather than an Activity.
        intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intents.setAction("android.intent.action.VIEW");

        L.i("app下载完成了，开始安装。。。"+uri);

        intents.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(intents);

//        关闭下载的Activity
        view.finishActivity();

    }

    /**
     * Returns null when id is -1, no successful row matches it, or its local URI is empty;
     * otherwise it returns the file at that URI's path. A non-null cursor is always closed.
     */
    public File queryDownloadedApk(Context context, long id) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        File targetApkFile = null;
        if (id != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    @SuppressLint("Range") String uriString = cur
                            .getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return targetApkFile;
    }

    /**
     * Only prepares the request and enqueues nothing. The APK goes to the app-specific external
     * Downloads directory under a fixed name, over mobile or Wi-Fi but not roaming.
     */
    private void loadApp(String url) {
        // 把app下载放入到下载管理
        manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        //1、创建一个下载任务，成功后会返回一个下载ID
        request = new DownloadManager.Request(Uri.parse(url));
        //设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setTitle(SdkTools.getAppName(mContext) + "更新包");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setMimeType("application/vnd.android.package-archive");
        //下载中和下载完成后都在通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, downloadFileName);
    }


    /**
     * 每当数据库中的下载信息改变时，就刷新UI
     */
    private void updateView() {
        int[] bytesAndStatus = new int[]{0, 0, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = null;
        try {
            c = manager.query(query);
            if (c != null && c.moveToFirst()) {
                //已经下载的字节数
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //总需下载的字节数
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        //计算下载进度
        float progress = bytesAndStatus[1] > 0 ? SdkTools.get2Float((bytesAndStatus[0] * 100f) / bytesAndStatus[1]) : 0;
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putFloat("pro", progress);
        msg.setData(bundle);
        handler.sendMessage(msg);
        L.i("下载进度：" + progress + "% " + bytesAndStatus[0] + "/" + bytesAndStatus[1]);
    }

    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.i("广播监听");
            long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Intent intents = new Intent();
            // Completion broadcasts for other downloads are ignored; for this one the dialog is
            // dismissed whether or not an APK was found.
            if (completeId == id) {
                //现在先安装任务
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    InstallPackgeAPI28(context);
                } else {
                    File file = queryDownloadedApk(context, completeId);
                    if (file != null) {//下载成功才安装
                        L.i("apk. file:" + file.getAbsolutePath());
                        Uri uri = Uri.fromFile(file);
                        L.i("apk. file:" + uri);
                        installPackge(context, intents, uri);
                    }
                }

                view.dismissDialog();
            }
        }

    }

    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateView();
        }
    }

    private void onDownBegin() {
        //注册下载监听
        try {
            // If enqueue throws, id keeps its previous value, yet the observer and receiver are
            // still registered in finally.
            id = manager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            observer = new DownloadChangeObserver(handler);
            mContext.getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
            completeReceiver = new DownloadReceiver();
            //注册广播监听下载结束
            mContext.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    //  解绑下载广播
    public void unRegisterReceiver() {
        // observer is set together with completeReceiver in onDownBegin, so it serves as the sign
        // that both were registered.
        if (observer != null) {
            mContext.getContentResolver().unregisterContentObserver(observer);
            mContext.unregisterReceiver(completeReceiver);
        }
    }
}
