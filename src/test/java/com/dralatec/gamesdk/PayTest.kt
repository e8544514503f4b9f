/*
 * Tests payment, role reporting and exit on the build where login and payment go through the Api
 * singleton, whose setAccount, setPayResult and setShowingSdkUi choose what it reports. login
 * signs in through SDKAPI and waits for event 1003. pay submits a PayParams and returns the
 * listener's first result as a string in res, such as "ok", "cancel" or "code:msg". The server
 * records every request. charges counts the orders created at user_charge, and form reads the last
 * order's fields, so tests can tell checks made before any request from those made after.
 */
package com.dralatec.gamesdk

import android.os.Process
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.listener.ExitCallBackListener
import com.dralatec.gamesdk.api.listener.PurchaseCallBackListener
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.InterfaceApiBean
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.netease.yofun.external.Api
import com.netease.yofun.external.GameEventType
import com.netease.yofun.external.data.UserInfo
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

class PayTest : SdkTestBase() {
    /**
     * Collects every result across all pay calls in a test; pay reads only the entry added after
     * its own start.
     */
    val res = mutableListOf<String>()
    val api: Api get() = Api.getInstance()

    fun login() {
        // initSdk runs only when no init result is recorded yet, so login can follow an explicit
        // initSdk without initializing twice.
        if (initResult == null) initSdk()
        api.setAccount(UserInfo("tok", "uid1", "nick", ""))
        SDKAPI.instance.login(activity)
        idleUntil { lastEvent()?.event == 1003 }
        assertEquals(1003, lastEvent()?.event)
    }

    /**
     * Counts only order requests by their path prefix, so a rise in the count shows that the SDK
     * reached the server.
     */
    fun charges() = server.requests().count { it.startsWith("/app_api/v1/user_charge?") }
    fun form(k: String) = server.lastForm("/user_charge")?.get(k)

    /** Pays as a game does; returns the first result reported, "" if none. */
    fun pay(price: Double, num: Int = 1, name: String = "n", desc: String = "d"): String {
        val n = res.size
        // Keeping the previous pay info lets the wait also end when a payment starts without
        // reporting a result, as happens while SDK UI is showing. In that case "" is returned.
        val p = api.lastPayInfo
        SDKAPI.instance.pay(activity, PayParams().apply {
            this.price = price; this.num = num; productId = "p1"; productName = name; productDesc = desc; roleId = "r1"
        }, object : PurchaseCallBackListener {
            override fun onSuccess() { res += "ok" }
            override fun onFailure(errCode: Int, msg: String?) { res += "$errCode:$msg" }
            override fun onCancel() { res += "cancel" }
            override fun onComplete() {}
        })
        idleUntil { res.size > n || api.lastPayInfo !== p }
        return res.getOrElse(n) { "" }
    }

    fun report(type: Int, level: String = "5") = SDKAPI.instance.reportData(activity, GameRoleParams().apply {
        eventType = type; roleId = "r1"; roleName = "rn"; roleLevel = level; serverId = "s1"; serverName = "sn"
    })

    @Test
    fun payOrdersFromServerAndPaysThroughMumu() {
        login()
        val c = charges()
        api.setPayResult(0)
        // Price 6.0 with num 3 is sent as amount "600" and number "3". The pay info carries 600 ×
        // 3 = 1800 for goods, order and actual price, and reserved wraps the role id as JSON.
        assertEquals("ok", pay(6.0, 3))
        assertEquals(c + 1, charges())
        assertEquals(listOf("600", "3", "6"), listOf("amount", "number", "pay_type").map(::form))
        assertEquals(BaseCache.instance.userToken, server.lastHeader("access-token"))
        val info = api.lastPayInfo
        assertTrue(info.gameOrderId.matches(Regex("ord_\\d+")))
        assertEquals(listOf(1800, 1800, 1800), listOf(info.goodsPrice, info.orderPrice, info.actualPrice))
        assertEquals("{\"roleInfo\":\"r1\"}", info.reserved)
        assertEquals(listOf("ok"), res)
    }

