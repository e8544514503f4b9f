package com.galtenor.lbsdk.base;

import android.content.Context;

import com.galtenor.lbsdk.component.BaseComponent;
import com.galtenor.lbsdk.settings.AppSettings;

/**
 * Holds the backup URL root. NetworkUtil reaches it only by reflection.
 */
public class BaseUtil {

    private static BaseUtil instance;

    private String urlRoot;

    public static BaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BaseUtil();
        }
        return instance;
    }

    /**
     * Reads the current backup root from "GlobalSettings".
     */
    public void checkDomain() {
        urlRoot = ((AppSettings) BaseComponent.getComponent("GlobalSettings")).getBackupRoot();
    }

    /**
     * One root serves every country, "r" (the default) included.
     */
    public String getUrlRoot(String country) {
        return urlRoot;
    }
}
