/*
 * Routes each game call either to the channel adapter or, when none is configured, to the SDK's
 * own account flow. Init always goes through the SDK server first. A channel's sign-in, logout and
 * switch results come back through one auth listener, which dispatches on PARAMS_EVENT. Lifecycle
 * calls are forwarded and do nothing without a channel.
 */
package com.dralatec.gamesdk.common.utils_base.parse.project

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.channel.Channel
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean
import com.dralatec.gamesdk.module.init.InitManager
import com.github.gzuliyujiang.oaid.base.OAIDUtils
import com.meituan.android.walle.WalleChannelReader

/**
 * The game's project. With a channel (named in the manifest) it drives that channel's SDK and
 * hands its sign-in results to AccountManager; with none it is the official project, whose
 * account views AccountManager shows itself.
 */
class Project {

    /**
     * ProjectManager sets this after making the channel by reflection; null means the official
     * project.
     */
    var channel: Channel? = null

    val isOfficial: Boolean
        get() = channel == null

    /**
     * Login results from AccountManager reach the game through this listener, including channel
     * failures that authListener passes on.
     */
    fun setAccountCallBackListener(listener: CallBackListener<AccountCallBackBean>) {
        AccountManager.instance.setLoginCallBackListener(listener)
    }

    /**
     * The SDK server's init first, then the channel's.
     */
    fun init(activity: Activity, gameId: String, gameKey: String, callBack: CallBackListener<Any>) {
        // A server init failure stops here, and the channel's init is never called.
        InitManager.getInstance().initSdk(gameId, gameKey, object : CallBackListener<Any> {
            override fun onSuccess(t: Any?) {
                // With a channel, the game's callback goes to the channel's init and gets its
                // result from there; without one, success goes straight to the game.
                channel?.init(activity, callBack) ?: callBack.onSuccess(t)
            }

            override fun onFailure(code: Int, msg: String) {
                callBack.onFailure(code, msg)
            }
        })
    }

    /**
     * The channel's login, logout and switch results: a login map goes to the SDK server,
     * logout and switch clear the session.
     */
    private fun authListener(activity: Activity) = object : CallBackListener<HashMap<String, Any>> {
        override fun onSuccess(t: HashMap<String, Any>?) {
            // For example, a map holding PARAMS_EVENT=logout runs AccountManager.logout. A login
            // map holding only PARAMS_OAUTH_* keys has no PARAMS_EVENT, so it goes to
            // channelLogin.
            when (t?.get(Channel.PARAMS_EVENT)) {
                Channel.EVENT_LOGOUT -> AccountManager.instance.logout()
                Channel.EVENT_SWITCH_ACCOUNT -> AccountManager.instance.switchAccount(activity)
                else -> AccountManager.instance.channelLogin(t ?: HashMap(), activity)
            }
        }

        // Any failure, whether from login, logout or switch, reaches the game as a login failure
        // with the channel's code.
        override fun onFailure(code: Int, msg: String) {
            AccountManager.instance.loginCallBackListener.onFailure(code, msg)
        }
    }

    /**
     * Uses the channel's ID first, then the Walle channel read from the APK, and otherwise an
     * empty string.
     */
    fun getChannelID(activity: Activity): String =
        channel?.getChannelID() ?: WalleChannelReader.getChannel(activity.applicationContext) ?: ""

    fun login(activity: Activity) {
        // A local copy lets the smart cast hold on the mutable property.
        val channel = channel
        if (channel != null) {
            channel.login(activity, authListener(activity))
        } else if (getChannelID(activity) == "taptap") {
            AccountManager.instance.showLoginTapView(activity)
        } else {
            AccountManager.instance.showLoginView(activity)
        }
    }

    fun logout(activity: Activity) {
        // Without a channel, AccountManager logs out directly.
        channel?.logout(activity, authListener(activity)) ?: AccountManager.instance.logout()
    }

    fun switchAccount(activity: Activity) {
        channel?.switchAccount(activity, authListener(activity)) ?: AccountManager.instance.switchAccount(activity)
    }

    /**
     * The official project always allows switching; a channel decides through isSupport.
     */
    fun isSupportSwitchAccount(activity: Activity): Boolean = channel?.isSupport(Channel.SWITCH_ACCOUNT) ?: true

    fun pay(activity: Activity, params: PayParams, callBack: CallBackListener<HashMap<String, Any>>) {
        // The official project has no payment path, so pay fails with 1001.
        channel?.pay(activity, params, callBack) ?: callBack.onFailure(1001, "当前渠道不支持支付")
    }

    fun reportData(activity: Activity, params: GameRoleParams) {
        channel?.reportData(activity, params)
    }

    fun exit(activity: Activity, callBack: CallBackListener<HashMap<String, Any>>) {
        // Without a channel, AccountManager's exit flow answers. The first action reports failure
        // 1002 with a cancel message, and the second reports success with an empty map.
        channel?.exit(activity, callBack) ?: AccountManager.instance.exit(
            activity,
            { callBack.onFailure(1002, "取消退出") },
            { callBack.onSuccess(HashMap()) })
    }

    fun getDeviceInfo(activity: Activity, callBack: (DeviceInfo) -> Unit) {
        // Without a channel, the callback gets the Android ID paired with the OAID, and only once
        // OAIDUtils delivers the OAID, so it may run after this call returns.
        channel?.getDeviceInfo(activity, callBack) ?: OAIDUtils.getOAID(activity.application) {
            callBack(DeviceInfo(ContextUtils.getAndroidId(), it))
        }
    }

    /**
     * Lifecycle forwards from here on do nothing for the official project.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        channel?.onCreate(activity, savedInstanceState)
    }

    fun onStart(activity: Activity) {
        channel?.onStart(activity)
    }

    fun onRestart(activity: Activity) {
        channel?.onRestart(activity)
    }

    fun onResume(activity: Activity) {
        channel?.onResume(activity)
    }

    fun onPause(activity: Activity) {
        channel?.onPause(activity)
    }

    fun onStop(activity: Activity) {
        channel?.onStop(activity)
    }

    fun onDestroy(activity: Activity) {
        channel?.onDestroy(activity)
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        channel?.onNewIntent(activity, intent)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        channel?.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String?>, grantResults: IntArray?) {
        channel?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }
}