    @Test
    fun payResultsChecksAndPrices() {
        login()
        val c = charges()
        // With no pay result set the payment ends as "1001:未支付", and result 9002 maps to cancel;
        // both of these create orders first. Price 0.001 and num 0 are refused before any request,
        // which is why only two orders are added.
        assertEquals("1001:未支付", pay(6.0))
        api.setPayResult(9002)
        assertEquals("cancel", pay(6.0))
        assertEquals("1001:金额不能低于1分钱", pay(0.001))
        assertEquals("1001:数量不正确", pay(6.0, 0))
        assertEquals(c + 2, charges())
        api.setPayResult(0)
        // Sub-cent fractions are dropped rather than rounded: 19.99 gives amount 1999, while
        // 12.349 gives 1234, not 1235. The characters '%' and '&' are removed from name and
        // description.
        assertEquals("ok", pay(19.99, name = "a%b&c", desc = "%d&"))
        assertEquals(listOf("1999", "abc", "d"), listOf("amount", "product_name", "product_desc").map(::form))
        assertEquals(1999, api.lastPayInfo.goodsPrice)
        assertEquals("ok", pay(12.349))
        assertEquals("1234", form("amount"))
        // Six results for six pay calls: each call reports exactly one result, whether refused
        // locally or not.
        assertEquals(6, res.size)
    }

    @Test
    fun failedOrderReplyFailsWithoutMumuPay() {
        login()
        val tk = BaseCache.instance.userToken
        // A bad player_token makes the order request fail with "1001:请先登录", and the progress
        // dialog shown during the order must be dismissed.
        BaseCache.instance.put("player_token", "bad")
        assertEquals("1001:请先登录", pay(6.0))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        BaseCache.instance.put("player_token", tk)
        // status 0 but data without orderId, then a body that is not JSON
        UrlConfig.instance.interfaceBean = InterfaceApiBean(user_charge = server.base() + "/app_api/v1/feedback_unread")
        // Because the reply has no order id, the server's own message "success" is passed through
        // as the failure text.
        assertEquals("1001:success", pay(6.0))
        // A non-JSON body gives the generic "创建订单失败" failure. Neither reply starts a payment, so
        // lastPayInfo stays null.
        UrlConfig.instance.interfaceBean = InterfaceApiBean(user_charge = server.base() + "/h5/x")
        assertEquals("1001:创建订单失败", pay(6.0))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(api.lastPayInfo)
    }

    @Test
    fun successIsReportedOnceAfterSdkUiHides() {
        login()
        api.setPayResult(0)
        // While SDK UI is showing, success is held back. The first hide reports it once, and later
        // show/hide cycles must not repeat it. The second pay, made with UI hidden, reports at
        // once.
        api.setShowingSdkUi(true)
        pay(6.0)
        assertNotNull(api.lastPayInfo)
        assertEquals(emptyList<String>(), res)
        api.setShowingSdkUi(false)
        api.setShowingSdkUi(true)
        api.setShowingSdkUi(false)
        assertEquals("ok", pay(6.0))
        api.setShowingSdkUi(true)
        api.setShowingSdkUi(false)
        assertEquals(listOf("ok", "ok"), res)
    }

    @Test
    fun reportDataStoresRoleAndTellsMumu() {
        login()
        report(1)
        // Event type 1 stores the role fields in SharePreferencesCache and forwards them as
        // ROLE_CREATE_SUCCESS, with level "5" sent as 5L.
        assertEquals(listOf("r1", "rn", "s1", "sn"), listOf("roleId", "roleName", "serverId", "serverName").map { SharePreferencesCache.getString(it, "") })
        val e = api.lastGameEvent
        assertEquals(GameEventType.ROLE_CREATE_SUCCESS, e.eventType)
        assertEquals(listOf("r1", "rn", "s1", "sn"), listOf(e.roleId, e.roleName, e.serverId, e.serverName))
        assertEquals(5L, e.roleLevel)
    }

    @Test
    fun reportDataNeedsLoginAndMapsEvents() {
        initSdk()
        // Reporting before login shows a toast and neither stores nor forwards anything. After
        // login, type 2 maps to ROLE_UPGRADE and type 3 to LOGIN_SUCCESS, and the non-numeric
        // level "x" is sent as 1L.
        report(1)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertEquals("", SharePreferencesCache.getString("roleId", ""))
        assertNull(api.lastGameEvent)
        login()
        report(2, "x")
        assertEquals(GameEventType.ROLE_UPGRADE, api.lastGameEvent.eventType)
        assertEquals(1L, api.lastGameEvent.roleLevel)
        report(3)
        assertEquals(GameEventType.LOGIN_SUCCESS, api.lastGameEvent.eventType)
    }

    @Test
    fun exitQuitsMumuThenEndsProcess() {
        login()
        var exit = ""
        // After login, exitApp reaches onExit without any click. exitProcess then finishes the
        // activity and kills the process, which ShadowProcess records rather than ending the test
        // JVM.
        SDKAPI.instance.exitApp(activity, object : ExitCallBackListener {
            override fun onExit() { exit = "exit" }
            override fun onCancel() { exit = "cancel" }
        })
        idleUntil { exit != "" }
        assertEquals("exit", exit)
        SDKAPI.instance.exitProcess(activity)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
