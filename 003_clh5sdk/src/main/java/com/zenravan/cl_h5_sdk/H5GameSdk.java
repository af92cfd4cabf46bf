/*
 * Runs as a process-wide singleton that connects a host app to an H5 game. The application
 * callbacks load plugin settings into developInfo, parse them with initParams, and create the
 * proxy IApplicationListener classes named in meta-data, then forward lifecycle events to those
 * proxies. In the activity, init requests permissions and then runs initSdk. Later, initOaid leads
 * to realInit, whose InitModel request answers through onInitCallback with the token, h5_url and
 * upgrade data. After any upgrade dialog, onInitChl either blocks emulators or starts CLMainUser,
 * and onInitResult or onLoginSuccess then builds the game URL in loadWebView.
 */
package com.zenravan.cl_h5_sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.zenravan.cl_h5_sdk.advert.AdInit;
import com.zenravan.cl_h5_sdk.bean.CallbackBean;
import com.zenravan.cl_h5_sdk.constan.CLCode;
import com.zenravan.cl_h5_sdk.http.HttpConstants;
import com.zenravan.cl_h5_sdk.listener.IActivityCallback;
import com.zenravan.cl_h5_sdk.listener.IApplicationListener;
import com.zenravan.cl_h5_sdk.model.InitModel;
import com.zenravan.cl_h5_sdk.model.PayModel;
import com.zenravan.cl_h5_sdk.model.TTLogModel;
import com.zenravan.cl_h5_sdk.plugin.CLMainUser;
import com.zenravan.cl_h5_sdk.plugin.PluginFactory;
import com.zenravan.cl_h5_sdk.util.EmulatorUtil;
import com.zenravan.cl_h5_sdk.util.MiitHelper;
import com.zenravan.cl_h5_sdk.util.SdkTools;
import com.zenravan.cl_h5_sdk.util.ToastUtil;
import com.zenravan.cl_h5_sdk.util.log.L;
import com.zenravan.cl_h5_sdk.util.permission.IFullCallback;
import com.zenravan.cl_h5_sdk.util.permission.IThemeCallback;
import com.zenravan.cl_h5_sdk.util.permission.PermissionUtils;
import com.zenravan.cl_h5_sdk.view.LoadingDialog;
import com.zenravan.cl_h5_sdk.view.UpgradeDialog;
import com.zenravan.cl_h5_sdk.web.WebviewManager;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements H5GameSdkCallback so that InitModel, which is handed this instance, reports back
 * through onInitCallback. Most fields are filled by initParams or onInitCallback and read later by
 * loadWebView and the tracking callbacks.
 */
public class H5GameSdk extends H5GameSdkParent implements H5GameSdkCallback {
    /**
     * Each activity lifecycle forwarder appends a CallbackBean here. onInitChl passes the whole
     * list to CLMainUser.init, so lifecycle events from before the user system started are still
     * available to it.
     */
    private List<CallbackBean> listCallback = new ArrayList<CallbackBean>();
    /**
     * Set by init. initSdk, realInit, the dialogs and loadWebView all use it, so init must run
     * before any of them.
     */
    private Activity mActivity;
    /**
     * Read from the init response. The values 1 and 3 show the UpgradeDialog; any other value goes
     * straight to onInitChl.
     */
    private int upgrade;
    private String upgrade_url;
    /**
     * Also stored in UserModel and sent as the token query parameter of the game URL.
     */
    private String token;//获取游戏token
    /**
     * Base game URL from the init response. loadWebView appends the query string to it.
     */
    private String h5_url;
    /**
     * Set only by onLoginSuccess and used only in the username parameter for non-channel logins.
     */
    private String uid;
    /**
     * Comes from SdkTools.getCid. In debug mode it can fall back to CL_DEBUG_GD when that returns
     * 0.
     */
    private int clGd;
    private WebviewManager webviewManager;
    private String pwd;//非渠道登录的密码，由CL_PWD配置
    private LoadingDialog loadingDialog;
    private UpgradeDialog upgradeDialog;
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static H5GameSdk instance;
    /**
     * Set to true by onInitResult when a supported plugin matches the channel user class, and
     * nothing here resets it. When true, loadWebView leaves out the username, password and channel
     * parameters.
     */
    boolean isCL_channel = false;
    /**
     * Stays null until one of initOaid's callbacks runs. It becomes "" on failure, and getOaid
     * hides the null case.
     */
    private String oaid;
    /**
     * Taken from the init response, handed to SdkTools and sent as device_id in the game URL.
     */
    private String deviceId;

