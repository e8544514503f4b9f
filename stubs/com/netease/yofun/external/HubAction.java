// Stand-in for the MuMu channel SDK (not served): callback interface the SDK reports to.
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public interface HubAction {
    void onInit(int resultCode, String msg);

    void onLogin(int code, String msg, UserInfo user);

    void onPay(int code, String msg, PayInfo payInfo);

    void onLogout(int code);

    void onQuit(boolean quitSuccess);

    void onIsShowingSdkUi(boolean isShowing);

    void onSplash();
}
