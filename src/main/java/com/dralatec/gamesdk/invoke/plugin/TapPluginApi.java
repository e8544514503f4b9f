/*
 * Gives one shared instance whose login and update pass the activity and callback straight to
 * TapProvider.INSTANCE; results arrive only through the callback.
 */
package com.dralatec.gamesdk.invoke.plugin;

import android.app.Activity;

import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener;
import com.dralatec.gamesdk.provider.TapProvider;

/**
 * TapTap sign-in and in-store update. Login answers a map with kid and mac_key.
 */
public class TapPluginApi {

    /**
     * Created eagerly with the class; getInstance returns this same object.
     */
    public static final TapPluginApi instance = new TapPluginApi();

    public static TapPluginApi getInstance() {
        return instance;
    }

    public void login(Activity activity, CallBackListener<Object> callBack) {
        TapProvider.INSTANCE.login(activity, callBack);
    }

    public void update(Activity activity, CallBackListener<Object> callBack) {
        TapProvider.INSTANCE.update(activity, callBack);
    }
}
