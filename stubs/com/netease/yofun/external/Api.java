// Stand-in for the MuMu channel SDK (not served): the SDK entry point. Answers synchronously to
// every registered HubAction; setAccount/setPayResult/userLogoutInSdkUi/setShowingSdkUi stand for
// what a user does in MuMu's own screens, reset() clears all state.
package com.netease.yofun.external;

import android.app.Activity;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Api {
    private static final Api INSTANCE = new Api();
    private final List<HubAction> actions = new ArrayList<>();
    private UserInfo account;
    private Integer payResult;
    private PayInfo lastPayInfo;
    private GameEventInfo lastGameEvent;

    public static Api getInstance() {
        return INSTANCE;
    }

    private void each(Consumer<HubAction> c) {
        List<HubAction> copy;
        synchronized (actions) {
            copy = new ArrayList<>(actions);
        }
        for (HubAction a : copy) {
            c.accept(a);
        }
    }

    public void register(HubAction action) {
        synchronized (actions) {
            actions.add(action);
        }
    }

    public void unregister(HubAction action) {
        synchronized (actions) {
            actions.remove(action);
        }
    }

    public void setDebugMode(boolean debug) {
    }

    public void splashCreate(Activity activity) {
        each(a -> {
            a.onInit(0, "success");
            a.onSplash();
        });
    }

    public void login(Activity activity) {
        UserInfo user = account;
        if (user != null) {
            each(a -> a.onLogin(0, "success", user));
        } else {
            each(a -> a.onLogin(9002, "用户取消", new UserInfo()));
        }
    }

    public void logout(Activity activity) {
        each(a -> a.onLogout(0));
    }

    public void quit(Activity activity) {
        each(a -> a.onQuit(true));
    }

    public void pay(Activity activity, PayInfo payInfo) {
        lastPayInfo = payInfo;
        int code = payResult == null ? 9001 : payResult;
        String msg = code == 0 ? "success" : code == 9002 ? "用户取消" : "未支付";
        each(a -> a.onPay(code, msg, payInfo));
    }

    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        lastGameEvent = info;
    }

    // --- stand-in calls ---

    public void setAccount(UserInfo user) {
        account = user;
    }

    public void setPayResult(int code) {
        payResult = code;
    }

    public PayInfo getLastPayInfo() {
        return lastPayInfo;
    }

    public GameEventInfo getLastGameEvent() {
        return lastGameEvent;
    }

    public void userLogoutInSdkUi() {
        each(a -> a.onLogout(0));
    }

    public void setShowingSdkUi(boolean showing) {
        each(a -> a.onIsShowingSdkUi(showing));
    }

    public void reset() {
        account = null;
        payResult = null;
        lastPayInfo = null;
        lastGameEvent = null;
        synchronized (actions) {
            actions.clear();
        }
    }
}
