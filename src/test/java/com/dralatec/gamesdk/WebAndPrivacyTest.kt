/*
 * Tests the SDK's web pages, feedback, update and privacy consent flows through started
 * activities, toasts, cached strings and account events. start can remove the channel metadata,
 * then runs initSdk and, unless told not to, logs in with both a one-click token and an Api
 * account so either login path can answer 1003. userCenterPage opens the user centre, builds
 * WebOActivity from the started intent and calls the page's JavaScript bridge by reflection, as a
 * web page would. The privacy tests drive PrivacyDialog through dialog and click and collect the
 * listener's calls in privacy.
 */
package com.dralatec.gamesdk

import android.content.Intent
import android.webkit.WebView
import android.view.View
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.api.listener.PrivacyCallBackListener
import com.dralatec.gamesdk.channel.mumu.SplashActivity
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache.getString
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.common.utils_ui.dialog.PrivacyDialog
import com.dralatec.gamesdk.provider.OneLoginProvider
import com.dralatec.gamesdk.provider.TapProvider
import com.netease.yofun.external.Api
import com.netease.yofun.external.data.UserInfo
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

class WebAndPrivacyTest : SdkTestBase() {
    val sdk = SDKAPI.instance
    /**
     * Appended to on every listener call, so two agrees read "agreeagree".
     */
    var privacy = ""
    val listener = object : PrivacyCallBackListener {
        override fun onAgree() { privacy += "agree" }
        override fun onRefuse() { privacy += "refuse" }
    }

