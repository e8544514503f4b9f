package com.dralatec.gamesdk.common.utils_business.cache;

import android.app.Application;

import com.dralatec.gamesdk.common.utils_business.config.KeyConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory session values of this process, under the keys the callers use.
 */
public class BaseCache {

    public static final BaseCache instance = new BaseCache();

    public static boolean isTapTapLogin = false;

    /**
     * Set when the agreement was accepted before the game started (the channel splash does so).
     */
    public static boolean isPrivateDialogAgree = false;

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    private Application application;

    public static BaseCache getInstance() {
        return instance;
    }

    /**
     * Also true when the user agreed in an earlier session (PrivacyDialogCallBack records it).
     */
    public static boolean isPrivateDialogAgree() {
        return isPrivateDialogAgree || "1".equals(SharePreferencesCache.getString("privacy_agree", ""));
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    private String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : value.toString();
    }

    public String getUserToken() {
        return getString("player_token");
    }

    public String getUserId() {
        return getString("player_id");
    }

    public String getChannelId() {
        return getString(KeyConfig.CHANNEL_ID);
    }

    public boolean isLogin() {
        return Boolean.TRUE.equals(values.get("is_login"));
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
