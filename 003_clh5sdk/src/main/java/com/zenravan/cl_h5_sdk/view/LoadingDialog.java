/*
 * Shows a small, semi-transparent modal with a message and an image spinning around its centre,
 * sized from the screen. The constructors only store the message, image, theme and cancel flag.
 * The layout is built in onCreate, when the dialog is first shown, and dismiss stops the spin
 * before closing.
 */
package com.zenravan.cl_h5_sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravan.cl_h5_sdk.util.ResourceUtil;

public class LoadingDialog extends Dialog {
    private static final String TAG = "LoadingDialog";
    private Context mContext;
    private String mMessage;
    private int mImageId;
    private boolean mCancelable;
    private RotateAnimation mRotateAnimation;

    /**
     * Looks up the style and drawable by name through ResourceUtil and makes the dialog not
     * cancelable; the three-argument form does the same with an image the caller picks.
     */
    public LoadingDialog(Context context, String message) {
        this(context, ResourceUtil.getStyleId(context, "LoadingDialog"),
                message, ResourceUtil.getDrawableId(context, "ic_dialog_loading"), false);
        mContext = context;
    }

    public LoadingDialog(Context context, String message, int imageId) {
        this(context, ResourceUtil.getStyleId(context, "LoadingDialog"),
                message, imageId, false);
        mContext = context;
    }

    public LoadingDialog(Context context, int theme, String message, int imageId,
                         boolean cancelable) {
        super(context, theme);
        this.mContext = context;
        this.mMessage = message;
        this.mImageId = imageId;
        this.mCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    /**
     * Sizes the window once it exists: each side is a third of the shorter screen edge, so a 1080
     * by 1920 screen gives a 360 by 360 window at 60 percent opacity.
     */
    private void initView() {
        setContentView(ResourceUtil.getLayoutId(mContext, "dialog_loading"));
        WindowManager m = getWindow().getWindowManager();
        int width = m.getDefaultDisplay().getWidth();
        int height = m.getDefaultDisplay().getHeight();
        int realLength = (width < height) ? width : height;
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.alpha = 0.6f;

        param.width = realLength / 3;
        param.height = param.width;
        getWindow().setAttributes(param);

        setCancelable(mCancelable);
        TextView mMessageView = (TextView) findViewById(ResourceUtil.getId(mContext, "tv_loading"));
        ImageView mImageView = (ImageView) findViewById(ResourceUtil.getId(mContext, "iv_loading"));
        mMessageView.setText(mMessage);
        mImageView.setImageResource(mImageId);
        mImageView.measure(0, 0);
        // Pivots at half the image's own width and height, so the image turns in place at one full
        // turn per 1000 ms, at a constant rate, until cancelled.
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mImageView.startAnimation(mRotateAnimation);
    }

    @Override
    public void dismiss() {
        // The animation is still null if the dialog is dismissed before it was ever shown, because
        // onCreate has not run yet.
        if (mRotateAnimation != null) {
            mRotateAnimation.cancel();
        }
        super.dismiss();
    }

    public void setLoadingText(String text) {
    }
}
