/*
 * Runs the mumu-channel account flow against the test server, with the channel account faked
 * through Api.setAccount. login() calls SDKAPI.login, idles until a new event arrives and returns
 * its code; the codes asserted are 1003 on success, 1004 on failure, 1005 with no channel account,
 * 1006 on switch or channel-UI logout and 1009 on logout. logins() counts requests to the login
 * path so repeat logins can be shown to skip the server.
 */
package com.dralatec.gamesdk

import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.common.utils_base.bean.InterfaceApiBean
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.module.account.AccountManager
import com.netease.yofun.external.Api
import com.netease.yofun.external.data.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : SdkTestBase() {
    private val sdk get() = SDKAPI.instance
    private fun logins() = server.requests().count { it.startsWith("/app_api/v1/login") }
    /**
     * The test server receives the first UserInfo argument as token and the second as uid.
     */
    private fun account(token: String = "mt1") = Api.getInstance().setAccount(UserInfo(token, "u1", "n", ""))
    private fun login(): Int {
        val n = events.size
        sdk.login(activity)
        idleUntil { events.size > n }
        // Throws if idling ended without a new event.
        return lastEvent()!!.event
    }

    @Test
    fun mumuLoginUsesServerTokenAndRepeatsWithoutRequest() {
        initSdk()
        account()
        assertEquals(1003, login())
        val bean = lastEvent()!!.account!!
        val f = server.lastForm("/login")!!
        assertEquals(listOf("11", "mt1", "u1"), listOf(f["login_type"], f["token"], f["uid"]))
        // The platform uid is mumu_ plus the channel uid, e.g. u1 gives mumu_u1.
        assertEquals("mumu_u1", bean.plat_uid)
        assertTrue(bean.access_token.startsWith("tk_"))
        assertTrue(sdk.isLogin)
        assertEquals(bean.access_token, sdk.getUserToken())
        assertEquals("mumu", sdk.getChannelId(activity))
        val n = logins()
        // A repeat login while logged in answers at once with the same token, without idling and
        // without a new request.
        sdk.login(activity)
        assertEquals(2, events.size)
        assertEquals(1003, lastEvent()!!.event)
        assertEquals(bean.access_token, lastEvent()!!.account!!.access_token)
        assertEquals(n, logins())
    }

    @Test
    fun cancelServerRejectAndNoServerFail() {
        initSdk()
        assertEquals(1005, login())
        account("")
        assertEquals(1004, login())
        assertEquals("登录参数错误", lastEvent()!!.msg)
        account()
        // Port 1 refuses connections, so the login request fails with 1004, no account and no
        // login state.
        UrlConfig.instance.interfaceBean = InterfaceApiBean(login = "http://127.0.0.1:1/x")
        assertEquals(1004, login())
        assertNull(lastEvent()!!.account)
        assertFalse(sdk.isLogin)
    }

    @Test
    fun logoutSwitchAndChannelUiLogout() {
        initSdk()
        account()
        login()
        sdk.logout(activity)
        assertEquals(1009, lastEvent()!!.event)
        assertFalse(sdk.isLogin)
        assertEquals("", BaseCache.instance.userToken)
        login()
        sdk.switchAccount(activity)
        assertEquals(1006, lastEvent()!!.event)
        assertNull(lastEvent()!!.account)
        assertFalse(sdk.isLogin)
        assertEquals(1003, login())
        // A logout from the channel's own UI raises the same 1006 event as switchAccount.
        Api.getInstance().userLogoutInSdkUi()
        assertEquals(1006, lastEvent()!!.event)
        assertTrue(sdk.isSupportSwitchAccount(activity))
    }

    @Test
    fun beforeInitNothingHappens() {
        // Before init, login and logout send no request and raise no event; idleUntil { true }
        // only drains queued work.
        account()
        val n = server.requests().size
        sdk.login(activity)
        sdk.logout(activity)
        idleUntil { true }
        assertEquals(n, server.requests().size)
        assertTrue(events.isEmpty())
        assertEquals("", sdk.getChannelId(activity))
        assertEquals("", sdk.getUserToken())
        assertFalse(sdk.isSupportSwitchAccount(activity))
    }

    @Test
    fun historyKeepsPhoneLoginsNewestFirst() {
        initSdk()
        // Feeds a bean straight to the login callback, as a finished server login would; the token
        // is t plus uid plus type name, e.g. taALI.
        fun save(uid: String, mobile: String, type: LoginType) = AccountManager.instance.loginCallBackListener
            .onSuccess(LoginBean("t$uid$type", 1, uid, mobile, type.type))
        save("a", "111", LoginType.PWD)
        save("b", "222", LoginType.CODE)
        save("c", "333", LoginType.ONE)
        save("a", "", LoginType.ALI)
        val list = KtUtils.GSONA.fromJson(SharePreferencesCache.getString("player_list", ""), Array<LoginBean>::class.java)
        // a's later ALI login moves it to the front yet keeps its stored mobile 111, and
        // player_token holds the newest login's token.
        assertEquals(listOf("a", "c", "b"), list.map { it.plat_uid })
        assertEquals("111", AccountManager.instance.getLoginInfoByUid("a")!!.mobile)
        assertEquals("taALI", SharePreferencesCache.getString("player_token", ""))
        save("m", "999", LoginType.MUMU)
        // A MUMU login is left out of the history and clears the stored token.
        assertNull(AccountManager.instance.getLoginInfoByUid("m"))
        assertEquals("", SharePreferencesCache.getString("player_token", ""))
    }

    @Test
    fun onDestroyUnregistersMumu() {
        initSdk()
        sdk.onDestroy(activity)
        // After onDestroy a channel-UI logout no longer reaches the SDK.
        Api.getInstance().userLogoutInSdkUi()
        assertTrue(events.isEmpty())
    }
}
