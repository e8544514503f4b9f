/*
 * Gives each Robolectric test a shared local server on port 18088, a reset SDK state and a fresh
 * activity, plus helpers that wait on the main looper. resetSdk runs before every test and clears
 * singletons, caches, providers, the channel and the Unity message list, so no test sees values
 * set by an earlier one. A subclass's own @Before methods run after it and add their settings on
 * top. initSdk records account events into events and the init outcome into initResult, which
 * later assertions read.
 */
package com.dralatec.gamesdk

import android.app.Activity
import android.os.Looper
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.listener.AccountCallBackListener
import com.dralatec.gamesdk.api.listener.InitCallBackListener
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean
import com.dralatec.gamesdk.provider.SdkServer
import com.dralatec.gamesdk.provider.resetProviders
import com.meituan.android.walle.WalleChannelReader
import com.netease.yofun.external.Api
import com.unity3d.player.UnityPlayer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Shared set-up: the SDK server stand-in on the manifest's address, a fresh SDK state, an activity. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    companion object {
        /**
         * Started lazily once and kept for the whole JVM, so requests recorded by earlier tests
         * remain. This is why tests compare counts taken before and after an action instead of
         * absolute numbers.
         */
        val server: SdkServer by lazy { SdkServer.start(18088) }
    }

    lateinit var activity: Activity
    val events = mutableListOf<AccountCallBackBean>()
    var initResult: String? = null

    @Before
    fun resetSdk() {
        // Touching server forces the lazy start before anything sends a request.
        server
        // Reflection resets two private fields, SDKAPI's project to null and AccountManager's
        // isShowLoginDialog to false, which would otherwise carry over between tests in the same
        // process.
        listOf("project" to SDKAPI.instance, "isShowLoginDialog" to AccountManager.instance).forEach { (name, owner) ->
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, if (name == "project") null else false)
        }
        BaseCache.isPrivateDialogAgree = false
        BaseCache.instance.put(com.dralatec.gamesdk.common.utils_business.config.KeyConfig.CHANNEL_ID, "")
        UrlConfig.instance.interfaceBean = null
        UrlConfig.instance.configBean = null
        Api.getInstance().reset()
        resetProviders()
        WalleChannelReader.clear()
        UnityPlayer.messages.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        AccountManager.instance.isSwitchAccount = false
        BaseCache.instance.put("is_login", false)
        BaseCache.instance.put("player_token", "")
    }

    /** Runs the main looper until cond holds (IO work runs on real threads). */
    fun idleUntil(cond: () -> Boolean) {
        // The 10-second limit stops a condition that never holds from hanging the run. idleUntil
        // returns without failing, so callers assert the outcome themselves. The final idle runs
        // tasks posted by the work that made the condition true.
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** SDKAPI.init as a game calls it; waits for the init result. */
    fun initSdk(gameId: String = "g1", gameKey: String = "k1") {
        SDKAPI.instance.init(activity, gameId, gameKey, object : AccountCallBackListener {
            override fun onAccountEventCallBack(bean: AccountCallBackBean) {
                events.add(bean)
            }
        }, object : InitCallBackListener {
            override fun onSuccess() {
                initResult = "ok"
            }

            override fun onFailure(code: Int, msg: String) {
                initResult = "$code:$msg"
            }
        })
        idleUntil { initResult != null }
    }

    fun lastEvent(): AccountCallBackBean? = events.lastOrNull()
}
