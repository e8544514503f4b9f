package com.dralatec.gamesdk.channel.mumu

import com.netease.yofun.external.HubAction
import com.netease.yofun.external.data.PayInfo
import com.netease.yofun.external.data.UserInfo

/**
 * HubAction with every callback empty, so a listener overrides only what it needs.
 */
open class HubActionAdapter : HubAction {
    override fun onInit(resultCode: Int, msg: String?) {}
    override fun onLogin(code: Int, msg: String?, user: UserInfo) {}
    override fun onPay(code: Int, msg: String?, payInfo: PayInfo) {}
    override fun onLogout(code: Int) {}
    override fun onQuit(quitSuccess: Boolean) {}
    override fun onIsShowingSdkUi(isShowing: Boolean) {}
    override fun onSplash() {}
}
