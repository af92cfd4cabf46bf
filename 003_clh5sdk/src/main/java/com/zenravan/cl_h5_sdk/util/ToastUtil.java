/*
 * Shows messages in three styles. They are the shared CustomToast helper, the platform toast moved
 * to the top, and a custom layout named cl_login_toast that ResourceUtil resolves by name.
 * showDebugToast shows anything only while H5GameSdk reports debug mode.
 */
package com.zenravan.cl_h5_sdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravan.cl_h5_sdk.H5GameSdk;

public class ToastUtil {

    private static final String TAG = "ToastUtil";

    /**
     *  警告文案弹窗
     * @param context 上下文
     * @param message 提示内容
     */
    public static void showToast(Context context, String message) {
        if (context != null) {
            // Passes the application context instead of the caller's. A null context shows
            // nothing.
            CustomToast.showToast(context.getApplicationContext(), message, 5);
        }
    }

    public  static void showDebugToast(Context context, String message) {
        if (H5GameSdk.getInstance().isDebug()) {
            // Unlike showToast, this passes the given context as is and does not check it for
            // null.
            CustomToast.showToast(context, message, 5);
        }
    }

    /**
     * 自定义Toast,在顶部显示
     */
    public static void  showTopToast(Context context,String message){

        Toast toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
        // Places the toast 20 pixels below the top edge. setGravity offsets are raw pixels, not
        // dp.
        toast.setGravity(Gravity.TOP, 0, 20);
        toast.show();
    }

    /**
     * 在登陆成功开始游戏的toast显示
     * @param message 对应登陆角色名显示
     */
    public static void showLoginToast(Context context,String message){
        Toast toast = new Toast(context);
        // Needs a layout named cl_login_toast with a TextView whose id is tv_message, in either
        // the app or com.bg.bg_sdk. Both are looked up by name at each call.
        final View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "cl_login_toast"), null);
        TextView textView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_message"));
        // Appends a fixed welcome line after the role name passed in.
        textView.setText(message+"，欢迎进入游戏！");
        toast.setView(view);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void otherToast(Context context,String message){
        // Uses the same custom layout and top-centre placement as showLoginToast but shows the
        // message unchanged.
        Toast toast = new Toast(context);
        final View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "cl_login_toast"), null);
        TextView textView = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_message"));
        textView.setText(message);
        toast.setView(view);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
