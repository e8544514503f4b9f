/*
 * Tests the SDK's login, logout, switch and exit flows on the official build, driving SDKAPI and
 * its dialogs under Robolectric. Each test calls start, which puts a channel into
 * WalleChannelReader and runs initSdk. It then triggers actions through ev, which idles the main
 * looper until exactly one new AccountCallBackBean lands in the shared events list. Provider
 * objects such as OneLoginProvider, TapProvider and AlipayProvider are set before an action to
 * choose what it yields. server.lastForm reads the form the SDK last posted to /login.
 */
package com.dralatec.gamesdk

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.api.listener.ExitCallBackListener
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean
import com.dralatec.gamesdk.module.account.dialog.LoginExitDialog
import com.dralatec.gamesdk.module.account.dialog.LoginHistoryDialog
import com.dralatec.gamesdk.module.account.dialog.LoginTapDialog
import com.dralatec.gamesdk.provider.AlipayProvider
import com.dralatec.gamesdk.provider.OneLoginProvider
import com.dralatec.gamesdk.provider.TapProvider
import com.meituan.android.walle.WalleChannelReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OfficialTest : SdkTestBase() {
    @Before
    fun official() {
        // Removes the channel metadata from the package info Robolectric serves, so the channel
        // put by start is what these tests run on. Clearing isTapTapLogin keeps the taptap test's
        // final assertion from passing on a value left by an earlier test.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!.metaData.remove("channel")
        BaseCache.isTapTapLogin = false
    }

    /** Runs action and returns the next account event. */
    private fun ev(action: () -> Unit): AccountCallBackBean {
        // The count is taken before the action. Asserting n + 1 afterwards fails the test both
        // when no event came within idleUntil's limit and when more than one had arrived by then.
        val n = events.size
        action()
        idleUntil { events.size > n }
        assertEquals(n + 1, events.size)
        return events.last()
    }

    private fun login() = SDKAPI.instance.login(activity)
    /**
     * Clicks the view with that id in the most recently shown dialog; the !! fails the test if
     * that dialog has no such view.
     */
    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)!!.performClick()

    private fun start(ch: String) {
        WalleChannelReader.put("channel", ch)
        initSdk()
        // Every test here builds on a successful init, so a "code:msg" failure in initResult stops
        // the test at once.
        assertEquals("ok", initResult)
    }

    @Test
    fun loginWithoutSavedAccountUsesOneClick() {
        start("gw")
        assertTrue(SDKAPI.instance.isOfficial)
        assertEquals("gw", SDKAPI.instance.getChannelId(activity))
        // With no saved account, login uses the one-click provider. The token set here reappears
        // as plat_uid "one_t1", and the posted login_type is "3".
        OneLoginProvider.token = "t1"
        val e = ev { login() }
        assertEquals(1003, e.event)
        assertEquals("one_t1", e.account?.plat_uid)
        assertEquals(true, OneLoginProvider.lastShowAli)
        assertEquals("3", server.lastForm("/login")?.get("login_type"))
    }

    @Test
    fun oneClickFailureThenHistoryLogin() {
        start("gw")
        // The first attempt is made before any token is set and yields event 1004. Setting t2 then
        // lets the second attempt log in and keep the account's mobile for the history list.
        assertEquals(1004, ev { login() }.event)
        OneLoginProvider.token = "t2"
        val mobile = ev { login() }.account!!.mobile
        assertEquals(1009, ev { SDKAPI.instance.logout(activity) }.event)
        // After logout a saved account exists, so login shows LoginHistoryDialog instead. A second
        // login call must reuse the dialog already showing rather than open another.
        login()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d is LoginHistoryDialog && d.isShowing)
        login()
        assertSame(d, ShadowDialog.getLatestDialog())
        val list = d.findViewById<LinearLayout>(R.id.history_list)!!
        assertEquals(1, list.childCount)
        assertEquals(mobile, (list.getChildAt(0) as TextView).text.toString())
        // Clicking the single history row logs in by mobile: plat_uid becomes "m_" plus the
        // number, login_type is "1", and the dialog closes.
        val e = ev { list.getChildAt(0).performClick() }
        assertEquals(1003, e.event)
        assertEquals("m_$mobile", e.account?.plat_uid)
        assertEquals("1", server.lastForm("/login")?.get("login_type"))
        assertEquals(mobile, server.lastForm("/login")?.get("mobile"))
        assertFalse(d.isShowing)
    }

    @Test
    fun tapChannelShowsTapDialog() {
        start("taptap")
        login()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d is LoginTapDialog && d.isShowing)
        // An empty kid is refused on the device with a toast, leaving the dialog open and sending
        // no account event. A non-empty kid then succeeds as "tap_k", with mac_key forwarded in
        // the form.
        TapProvider.account = mapOf("kid" to "", "mac_key" to "m")
        click(R.id.tap_login)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登录参数错误", ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing && events.isEmpty())
        TapProvider.account = mapOf("kid" to "k", "mac_key" to "m")
        val e = ev { click(R.id.tap_login) }
        assertEquals(1003, e.event)
        assertEquals("tap_k", e.account?.plat_uid)
        assertEquals("m", server.lastForm("/login")?.get("mac_key"))
        assertFalse(d.isShowing)
        assertTrue(BaseCache.isTapTapLogin)
    }

    @Test
    fun aliLoginDismissesDialog() {
        start("gw")
        // aliLogin receives the caller's progress dialog and must dismiss it once the login event
        // arrives. Auth code a1 becomes plat_uid "ali_a1" with login_type "6".
        val d = GameProgressDialog(activity).apply { show() }
        AlipayProvider.authCode = "a1"
        val e = ev { AccountManager.instance.aliLogin(activity, d) }
        assertEquals(1003, e.event)
        assertEquals("ali_a1", e.account?.plat_uid)
        assertEquals("6", server.lastForm("/login")?.get("login_type"))
        assertEquals("2021000000000000", AlipayProvider.lastParams?.get("app_id"))
        assertFalse(d.isShowing)
    }

    @Test
    fun logoutSwitchAndExitDialog() {
        start("gw")
        assertEquals(1009, ev { SDKAPI.instance.logout(activity) }.event)
        assertEquals(1006, ev { SDKAPI.instance.switchAccount(activity) }.event)
        val got = mutableListOf<String>()
        val l = object : ExitCallBackListener {
            override fun onExit() { got += "exit" }
            override fun onCancel() { got += "cancel" }
        }
        // Each exitApp call shows a LoginExitDialog. Confirm must reach onExit and cancel must
        // reach onCancel, once each and in that order.
        SDKAPI.instance.exitApp(activity, l)
        assertTrue(ShadowDialog.getLatestDialog() is LoginExitDialog)
        click(R.id.exit_confirm)
        SDKAPI.instance.exitApp(activity, l)
        click(R.id.exit_cancel)
        assertEquals(listOf("exit", "cancel"), got)
    }
}
