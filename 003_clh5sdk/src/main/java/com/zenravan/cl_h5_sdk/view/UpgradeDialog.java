/*
 * Asks the user to install a newer app version and drives the download through an UpgradeModel
 * built with this dialog. Type 1 hides the close icon and the cancel row, keeps the dialog open on
 * confirm and shows download progress in place. Any other type starts the download and closes. The
 * host activity must forward onActivityResult and onDestroy here so the model can resume
 * installing after the permission screen and release its receiver.
 */
package com.zenravan.cl_h5_sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenravan.cl_h5_sdk.model.UpgradeModel;
import com.zenravan.cl_h5_sdk.util.ResourceUtil;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private final int mWidth;
    private final int mHeight;
    private Button btnOk;
    private Activity mContext;
    private ProgressBar progressBar;
    private TextView progress;
    private int mType;
    private String url;
    private UpgradeModel upgradeModel;
    private OnUpgradeListener listener;
    private TextView tvContent;

    /**
     * Back and outside touches never close the dialog; only its buttons do. The 300 by 220 size is
     * in density-independent units and is converted to pixels in onCreate.
     */
    public UpgradeDialog(Activity context, int type, String url) {
        super(context, ResourceUtil.getStyleId(context, "cl_dialog_theme"));
        this.mContext = context;
        this.mType = type;
        this.url = url;
        setCanceledOnTouchOutside(false);
        mContext = context;
        setCancelable(false);
        this.mWidth = 300;
        this.mHeight = 220;
        upgradeModel = new UpgradeModel(mContext, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setCancelable(false);
        // Converts the stored size to pixels, so at density 2.0 the window gets 600 by 440.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float scale = mContext.getResources().getDisplayMetrics().density;
        lp.width = (int) (mWidth * scale);
        lp.height = (int) (mHeight * scale);
    }

    private void initView() {
        setContentView(ResourceUtil.getLayoutId(mContext, "cl_upgrade_layout"));
        LinearLayout layoutTop = (LinearLayout) findViewById(ResourceUtil.getId(mContext, "layout_top"));
        ImageView imgBack = (ImageView) layoutTop.findViewById(ResourceUtil.getId(mContext, "close"));
        imgBack.setOnClickListener(this);
        tvContent = (TextView) findViewById(ResourceUtil.getId(mContext, "content_msg"));
        LinearLayout clCancel = (LinearLayout) findViewById(ResourceUtil.getId(mContext, "cancel_layout"));
        btnOk = (Button) findViewById(ResourceUtil.getId(mContext, "ok"));
        btnOk.setOnClickListener(this);
        Button btnCancel = (Button) findViewById(ResourceUtil.getId(mContext, "cancel"));
        btnCancel.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(ResourceUtil.getId(mContext, "pb_update"));
        progress = (TextView) findViewById(ResourceUtil.getId(mContext, "progress"));
        // For type 1 the ok button is the only control left, since close and cancel are hidden.
        if (mType == 1) {
            tvContent.setText("将更新至最新版本！");
            imgBack.setVisibility(View.GONE);
            clCancel.setVisibility(View.GONE);
        } else {
            tvContent.setText("发现更新版本，是否更新？");
        }
    }

    /**
     * Ids are looked up by name on each click. Close and cancel behave alike: they notify onCancel
     * first and then dismiss.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtil.getId(mContext, "close")) {
            if (listener != null) {
                listener.onCancel();
            }
            this.dismiss();
        }
        if (id == ResourceUtil.getId(mContext, "cancel")) {
            if (listener != null) {
                listener.onCancel();
            }
            this.dismiss();
        }

        if (id == ResourceUtil.getId(mContext, "ok")) {
            // The download is requested before the listener hears onOk. For type 1 the message is
            // swapped for the progress bar and label while the dialog stays up.
            upgradeModel.startDownload(url);
            if (listener != null) {
                listener.onOk();
            }
            if (mType == 1) {
                tvContent.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
            } else {
                this.dismiss();
            }
        }
    }

    /**
     * Only one listener is kept, so a later call replaces it, and null silences both callbacks.
     */
    public void setOnClickListener(OnUpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores every request code except the model's install-permission code; on a match it retries
     * the install against the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UpgradeModel.Code_INSTALLPACKAGES) {
            upgradeModel.InstallPackgeAPI28(mContext);
        }
    }

    /**
     * Must be called from the host's own teardown so that the model's broadcast receiver is
     * unregistered.
     */
    public void onDestroy() {
        if (upgradeModel != null) {
            upgradeModel.unRegisterReceiver();
        }
    }

    /**
     * Does nothing unless the type is 1. The bar takes the value cut to an int while the label
     * keeps the float, so 42.7 puts the bar at 42 and the label at 下载中:42.7%. The ok button is
     * hidden during the download.
     */
    public void updateProgress(float progressFloat) {
        if (mType == 1) {
            tvContent.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) progressFloat);
            progress.setVisibility(View.VISIBLE);
            progress.setText("下载中:" + progressFloat + "%");
            btnOk.setVisibility(View.GONE);
        }
    }

    public void dismissDialog() {
        this.dismiss();
    }

    /**
     * Closes the host activity only for type 1; other types leave it running.
     */
    public void finishActivity() {
        if (mType == 1) {
            mContext.finish();
        }
    }

    //申请打开安装权限
    public void getInstallPermission() {
        // Back cannot dismiss this prompt. Confirming opens the install-permission settings only
        // on API 26 and up. Declining finishes the host activity when the type is 1, and otherwise
        // just closes the prompt.
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("权限申请")
                .setMessage("需要打开安装权限才能正常更新！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // 启动Activity让用户授权
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            upgradeModel.startInstallPermissionSettingActivity();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mType == 1) {
                            mContext.finish();
                        }
                    }
                })
                .show();
    }

    public interface OnUpgradeListener {
        void onOk();

        void onCancel();
    }
}