    private fun start(official: Boolean = false, login: Boolean = true) {
        // The user centre tests need this: without channel metadata the build runs as official, as
        // OfficialTest sets up too.
        if (official) shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!.metaData.remove("channel")
        initSdk()
        if (!login) return
        // Both a one-click token and an Api account are set, so login reaches 1003 whichever path
        // the channel takes.
        OneLoginProvider.token = "t1"
        Api.getInstance().setAccount(UserInfo("tok", "uid1", "nick", ""))
        sdk.login(activity)
        idleUntil { lastEvent()?.event == 1003 }
        assertEquals(1003, lastEvent()?.event)
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so a started activity is
     * seen once, and null means none was started.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    private fun toast(): String? {
        // An always-true condition still idles the main looper once, so toasts that were posted
        // show before the text is read.
        idleUntil { true }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Opens the user centre and lets its page call updateUserInfo(value). */
    private fun userCenterPage(value: String) {
        sdk.userCenter(activity)
        val intent = started()
        assertEquals(server.base() + "/h5/user_center", intent.getStringExtra("url"))
        val web = Robolectric.buildActivity(WebOActivity::class.java, intent).setup().get()
        val js = shadowOf(web.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("android")
        // The bridge method is looked up by name on the object the page registered as "android".
        // Waiting for an event other than 1003 lets the event caused by the call replace the login
        // event.
        js.javaClass.getMethod("updateUserInfo", String::class.java).apply { isAccessible = true }.invoke(js, value)
        idleUntil { lastEvent()?.event != 1003 }
    }

    @Test
    fun userCenterPageSwitchesAccount() {
        start(official = true)
        userCenterPage("changeUser")
        // changeUser ends in event 1006 and clears both the login state and the token.
        assertEquals(1006, lastEvent()?.event)
        assertFalse(sdk.isLogin)
        assertEquals("", sdk.getUserToken())
    }

    @Test
    fun userCenterCancelUserAndNotLoggedIn() {
        start(official = true)
        userCenterPage("cancelUser")
        // cancelUser logs out with event 1009 and errorCode 1018. Opening the user centre
        // afterwards only shows a toast and starts nothing.
        assertEquals(1009, lastEvent()?.event)
        assertEquals(1018, lastEvent()?.errorCode)
        assertFalse(sdk.isLogin)
        sdk.userCenter(activity)
        assertEquals("请先登录", toast())
        assertNull(started())
    }

    @Test
    fun feedBackOpensCustomerPageOnMumuWhereUserCenterDoesNothing() {
        start()
        // On the channel start leaves in place, userCenter neither starts a page nor shows a
        // toast. feedBack opens the customer page and stores the channel "mumu".
        sdk.userCenter(activity)
        assertNull(started())
        assertNull(toast())
        sdk.feedBack(activity)
        assertEquals(server.base() + "/h5/customer", started().getStringExtra("url"))
        assertEquals("mumu", getString("channel", ""))
    }

    @Test
    fun unreadCountComesFromServerOnMain() {
        start()
        // The server holds an unread count keyed by the account's plat_uid, and the callback must
        // run on the main thread.
        server.putUnread("mumu_uid1", 3)
        var n = -1
        var main = false
        sdk.getFeedBackUnReadNum { n = it; main = Thread.currentThread() == activity.mainLooper.thread }
        idleUntil { n >= 0 }
        assertEquals(3, n)
        assertTrue(main)
    }

    @Test
    fun feedBackAndUnreadWhenNotLoggedInOrFailing() {
        start(login = false)
        // feedBack stores the given account id even when not logged in, then refuses with a toast.
        sdk.feedBack(activity, "acc1")
        assertEquals("acc1", getString("accountId", ""))
        assertEquals("请先登录", toast())
        assertNull(started())
        var n = -1
        // When not logged in, the callback answers 0 before anything is idled. With is_login set
        // true and a bad token, the server request fails and the answer is still 0.
        sdk.getFeedBackUnReadNum { n = it }
        assertEquals(0, n)
        BaseCache.instance.put("is_login", true)
        BaseCache.instance.put("player_token", "bad")
        n = -1
        sdk.getFeedBackUnReadNum { n = it }
        idleUntil { n >= 0 }
        assertEquals(0, n)
    }

    @Test
    fun updateOpensUrlOffTaptap() {
        start(login = false)
        // Off the taptap channel, update opens the given url with ACTION_VIEW.
        sdk.updateApp(activity, "http://u/app")
        val i = started()
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("http://u/app", i.dataString)
    }

    @Test
    fun updateOnTaptapUsesTapThenUrl() {
        start(login = false)
        BaseCache.instance.put(KeyConfig.CHANNEL_ID, "taptap")
        // On taptap, when TapProvider reports that it can update, the SDK starts no activity;
        // otherwise it falls back to opening the url.
        TapProvider.canUpdate = true
        sdk.updateApp(activity, "http://u/app")
        assertNull(started())
        TapProvider.canUpdate = false
        sdk.updateApp(activity, "http://u/app")
        assertEquals("http://u/app", started().dataString)
    }

    private fun dialog(): PrivacyDialog {
        sdk.showPrivacyDialog(activity, "http://u/ua", "http://u/pp", listener)
        return ShadowDialog.getLatestDialog() as PrivacyDialog
    }

    private fun click(d: PrivacyDialog, id: Int) = d.findViewById<View>(id)!!.performClick()

    @Test
    fun privacyDialogAgreeIsStoredAndRemembered() {
        start(login = false)
        val d = dialog()
        assertTrue(d.isShowing)
        click(d, R.id.privacy_user_agreement)
        assertEquals("http://u/ua", started().getStringExtra("url"))
        click(d, R.id.privacy_policy)
        assertEquals("http://u/pp", started().getStringExtra("url"))
        // Agree stores the flag "1" with both urls and closes the dialog. A later call without
        // urls answers agree at once and shows no new dialog, while a progress dialog shown
        // afterwards still shows.
        click(d, R.id.privacy_agree)
        assertEquals("agree", privacy)
        assertFalse(d.isShowing)
        assertEquals(listOf("1", "http://u/ua", "http://u/pp"), listOf("privacy_agree", "userAgreement", "privacyPolicy").map { getString(it, "") })
        sdk.showPrivacyDialog(activity, listener)
        assertEquals("agreeagree", privacy)
        assertSame(d, ShadowDialog.getLatestDialog())
        GameProgressDialog(activity).show()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun privacyDialogRefuseStoresNothing() {
        start(login = false)
        // Refusing reaches onRefuse and stores neither the agreement flag nor the urls.
        click(dialog(), R.id.privacy_refuse)
        assertEquals("refuse", privacy)
        assertFalse(BaseCache.isPrivateDialogAgree())
        assertEquals("", getString("userAgreement", ""))
    }

    @Test
    fun splashStartsMainSkipsPrivacyDialogAndQuitsUntilDestroyed() {
        // The splash starts HHHY.MAIN in its own package and finishes itself. Api quit kills the
        // process while the splash is alive and does nothing once it is destroyed. After the
        // splash has run, showPrivacyDialog answers agree at once with no dialog.
        val c = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val i = shadowOf(c.get()).nextStartedActivity
        assertEquals("HHHY.MAIN", i.action)
        assertEquals(activity.packageName, i.`package`)
        assertTrue(c.get().isFinishing)
        Api.getInstance().quit(c.get())
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        ShadowProcess.clearKilledProcesses()
        c.pause().stop().destroy()
        Api.getInstance().quit(c.get())
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()))
        start(login = false)
        sdk.showPrivacyDialog(activity, listener)
        assertEquals("agree", privacy)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