    /**
     * Key/value settings from PluginFactory. initParams, initSdk and the ad initializers read
     * them, so onAppAttachBaseContext must run first.
     */
    private SDKParams developInfo;
    private boolean debugMode;
    private String clChannel;
    private int clPid;
    private String clKey;
    /**
     * Each toggle becomes true only when its setting is exactly "1". A missing key leaves it
     * false, which skips that tracker everywhere below.
     */
    private boolean ttToggle;
    private String ttChannel;
    private String ttAppName;
    private String ttAppId;
    private boolean gdtToggle;
    private boolean aliToggle;
    private boolean buglyToggle;
    private String buglyAppid;
    /**
     * Only the init response sets this, and only when its ban_emulator value is exactly "1".
     */
    private boolean isBanEmulator = false;//是否禁止使用模拟器操作

    private Application application;

    /**
     * Kept private so the only instance comes from getInstance.
     */
    private H5GameSdk() {
    }

    public static H5GameSdk getInstance() {
        if (null == instance) {
            instance = new H5GameSdk();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getSDKParams() {
        return developInfo;
    }

    /**
     * Loads the class by its full name and calls its no-argument constructor. It returns null for
     * an empty name or when loading or construction throws one of the caught exceptions, and the
     * caller then skips that name.
     */
    private IApplicationListener newApplicationInstance(Application application, String applicationName){
        if(applicationName == null || applicationName.isEmpty()){
            return null;
        }
        if(applicationName.startsWith(".")) {
        }
        try {
            Class<? extends IApplicationListener> clz = (Class<? extends IApplicationListener>) Class.forName(applicationName);
            IApplicationListener listener = clz.newInstance();
            return listener;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filled through setActivityCallback without nulls or duplicates. Every activity forwarder
     * walks it in registration order.
     */
    private final ArrayList<IActivityCallback> activityCallbacks = new ArrayList<>();
    /**
     * Filled once in onAppAttachBaseContext, in the order the names appear in meta-data.
     */
    private final ArrayList<IApplicationListener> applicationListeners = new ArrayList<>();

    /**
     * 重新加载实现类的生命周期
     */
    public void onAppAttachBaseContext(Application application, Context context) {
        // Plugin info must load before getSDKParams reads it, and initParams must run before
        // L.setInit because isDebug depends on the DebugMode setting.
        PluginFactory.getInstance().loadPluginInfo(context);
        developInfo = PluginFactory.getInstance().getSDKParams(context);
        initParams();//解析配置参数
        L.setInit(getInstance().isDebug());//log控制

        //获取meta-data中配置的ApplicationProxy代理类
        Bundle metaData = PluginFactory.getInstance().getMetaData(context);
        // The value is a comma-separated list of class names. For example, "p.First,,p.Second"
        // yields two listeners because the empty piece is skipped, and names that fail to load are
        // dropped.
        if(metaData.containsKey("CL_APPLICATION_PROXY_NAME")){
            String app_names = metaData.getString("CL_APPLICATION_PROXY_NAME");
            String[] applications_name = app_names.split(",");
            for (String name : applications_name) {
                if (!TextUtils.isEmpty(name)) {
                    IApplicationListener listener = newApplicationInstance(application, name);
                    if (listener != null) {
                        applicationListeners.add(listener);
                    }
                }
            }
        }
        // The attach event reaches the proxies only after all of them have been created.
        for(IApplicationListener listener :applicationListeners){
            listener.onProxyAttachBaseContext(context, application);
        }
    }

    /**
     * Stores the Application for getApplication and isEmulator, then starts the ad SDKs with
     * developInfo. developInfo is only filled in onAppAttachBaseContext, so that method must have
     * run first.
     */
    public void onAppCreate(Application application) {
        this.application = application;

        AdInit.initGdt(developInfo, application);
        AdInit.initAli(developInfo, application);
        initX5WebApplication(application);
        // Proxies get onProxyCreate only after the SDK's own setup above.
        for(IApplicationListener listener :applicationListeners){
            listener.onProxyCreate(application);
        }
        // The Android ID is only logged here and stored nowhere.
        String androidId = Settings.Secure.getString(application.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        L.e("androidId:" + androidId);
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for(IApplicationListener listener :applicationListeners){
            listener.onProxyConfigurationChanged(newConfig, application);
        }
    }

    public void onTerminate() {
        for(IApplicationListener listener :applicationListeners){
            listener.onTerminate(application);
        }
    }

    public WebviewManager getWebviewManager() {
        return webviewManager;
    }

    /**
     * Requests phone-state and storage permissions. initSdk runs whether they are granted or
     * denied, so startup continues either way.
     */
    public void init(Activity mActivity) {
        this.mActivity = mActivity;
        PermissionUtils.permission(this.mActivity, Manifest.permission.READ_PHONE_STATE, Manifest.permission_group.STORAGE)
                .callback(new IFullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        L.i("onGranted:" + permissionsGranted.toString());
                        initSdk();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        L.i("权限拒绝！:" + permissionsDenied.toString());
                        initSdk();
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Raw permission results are passed to the registered activity callbacks
                        // through the same path the host activity uses.
                        H5GameSdk.this.onPermissionResult(requestCode,permissions,grantResults);
                    }
                })
                .theme(new IThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                        // Makes the permission request activity full screen.
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    }
                })
                .request();
    }

    /**
     * Resolves the GD value, shows the first loading dialog and starts each enabled tracker before
     * maybeInitX5Webview. onInitCallback dismisses that dialog.
     */
    private void initSdk() {
        clGd = SdkTools.getCid(mActivity);
        // A value of 0 means getCid found nothing. Debug mode may take CL_DEBUG_GD instead, and
        // that value must be numeric for parseInt. Release mode shows a warning dialog but carries
        // on with 0.
        if (clGd == 0) {
            if (isDebug()) {
                if (developInfo.contains("CL_DEBUG_GD")) {
                    clGd = Integer.parseInt(developInfo.getString("CL_DEBUG_GD"));
                }
            } else {
                SdkTools.showWarningDialog(mActivity, "GD为空");
            }
        }

        loadingDialog = new LoadingDialog(mActivity, "初始化中...");
        // The dialog is shown only while the activity still exists, but the field is set either
        // way so later dismiss calls find it.
        if (SdkTools.isContextExisted(mActivity)) {
            loadingDialog.show();
        }

        // AppLog is set up with the configured app id, channel and name, and it logs only in debug
        // mode.
        if (ttToggle) {
            InitConfig config = new InitConfig(ttAppId, ttChannel);
            config.setAppName(ttAppName);
            config.setUriConfig(0);
            //开启游戏时长埋点
            config.setEnablePlay(true);
            AppLog.setEnableLog(isDebug());
            AppLog.init(mActivity, config);
            HashMap<String, Object> headerInfo = new HashMap<>();
            headerInfo.put("level", 8);
            headerInfo.put("gender", "female");
            AppLog.setHeaderInfo(headerInfo);

        }
        if (aliToggle) {
            if (isDebug()) {
                GismSDK.debug();
            }
            GismSDK.onLaunchApp();
        }

        // Crash reporting uses BUGLY_APPID and turns on its debug flag in debug mode.
        if (buglyToggle) {
            CrashReport.initCrashReport(mActivity.getApplicationContext(), buglyAppid, isDebug());
        }



        maybeInitX5Webview(mActivity);

    }

    @Override
    protected boolean isEmulator() {
        // Uses the Application stored by onAppCreate, not the activity.
        return EmulatorUtil.isEmulator(application);
    }

    @Override
    protected void initOaid() {

        L.i("get oaid start time : " + System.currentTimeMillis());
        try {
            // JLibrary.InitEntry runs before MiitHelper queries the device identifiers.
            JLibrary.InitEntry(mActivity);
            MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    H5GameSdk.this.oaid = ids;
                    L.i("get oaid success : " + oaid + " at time : " + System.currentTimeMillis() + " delay time ");
                    realInit();
                }

                @Override
                public void OnIdsFailed(String error) {
                    H5GameSdk.this.oaid = "";
                    L.i("get oaid fail  at time : " + System.currentTimeMillis());
                    realInit();
                }
            });
            miitHelper.getDeviceIds(mActivity);
        } catch (Exception e){
            e.printStackTrace();
            realInit();
        }
    }

    public String getOaid() {
        // Hides the not-yet-fetched state by returning "" instead of null.
        return this.oaid == null ? "" : oaid;
    }

    /**
     * Within this class, realInit is reached only from initOaid.
     */
    private void realInit() {
        // Runs on the UI thread because it creates views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The WebviewManager is created only once. A repeated call reuses it but still
                // sends a new InitModel request.
                if(webviewManager == null) {
                    webviewManager = new WebviewManager(mActivity);
                    webviewManager.showLoadingView();
                }
                new InitModel(mActivity).init(H5GameSdk.this);//获取游戏初始配置
            }
        });
    }

    /**
     * Only keys that are present overwrite fields, so absent keys keep the defaults of false, null
     * or 0. CL_PID must be numeric, or parseInt throws NumberFormatException.
     */
    private void initParams() {
        if (developInfo != null) {
            if (developInfo.contains("DebugMode")) {
                debugMode = "true".equals(developInfo.getString("DebugMode"));
            }
            if (developInfo.contains("CL_CHANNEL")) {
                clChannel = developInfo.getString("CL_CHANNEL");
            }
            if (developInfo.contains("CL_PID")) {
                clPid = Integer.parseInt(developInfo.getString("CL_PID"));
            }
            if (developInfo.contains("CL_KEY")) {
                clKey = developInfo.getString("CL_KEY");
            }
            if (developInfo.contains("CL_PWD")) {
                pwd = developInfo.getString("CL_PWD");
            }

            if (developInfo.contains("TT_TOGGLE")) {
                ttToggle = "1".equals(developInfo.getString("TT_TOGGLE"));
            }
            if (developInfo.contains("TT_CHANNEL")) {
                ttChannel = developInfo.getString("TT_CHANNEL");
            }
            if (developInfo.contains("TT_APPNAME")) {
                ttAppName = developInfo.getString("TT_APPNAME");
            }
            if (developInfo.contains("TT_APPID")) {
                ttAppId = developInfo.getString("TT_APPID");
            }
            if (developInfo.contains("GDT_TOGGLE")) {
                gdtToggle = "1".equals(developInfo.getString("GDT_TOGGLE"));
            }
            if (developInfo.contains("ALI_TOGGLE")) {
                aliToggle = "1".equals(developInfo.getString("ALI_TOGGLE"));
            }
            if (developInfo.contains("BUGLY_TOGGLE")) {
                buglyToggle = "1".equals(developInfo.getString("BUGLY_TOGGLE"));
            }
            if (developInfo.contains("BUGLY_APPID")) {
                buglyAppid = developInfo.getString("BUGLY_APPID");
            }
        }
    }

    @Override
    public void onInitCallback(final int code, final String msg, final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if (0 == code) {
                    JSONObject obj = null;
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            obj = new JSONObject(data);
                            deviceId = obj.optString("device_id");
                            SdkTools.setMyDeviceId(deviceId);
                            token = obj.optString("token");
                            h5_url = obj.optString("h5_url");
                            upgrade = obj.optInt("upgrade");
                            upgrade_url = obj.optString("upgrade_url");
                            // optString returns "" for a missing key, so an absent ban_emulator
                            // leaves emulators allowed.
                            isBanEmulator = obj.optString("ban_emulator").equals("1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UserModel.getInstance().setToken(token);

                        // When upgrade is 1, only onCancel continues to onInitChl, and onOk leaves
                        // startup stopped at the dialog. When it is 3, both buttons continue.
                        if (upgrade == 1 || upgrade == 3) {
                            upgradeDialog = new UpgradeDialog(mActivity, upgrade, upgrade_url);
                            upgradeDialog.show();
                            upgradeDialog.setOnClickListener(new UpgradeDialog.OnUpgradeListener() {
                                @Override
                                public void onOk() {
                                    if (upgrade != 1) {
                                        onInitChl();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    onInitChl();
                                }
                            });
                        } else {
                            onInitChl();
                        }
                    }
                } else {//失败
                    ToastUtil.showToast(mActivity, msg);
                }
            }
        });

    }

    /**
     * Opens a second loading dialog, which onInitResult or onH5InitCallback later closes.
     */
    private void onInitChl() {
        //用户登录,根据登录结果获取sdk用户信息
        loadingDialog = new LoadingDialog(mActivity, "加载中...");
        if (SdkTools.isContextExisted(mActivity)) {
            loadingDialog.show();
        }
        // Emulators are blocked only when the server set ban_emulator. The dialog's only button
        // finishes the activity, and exitGame then ends the process.
        if (isBanEmulator & isEmulator() ) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                    dialog.setMessage("抱歉,目前游戏不允许使用模拟器操作!!!");
                    dialog.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mActivity.finish();
                            H5GameSdk.getInstance().exitGame();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            // Passes listCallback so the user system can replay the lifecycle events recorded so
            // far.
            CLMainUser.getInstance().init(listCallback);//初始化用户系统
        }
    }

    /**
     * result and msg are not read. Only the dialog cleanup and the channel check below depend on
     * this call.
     */
    public void onInitResult(int result, String msg) {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        //分包处理，由渠道决定是否直接加载h5游戏
        for (Map.Entry<Integer, String> entry : PluginFactory.getInstance().getSupportedPlugins().entrySet()) {
            if (entry.getValue().equals("com.clchannel.chlname._CLUser")) {
                isCL_channel = true;
            }
        }

        if (isCL_channel) {
            loadWebView();
        }

    }

    @Override
    public void onLoginCallback(int result, String msg) {
    }

    /**
     * Stores the uid before loadWebView so the username parameter can include it.
     */
    public void onLoginSuccess(String uid) {
        this.uid = uid;
        loadWebView();
    }

    /**
     * Builds h5_url plus query parameters and loads the result into the WebviewManager created in
     * realInit. Keys come out in HashMap order, which is not fixed.
     */
    public void loadWebView() {
        Map<String, String> mapString = new HashMap<String, String>();
        mapString.put("pid", clPid + "");
        mapString.put("token", token);
        mapString.put("app_version", SdkTools.getVersionName(mActivity));
        mapString.put("sdk_version", HttpConstants.SDK_VERSION);
        mapString.put("appkey", clKey);
        mapString.put("device_id", deviceId);
        mapString.put("os_type", "2");
        if (!isCL_channel) {//非渠道登录参数
            // For example, channel "abc" and uid "42" give the username "abc_42".
            mapString.put("username", clChannel + "_" + uid);
            mapString.put("password", pwd);
            mapString.put("channel", clChannel);
        }

        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(h5_url);
        // A "?" is added only if the URL has none. For example, "x?a=1" gets "&pid=..." next,
        // while "x?" gets "pid=..." directly.
        if (!h5_url.contains("?")) {
            urlBuffer.append("?");
        }

        for (String key : mapString.keySet()) {
            if (!urlBuffer.toString().endsWith("?")) {
                urlBuffer.append("&");
            }
            urlBuffer.append(key);
            urlBuffer.append("=");
            // Only values are URL-encoded; the keys are fixed plain words.
            urlBuffer.append(Uri.encode(mapString.get(key)));
        }
        L.i("h5 url is " + urlBuffer.toString());
        webviewManager.loadUrl(urlBuffer.toString());
    }

    @Override
    public void onH5InitCallback() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onRegisterCallback(String uid, int code, String msg) {
        // Only a successful registration (code 0) is reported, and each enabled tracker gets its
        // own register event.
        if (0 == code) {
            if (ttToggle) {
                GameReportHelper.onEventRegister("mobile", true);//（拉新）
                TTLogModel.upTTLog(TTLogModel.ACTION_REGISTER,uid);
            }
            if (gdtToggle) {
                GDTAction.logAction("REGISTER");
            }
            if (aliToggle) {
                GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType("mobile").build());
            }
        }
    }


    @Override
    public void onPayOrderCallback(int code, String channelType, String orderId, String status) {
        if (null != loadingDialog) {
            // Closes the current loading dialog if one is still open.
            loadingDialog.dismiss();
        }
        if (gdtToggle) {
            GDTAction.logAction("COMPLETE_ORDER");//订单完成
        }
        // Payment status is queried only when at least one tracker is enabled, once per order
        // callback.
        if (ttToggle || gdtToggle || aliToggle) {//一个订单只查询一次
            PayModel.getInstance().checkPayResult(orderId);
        }
    }

    /**
     * 支付状态回调，支付成功时打点上报
     */
    @Override
    public void onPayOrderStatusCallback(int code, int status, String payData, int payAmount) {
        // Only status 1 is reported. For a payAmount of 1999, this branch sends 19 because of
        // integer division, the gdtToggle branch sends 1999, and the GismSDK event sends 19.99
        // from float division.
        if (ttToggle) {
            if (1 == status) {//支付成功
                GameReportHelper.onEventPurchase("", "", "", 1, "", "¥", true, payAmount / 100);
                L.i("tt pay ", "" + payAmount / 100);
                Log.i("tt pay ", "" + payAmount / 100);
                TTLogModel.upTTLog(TTLogModel.ACTION_PAY, "" + payAmount / 100);
            }
        }
        if (gdtToggle) {
            if (1 == status) {//支付成功
                ActionUtils.onPurchase("", "", "", 1, "", "CNY", payAmount, true);
                L.i("gdt purchase ", "" + payAmount);
                Log.i("gdt purchase ", "" + payAmount);
            }
        }
        if (aliToggle) {
            if (1 == status) {//支付成功
                GismSDK.onEvent(GismEventBuilder.onPayEvent().isPaySuccess(true).payAmount(payAmount / 100f).build());
                L.i("ali pay ", "" + payAmount);
                Log.i("ali pay ", "" + payAmount);
            }
        }
    }

    public void doPay() {
    }

    public boolean isDebug() {
        return debugMode;
    }

    public int getPid() {
        return clPid;
    }

    public String getKey() {
        return clKey;
    }

    public int getGd() {
        return clGd;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Ignores null and already-registered callbacks, so each one receives every event at most
     * once.
     */
    public void setActivityCallback(IActivityCallback activityCallback) {
        if (activityCallbacks.contains(activityCallback) || activityCallback == null) {
            return;
        }
        activityCallbacks.add(activityCallback);
    }

    /**
     * Registered callbacks are notified first, then the upgrade dialog gets the result for its own
     * request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity mActivity) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onActivityResult(requestCode, resultCode, data, mActivity);
            }
        }

        if (null != upgradeDialog) {
            upgradeDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle savedInstanceState, Activity mActivity) {
        //写入用户栈
        listCallback.add(new CallbackBean(CLCode.CREATE, savedInstanceState));
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onCreate(savedInstanceState, mActivity);
            }
        }
    }

    public void onResume(Activity mActivity) {
        listCallback.add(new CallbackBean(CLCode.RESUME));
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onResume(mActivity);
            }
        }
        // Logs START_APP on every resume, not just the first.
        if (gdtToggle) {
            GDTAction.logAction("START_APP");
        }
    }

    public void onPause(Activity mActivity) {
        listCallback.add(new CallbackBean(CLCode.PAUSE));
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onPause(mActivity);
            }
        }
    }

    public void onStop(Activity mActivity) {
        listCallback.add(new CallbackBean(CLCode.STOP));
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStop(mActivity);
            }
        }
    }

    public void onStart(Activity mActivity) {
        listCallback.add(new CallbackBean(CLCode.START));
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStart(mActivity);
            }
        }
    }

    /**
     * After recording and forwarding the event, cleans up the upgrade dialog, closes the GismSDK
     * session and stops the WebviewManager timer.
     */
    public void onDestroy(Activity mActivity) {
        listCallback.add(new CallbackBean(CLCode.DESTROY));
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onDestroy(mActivity);
            }
        }
        if (null != upgradeDialog) {
            upgradeDialog.onDestroy();
        }
        if (aliToggle) {
            GismSDK.onExitApp();
        }
        closeWebviewManagerTimer();
    }

    public void onRestart(Activity mActivity) {
        listCallback.add(new CallbackBean(CLCode.RESTART));
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRestart(mActivity);
            }
        }
    }

    public void onBackPressed(Activity mActivity) {
        // When the activity has already been reclaimed, the process is killed without notifying
        // any callback.
        if (!SdkTools.isContextExisted(mActivity)) {//activity被回收，直接退出App
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onBackPressed(mActivity);
            }
        }
    }


    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onNewIntent(intent);
            }
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onConfigurationChanged(newConfig);
            }
        }
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The host activity and the permission request both go through onPermissionResult, so
        // there is a single fan-out.
        onPermissionResult(requestCode,permissions,grantResults);
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (IActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    /**
     * 退出登录后重新创建webview并显示加载界面
     */
    public void onExitLogout(String type, String errorInfo) {

        if (webviewManager != null) {
            webviewManager = null;
            webviewManager = new WebviewManager(mActivity);
            webviewManager.showLoadingView();
        }
    }

    /**
     * Drops the WebviewManager reference, sends the user to the home screen, and then kills the
     * process. The home intent has to start before the process ends.
     */
    public void exitGame() {
        if (null != webviewManager) {
            webviewManager = null;//主动回收webView对象
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);//退出程序
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


}
