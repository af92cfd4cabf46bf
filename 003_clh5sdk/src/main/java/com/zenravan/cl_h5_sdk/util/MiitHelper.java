/*
 * Requests an advertising identifier from the MdidSdk library and reports at most one outcome to
 * an AppIdsUpdater. getDeviceIds starts the SDK synchronously. Return codes 1008611, 1008612,
 * 1008613 and 1008615 fail at once, while 0 and 1008614 wait for the asynchronous OnSupport
 * callback, with a one-second main-thread timeout that reports failure "-1". The hasCallback flag
 * is shared by the success and failure paths, so only the first report reaches the listener and
 * any later one is dropped.
 */
package com.zenravan.cl_h5_sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    
    /**
     * Set by the first success or failure report. Once it is true, later reports return early and
     * no timeout is scheduled. Nothing clears it, so each instance reports at most once.
     */
    private boolean hasCallback=false;
    
    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
        void OnIdsFailed(String error);
    }
    
    private Handler handler;
    private Runnable runnable;

	public MiitHelper(AppIdsUpdater listener) {
        this._listener = listener;
        
	}
    
    private AppIdsUpdater _listener;

    public void getDeviceIds(Context cxt) {
        // Bound to the main Looper, so getDeviceIds may be called from any thread.
        handler = new Handler(Looper.getMainLooper());
        // The handler and runnable are created before InitSdk is called, so OnSupport always finds
        // a timeout it can cancel.
        runnable = new Runnable() {
            @Override
            public void run() {
                onGetOaidFail("-1");
            }
        };
        long timeCost = System.currentTimeMillis();
        // Passes this object as the listener, so the SDK answers through OnSupport.
        int errCode=DirectCall(cxt);
        timeCost = System.currentTimeMillis() - timeCost;
        // These codes fail immediately, with the code's decimal text as the error. A code not
        // listed here neither reports nor schedules the timeout.
        if(errCode == 1008612) {
            onGetOaidFail(errCode + "");
        } else if(errCode == 1008613) {
            onGetOaidFail(errCode + "");
        } else if(errCode == 1008611) {
            onGetOaidFail(errCode + "");
        } else if(errCode == 1008614 || errCode == 0) {
            // 结果将通过 OnSupport 异步返回，超时则按失败处理
            if (!hasCallback) {
                handler.postDelayed(runnable, 1000);
            }
        } else if(errCode == 1008615) {
            onGetOaidFail(errCode + "");
        }
        Log.d(getClass().getSimpleName(), "get oaid return value : " + String.valueOf(errCode));
    }

    /**
     * 反射调用
     */
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     * 直接调用
     */
    private int DirectCall(Context cxt) {
        return new MdidSdk().InitSdk(cxt, this);
    }

	@Override
	public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // Cancels the pending timeout. If the timeout has already run, hasCallback turns this
        // report into a no-op.
        handler.removeCallbacks(runnable);
        // A null supplier and isSupport false both report "-1", the same text the timeout uses, so
        // the listener can't tell these cases apart.
        if (_supplier != null && isSupport) {
            this.onGetOaidSuccess(_supplier.getOAID());
        } else {
            this.onGetOaidFail("-1");
        }
	}

	public void onGetOaidSuccess(String ids) {
        if (hasCallback) {
            return;
        }
        hasCallback = true;
		
		if(this._listener != null){
            this._listener.OnIdsAvalid(ids);
		}
	}

    public void onGetOaidFail(String error) {
        if (hasCallback) {
            return;
        }
        hasCallback = true;
        if (this._listener != null) {
            this._listener.OnIdsFailed(error);
        }
    }

}
