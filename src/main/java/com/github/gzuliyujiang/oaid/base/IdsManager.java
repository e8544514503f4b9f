/*
 * Obtains a device OAID through MdidSdkHelper, caches it in SharedPreferences, and delivers the
 * result to every OaidCallback waiting at that time. It is a process-wide singleton: init reads
 * the cached value, and getIds answers from that cache or queues the caller. The first caller of a
 * round starts getOaidInternal, which loads the native library, installs the asset certificate and
 * starts the SDK with this object as listener. Results arrive either at once as an init code or
 * later through onSupport, which may first request permission and then rerun getOaidInternal.
 * Every outcome goes through doCallbacks, which empties the queue and lets the next round start.
 */
package com.github.gzuliyujiang.oaid.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.utilsforrequestpermission.PermissionTransparentActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IdsManager implements IIdentifierListener {

    private Context context;
    /**
     * An empty value means no OAID is known yet; init sets it to null when preferences fail, and
     * TextUtils.isEmpty treats both null and empty as missing.
     */
    private String oaid = "";
    private SharedPreferencesProvider preferencesProvider;
    private boolean debuggable = false;
    private static final String TAG = "IdsManager";
    private static final String PF_KEY = "oaid";
    /**
     * Callers waiting on the lookup in progress, guarded by this object's monitor in getIds and
     * doCallbacks.
     */
    private List<OaidCallback> callbackList = new ArrayList<>(3);
    /**
     * True from the moment the first queued caller starts a lookup until doCallbacks clears it.
     */
    private AtomicBoolean oaidFlag = new AtomicBoolean(false);
    /**
     * 回调结果：成功
     */
    private static final int CODE_SUCCESS = 0;
    /**
     * 回调结果：失败
     */
    private static final int CODE_FAILED = -1;
    private static volatile IdsManager manager;
    /**
     * Taken with nanoTime when a lookup starts; each reported time is the nanoseconds elapsed
     * since then.
     */
    private long startTime;
    /**
     * Keeps the InitCert result, so later lookups skip certificate setup only after it has
     * returned true.
     */
    private boolean isCertInit = false;

    private IdsManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field creates a single instance. Only the application
     * context is kept, and context arguments from later calls are ignored.
     */
    public static IdsManager getInstance(Context context) {
        if (manager == null) {
            synchronized (IdsManager.class) {
                if (manager == null) {
                    manager = new IdsManager(context.getApplicationContext());
                }
            }
        }
        return manager;
    }

    /**
     * Only the first successful call reads the cached value. If the preferences throw, the
     * provider stays null, so later results are never persisted.
     */
    public void init() {
        try {
            if (preferencesProvider == null) {
                preferencesProvider = new SharedPreferencesProvider(context);
                oaid = preferencesProvider.getString(PF_KEY, "");
            }
        } catch (Throwable ignore) {
            preferencesProvider = null;
            oaid = null;
        }
    }

    public String getOAID() {
        return oaid;
    }


    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    /**
     * The context argument is not used.
     */
    public void getIds(Context context, OaidCallback back) {
        getIds(back);
    }

    /**
     * Example: A calls with nothing cached, so the queue is [A], oaidFlag flips to true and A
     * starts the lookup. B then calls, the queue becomes [A, B], the flag swap fails, and B
     * returns. A single doCallbacks later notifies both. Registering the same callback twice while
     * it is queued has no effect.
     */
    public void getIds(OaidCallback back) {
        if (!TextUtils.isEmpty(oaid)) {
            back.onResult(CODE_SUCCESS, "success", oaid, 0);
            return;
        }
        synchronized (this) {
            if (callbackList.contains(back)) {
                return;
            }
            callbackList.add(back);
            if (!oaidFlag.compareAndSet(false, true)) {
                return;
            }
        }
        startTime = System.nanoTime();
        getOaidInternal();
    }

    private void getOaidInternal() {
        boolean loadLibrary = false;
        try {
            System.loadLibrary("msaoaidsec");
            loadLibrary = true;
        } catch (Throwable ignore) {
        }
        if (!loadLibrary) {
            doCallbacks(CODE_FAILED, "load so fail", "", System.nanoTime() - startTime);
            return;
        }
        boolean initCert = false;
        try {
            if (!isCertInit) {
                // The PEM is read from an asset named after the package, e.g.
                // "com.example.app.cert.pem"; a missing asset yields an empty string.
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, context.getPackageName() + ".cert.pem"));
            }
            // Set whenever no exception was thrown; the InitCert return value itself only goes to
            // isCertInit.
            initCert = true;
        } catch (Throwable ignore) {
        }
        if (!initCert) {
            doCallbacks(CODE_FAILED, "load cert fail", "", System.nanoTime() - startTime);
            return;
        }
        int code = 0;
        try {
            // Passing this registers onSupport as the listener for the deferred result.
            code = MdidSdkHelper.InitSdk(context, debuggable, true, false, false, this);
        } catch (Throwable ignore) {
            doCallbacks(CODE_FAILED, "code_exception", oaid, System.nanoTime() - startTime);
            return;
        }
        Log.i(TAG, "code: " + code);
        String message = null;
        // 1008610 / 1008614: result arrives later via onSupport
        switch (code) {
            case 1008612:
                message = "init_error_device_nosupport";
                break;
            case 1008611:
                message = "init_error_manufacturer_nosupport";
                break;
            case 1008613:
                message = "init_error_load_configfile";
                break;
            case 1008614:
            case 1008610:
                break;
            case 1008615:
                message = "init_helper_call_error";
                break;
            case 1008616:
                message = "cert not init or check not pass";
                break;

            default:
                message = "unknown_error(" + code + ")";
                break;
        }

        // The message stays null only for the deferred codes, which leaves the queue pending until
        // onSupport runs.
        if (!TextUtils.isEmpty(message)) {
            doCallbacks(CODE_FAILED, message, oaid, System.nanoTime() - startTime);
        }
    }


    /**
     * Copies and clears the queue and resets oaidFlag before calling out, so a callback that calls
     * getIds does not change the list being iterated and starts a new lookup.
     */
    private synchronized void doCallbacks(int code, String message, String oaid, long time) {
        List<OaidCallback> list = new ArrayList<>(callbackList.size());
        list.addAll(callbackList);
        callbackList.clear();
        oaidFlag.set(false);
        for (OaidCallback back : list) {
            if (back != null) {
                back.onResult(code, message, oaid, time);
            }
        }
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        if (supplier == null) {
            doCallbacks(CODE_FAILED, "supplier_is_null", oaid, System.nanoTime() - startTime);
            return;
        }
        try {
            // If permission can be requested, the queue stays pending while the request runs.
            // Otherwise the failure text records the flags, e.g.
            // "oaid_is_null(supported|limited|not support request permission)".
            if (supplier.isLimited()) {
                if (supplier.isSupported() && supplier.isSupportRequestOAIDPermission()) {
                    requestOAIDPermission();
                    return;
                }
                String message = "oaid_is_null(" + new StringBuffer().append(supplier.isSupported() ? "supported" : "not support").append("|limited|").append(supplier.isSupportRequestOAIDPermission() ? "support request permission" : "not support request permission").toString() + ")";
                doCallbacks(CODE_FAILED, message, "", System.nanoTime() - startTime);

            } else {

                // The field is overwritten even when the supplier returns empty, which clears any
                // earlier value.
                oaid = supplier.getOAID();
                if (TextUtils.isEmpty(oaid)) {
                    doCallbacks(CODE_FAILED, "oaid_is_null", "", System.nanoTime() - startTime);
                    return;
                }
                //最后保存
                if (preferencesProvider != null) {
                    // Persisted before callbacks run, so a callback that calls getIds again is
                    // answered from the field.
                    preferencesProvider.putString(PF_KEY, oaid);
                }
                doCallbacks(CODE_SUCCESS, "success", oaid, System.nanoTime() - startTime);
            }

        } catch (Throwable ignore) {
            doCallbacks(CODE_FAILED, "code_exception", oaid, System.nanoTime() - startTime);
        }


    }

    /**
     * 外部注入
     */
    public void putOAID(String oaid) {
        // Later getIds calls return this value at once; it is written to preferences only if init
        // succeeded.
        this.oaid = oaid;
        if (preferencesProvider != null) {
            preferencesProvider.putString(PF_KEY, oaid);
        }
    }

    /**
     * Non-null while registered, which stops repeated permission requests from registering more
     * than once.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private void requestOAIDPermission() {
        // Registered per request until it unregisters on the first destroyed Activity; if that is
        // the permission activity and no permission callback came, waiters get a failure instead
        // of waiting on.
        permissionCallbackReceived = false;
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                // Any destroyed Activity ends the registration, not only the permission one.
                public void onActivityDestroyed(Activity activity) {
                    Log.e(TAG, "onActivityDestroyed: " + activity);
                    ((Application) context).unregisterActivityLifecycleCallbacks(this);
                    lifecycleCallbacks = null;
                    if (permissionCallbackReceived) {
                        return;
                    }
                    if (activity instanceof PermissionTransparentActivity) {
                        doCallbacks(CODE_FAILED, "not receive callback after request OAID permission", "", System.nanoTime() - startTime);
                    }
                }
            };
            ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // On grant, getOaidInternal reruns without clearing the queue or oaidFlag, so the original
        // waiters get the new result.
        MdidSdkHelper.requestOAIDPermission(context, new IPermissionCallbackListener() {
            public void onGranted(String[] permissions) {
                permissionCallbackReceived = true;
                //如需要进行SDK调用，需要重新调用SDK的初始化方法，并等待callback结果
                getOaidInternal();
            }

            public void onDenied(List<String> permissions) {
                permissionCallbackReceived = true;
                doCallbacks(CODE_FAILED, "request OAID permission deny", "", System.nanoTime() - startTime);
            }

            public void onAskAgain(List<String> permissions) {
                permissionCallbackReceived = true;
                doCallbacks(CODE_FAILED, "request OAID permission deny", "", System.nanoTime() - startTime);

            }
        });

    }

    /**
     * Volatile because it is written by the permission listener and read by the lifecycle
     * callback.
     */
    volatile boolean permissionCallbackReceived = false;

    /**
     * Rebuilds the file line by line with '\n' endings. Any failure, such as a missing asset, is
     * logged and gives an empty string.
     */
    private String loadPemFromAssetFile(Context context, String assetFileName) {
        try (InputStream is = context.getAssets().open(assetFileName);
             BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (Throwable e) {
            Log.e(TAG, "load cert failed");
        }
        return "";
    }


}
