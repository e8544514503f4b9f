/*
 * Defines the base that every channel SDK adapter extends, and the fixed result shapes it hands
 * back. Project calls the abstract operations with its listeners. The protected helpers turn each
 * outcome into a code or a map: 1001 for init and login failures, 1002 for a login cancel, and an
 * empty map for init, pay and exit success.
 */
package com.dralatec.gamesdk.common.utils_base.parse.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener

/**
 * A channel's SDK, made by reflection from the class the manifest names and driven by Project.
 * Results go back through the result helpers below; login, logout and switch results all reach
 * the same auth listener, told apart by PARAMS_EVENT.
 */
abstract class Channel {

    /**
     * SWITCH_ACCOUNT and LOGOUT are the values isSupport is asked about;
     * Project.isSupportSwitchAccount passes SWITCH_ACCOUNT.
     */
    companion object {
        /** isSupport function types */
        const val SWITCH_ACCOUNT = 251
        const val LOGOUT = 252

        /**
         * The key under which logout and switch results mark their map. Project's auth listener
         * reads it, and any map without it counts as a login.
         */
        const val PARAMS_EVENT = "PARAMS_EVENT"
        const val EVENT_LOGOUT = "logout"
        const val EVENT_SWITCH_ACCOUNT = "switchAccount"
    }

    /** Called once when the channel is made, with the application context. */
    abstract fun initChannel(context: Context)

    /**
     * Project calls this only after the SDK server's init has succeeded, and passes the game's own
     * init callback as the listener.
     */
    abstract fun init(context: Activity, initCallBackListener: CallBackListener<HashMap<String, Any>>)

    /**
     * Login, switchAccount and logout all get the same auth listener from Project, so their
     * results have to come through the helpers below to be told apart.
     */
    abstract fun login(context: Activity, loginCallBackListener: CallBackListener<HashMap<String, Any>>)

    abstract fun switchAccount(context: Activity, changeAccountCallBackListener: CallBackListener<HashMap<String, Any>>)

    abstract fun logout(context: Activity, logoutCallBackListener: CallBackListener<HashMap<String, Any>>)

    /**
     * Project passes the game's listener straight through. With no channel, pay fails with 1001
     * instead.
     */
    abstract fun pay(context: Activity, params: PayParams, payCallBackListener: CallBackListener<HashMap<String, Any>>)

    abstract fun exit(context: Activity, exitCallBackListener: CallBackListener<HashMap<String, Any>>)

    abstract fun reportData(context: Activity, gameRoleParams: GameRoleParams)

    /**
     * When a channel exists, Project uses this instead of its own Android ID and OAID lookup.
     */
    abstract fun getDeviceInfo(activity: Activity, callBack: (DeviceInfo) -> Unit)

    abstract fun getChannelID(): String

    abstract fun isSupport(funcType: Int): Boolean

    /**
     * Lifecycle hooks that Project forwards from the game's activity; each does nothing unless the
     * channel overrides it.
     */
    open fun onCreate(context: Activity, savedInstanceState: Bundle?) {}
    open fun onStart(context: Activity) {}
    open fun onRestart(context: Activity) {}
    open fun onResume(context: Activity) {}
    open fun onPause(context: Activity) {}
    open fun onStop(context: Activity) {}
    open fun onDestroy(context: Activity) {}
    open fun onNewIntent(context: Activity, intent: Intent?) {}
    open fun onActivityResult(context: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onRequestPermissionsResult(context: Activity, requestCode: Int, permissions: Array<String?>, grantResults: IntArray?) {}

    protected fun initOnSuccess(l: CallBackListener<HashMap<String, Any>>?) {
        l?.onSuccess(HashMap())
    }

    /**
     * Init failures always carry code 1001.
     */
    protected fun initOnFail(msg: String, l: CallBackListener<HashMap<String, Any>>?) {
        l?.onFailure(1001, msg)
    }

    /**
     * The map AccountManager.channelLogin reads: the login type, the channel's credential and
     * the user's identity.
     */
    protected fun loginOnSuccess(
        loginType: Int,
        token: String,
        uid: String,
        nickName: String,
        avatar: String,
        l: CallBackListener<HashMap<String, Any>>?
    ) {
        // The token goes under PARAMS_OAUTH_URL. The map has no PARAMS_EVENT key, so the auth
        // listener treats it as a login and hands it to channelLogin.
        l?.onSuccess(
            hashMapOf(
                "PARAMS_OAUTH_LOGIN_TYPE" to loginType,
                "PARAMS_OAUTH_URL" to token,
                "PARAMS_OAUTH_UID" to uid,
                "PARAMS_OAUTH_NICKNAME" to nickName,
                "PARAMS_OAUTH_AVATAR" to avatar
            )
        )
    }

    /**
     * A cancel is code 1002 and a failure is 1001; the auth listener passes either code unchanged
     * to AccountManager's login listener.
     */
    protected fun loginOnCancel(msg: String, l: CallBackListener<HashMap<String, Any>>?) {
        l?.onFailure(1002, msg)
    }

    protected fun loginOnFail(msg: String, l: CallBackListener<HashMap<String, Any>>?) {
        l?.onFailure(1001, msg)
    }

    protected fun payOnSuccess(l: CallBackListener<HashMap<String, Any>>?) {
        l?.onSuccess(HashMap())
    }

    /**
     * The map carries PARAMS_EVENT set to EVENT_LOGOUT, which sends the auth listener to
     * AccountManager.logout.
     */
    protected fun logoutOnSuccess(l: CallBackListener<HashMap<String, Any>>?) {
        l?.onSuccess(hashMapOf(PARAMS_EVENT to EVENT_LOGOUT))
    }

    /**
     * The map carries PARAMS_EVENT set to EVENT_SWITCH_ACCOUNT, which sends the auth listener to
     * AccountManager.switchAccount.
     */
    protected fun switchAccountOnSuccess(l: CallBackListener<HashMap<String, Any>>?) {
        l?.onSuccess(hashMapOf(PARAMS_EVENT to EVENT_SWITCH_ACCOUNT))
    }

    protected fun exitOnSuccess(l: CallBackListener<HashMap<String, Any>>?) {
        l?.onSuccess(HashMap())
    }
}
