/*
 * Drives UnityGameSDKAPI, which answers the game through UnityPlayer messages of the form
 * object|method|payload, and checks each answer by its prefix. The singleton is configured once
 * with the object and callback names. waitFor polls until a message with the given prefix appears,
 * then returns the latest one. The second test shows that pay arguments are checked locally,
 * answering event 1015 without any request to the server.
 */
package com.dralatec.gamesdk

import com.dralatec.gamesdk.unity.UnityGameSDKAPI
import com.netease.yofun.external.Api
import com.netease.yofun.external.data.UserInfo
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UnityTest : SdkTestBase() {
    private val unity = UnityGameSDKAPI.instance.apply {
        gameObjectName = "SDK"; unityInitCallbackName = "OnInit"; unityAccountCallbackName = "OnAccount"
        unityPayCallbackName = "OnPay"; unityExitCallbackName = "OnExit"; setUnityShareCallbackName("OnShare")
    }

    private fun waitFor(prefix: String): String {
        idleUntil { UnityPlayer.messages.any { it.startsWith(prefix) } }
        return UnityPlayer.messages.last { it.startsWith(prefix) }
    }

    @Test
    fun initLoginAndQueriesReachUnity() {
        // This is the Unity entry point rather than initSdk, so the init result arrives as an
        // OnInit message instead of in initResult.
        unity.init("g1", "k1")
        assertEquals("SDK|OnInit|{\"event\":1011,\"msg\":\"初始化成功\"}", waitFor("SDK|OnInit"))
        Api.getInstance().setAccount(UserInfo("tok", "u1", "nick", ""))
        unity.login()
        val login = waitFor("SDK|OnAccount")
        // The uid u1 set just before login reappears as plat_uid "mumu_u1" in the OnAccount
        // payload.
        assertTrue(login, login.contains("\"event\":1003") && login.contains("\"plat_uid\":\"mumu_u1\""))
        // Each query names its own callback method, which becomes the middle part of the message,
        // and the answer is sent as a plain value rather than JSON.
        unity.isLogin("IsLogin")
        unity.getChannelId("Channel")
        unity.isOfficial("Official")
        unity.isSupportSwitchAccount("Switch")
        assertEquals("SDK|IsLogin|true", waitFor("SDK|IsLogin"))
        assertEquals("SDK|Channel|mumu", waitFor("SDK|Channel"))
        assertEquals("SDK|Official|false", waitFor("SDK|Official"))
        assertEquals("SDK|Switch|true", waitFor("SDK|Switch"))
        unity.exit()
        assertEquals("SDK|OnExit|{\"event\":1013,\"msg\":\"退出游戏\"}", waitFor("SDK|OnExit"))
        // With no pay result set, pay answers 1015; results 9002 and 0 then map to 1016 and 1014.
        // Clearing messages before each pay keeps waitFor from returning an earlier OnPay answer.
        unity.pay("p1", "gem", "", "6", "r1", "o1", "60", "0", "1")
        assertEquals("SDK|OnPay|{\"event\":1015,\"msg\":\"未支付\"}", waitFor("SDK|OnPay"))
        listOf(9002 to "{\"event\":1016,\"msg\":\"用户取消\"}", 0 to "{\"event\":1014,\"msg\":\"支付成功\"}").forEach { (code, json) ->
            Api.getInstance().setPayResult(code)
            UnityPlayer.messages.clear()
            unity.pay("p1", "gem", "", "6", "r1", "o$code", "60", "0", "1")
            assertEquals("SDK|OnPay|$json", waitFor("SDK|OnPay"))
        }
        // waitFor returns the latest OnShare message, which belongs to the second call, refused
        // for its empty share type with event 1023.
        unity.share("unknown", "", "", "", "")
        unity.share("", "", "img", "", "")
        assertEquals("SDK|OnShare|{\"event\":1023,\"msg\":\"shareType不能为空\"}", waitFor("SDK|OnShare"))
    }

    @Test
    fun payChecksAnswer1015BeforeAnyRequest() {
        initSdk()
        val before = server.requests().size
        // A price that doesn't parse or is below 0.01 is refused, as are an empty product id, name
        // or order id. Comparing before at the end shows that none of the five calls made a
        // request.
        listOf(
            listOf("p1", "gem", "abc", "o1") to "金额不能低于1分钱",
            listOf("p1", "gem", "0.005", "o1") to "金额不能低于1分钱",
            listOf("", "gem", "6", "o1") to "产品ID不能为空",
            listOf("p1", "", "6", "o1") to "商品名不能为空",
            listOf("p1", "gem", "6", "") to "订单号不能为空",
        ).forEach { (a, msg) ->
            UnityPlayer.messages.clear()
            unity.pay(a[0], a[1], "", a[2], "r1", a[3], "60", "0", "1")
            assertEquals("SDK|OnPay|{\"event\":1015,\"msg\":\"$msg\"}", waitFor("SDK|OnPay"))
        }
        assertEquals(before, server.requests().size)
    }
}
