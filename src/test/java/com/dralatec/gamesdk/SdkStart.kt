package com.dralatec.gamesdk

import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.listener.PurchaseCallBackListener
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.netease.yofun.external.Api
import com.netease.yofun.external.data.UserInfo
import org.junit.Test

/**
 * The start: a game on the MuMu channel, run under Robolectric with the stand-ins
 * (mvn -q test -Dtest=SdkStart). Prints what the game gets back.
 */
class SdkStart : SdkTestBase() {
    @Test
    fun run() {
        initSdk()
        println("init: $initResult, channel ${SDKAPI.instance.getChannelId(activity)}, version ${SDKAPI.instance.getVersion()}")
        Api.getInstance().setAccount(UserInfo("mumu-token", "10001", "player", ""))
        SDKAPI.instance.login(activity)
        idleUntil { events.isNotEmpty() }
        events.forEach { println("account event ${it.event}: ${it.msg} ${KtUtils.GSONA.toJson(it.account)}") }
        var payResult: String? = null
        SDKAPI.instance.pay(activity, PayParams().apply {
            price = 6.0; productId = "p1"; productName = "60 钻石"; orderId = "cp-1"; roleId = "r1"
        }, object : PurchaseCallBackListener {
            override fun onSuccess() { payResult = "success" }
            override fun onFailure(errCode: Int, msg: String?) { payResult = "failure $errCode $msg" }
            override fun onCancel() { payResult = "cancel" }
            override fun onComplete() {}
        })
        idleUntil { payResult != null }
        println("pay: $payResult (MuMu order ${Api.getInstance().lastPayInfo?.gameOrderId})")
        SDKAPI.instance.logout(activity)
        idleUntil { events.size > 1 }
        println("account event ${events.last().event}: ${events.last().msg}, isLogin ${SDKAPI.instance.isLogin}")
    }
}
