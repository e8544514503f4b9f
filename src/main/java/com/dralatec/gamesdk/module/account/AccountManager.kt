/*
 * Central account flow for the SDK: it opens login dialogs or third-party login plugins, exchanges
 * their results with the login endpoint through loginApi, and sends every server result into
 * loginCallBackListener. That listener stores the session via setLoginSuccess and reports to the
 * game through callBackToProject, which wraps event, code and account in an AccountCallBackBean.
 * The singleton's isShowLoginDialog flag blocks a second login dialog until a result reaches
 * callBackToProject. isSwitchAccount decides whether outcomes are reported as login (100) or
 * switch (101). The session lives in BaseCache, while the persisted token and the login history
 * list live in SharePreferencesCache under "player_token" and "player_list".
 */
package com.dralatec.gamesdk.module.account

import android.app.Activity
import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.bean.WanResultResponse
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.common.utils_business.config.ShareType
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycle
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.invoke.plugin.AlipayPluginApi
import com.dralatec.gamesdk.invoke.plugin.OnePluginApi
import com.dralatec.gamesdk.invoke.plugin.QQPluginApi
import com.dralatec.gamesdk.invoke.plugin.SinaPluginApi
import com.dralatec.gamesdk.invoke.plugin.TapPluginApi
import com.dralatec.gamesdk.invoke.plugin.WechatPluginApi
import com.dralatec.gamesdk.invoke.plugin.YYBShareApi
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean
import com.dralatec.gamesdk.module.account.dialog.LoginExitDialog
import com.dralatec.gamesdk.module.account.dialog.LoginHistoryDialog
import com.dralatec.gamesdk.module.account.dialog.LoginTapDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Singleton reached through instance, so every caller shares the same flags and game listener.
 */
class AccountManager private constructor() {

    /**
     * 是否正在显示登录弹窗
     */
    private var isShowLoginDialog = false

    /**
     * 是否切换账号调用的登录
     */
    var isSwitchAccount = false

    /**
     * 向外回调的监听
     */
    private var projectLoginCallBackListener: CallBackListener<AccountCallBackBean>? = null

    /**
     * Shared sink for every login path in this class and in the request helpers: it persists
     * successes and maps each outcome to an event code for the game.
     */
    val loginCallBackListener: CallBackListener<LoginBean> = object : CallBackListener<LoginBean> {
        override fun onFailure(code: Int, msg: String) {
            // During a switch, failure code 1002 is reported as a completed logout (event 102,
            // code 1000); any other code becomes a failed switch (event 101 with that code).
            if (isSwitchAccount) {
                if (code == 1002) {
                    callBackToProject(102, 1000, null, "退出登录成功")
                } else {
                    callBackToProject(101, code, null, msg)
                }
            } else {
                callBackToProject(100, code, null, msg)
            }
        }

        override fun onSuccess(loginBean: LoginBean?) {
            // The session is stored before the game is told, so getUserToken already returns the
            // new token when the game's callback runs.
            setLoginSuccess(loginBean)
            if (isSwitchAccount) {
                callBackToProject(101, 1000, loginBean, "切换账号成功")
                // Cleared only after a successful switch, so later plain logins report as event
                // 100.
                isSwitchAccount = false
            } else {
                callBackToProject(100, 1000, loginBean, "登录成功")
            }
        }
    }

    companion object {
        /**
         * Error code sent with event 102 when the user center reports "cancelUser".
         */
        const val cancelUserCode = 1018

        /**
         * Created on first access under a lock, so concurrent first calls share one instance.
         */
        val instance: AccountManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AccountManager() }
    }

    fun setLoginCallBackListener(callBackListener: CallBackListener<AccountCallBackBean>?) {
        projectLoginCallBackListener = callBackListener
    }

    /**
     * Every result for the game passes through here, and this is also what releases the
     * login-dialog guard. In this class's calls, event 100 is login, 101 is switch and 102 is
     * logout, and code 1000 marks success. Nothing is sent if no listener has been set.
     */
    fun callBackToProject(event: Int, code: Int, loginBean: LoginBean?, msg: String?) {
        isShowLoginDialog = false
        val bean = AccountCallBackBean()
        bean.event = event
        bean.errorCode = code
        bean.account = loginBean
        bean.msg = msg
        projectLoginCallBackListener?.onSuccess(bean)
    }

    /**
     * Writes the in-memory session. Password, code, one-tap and Alipay logins also persist the
     * token and move the account to the head of the history list, while other login types blank
     * the persisted token. Null input changes nothing.
     */
    private fun setLoginSuccess(loginInfo: LoginBean?) {
        if (loginInfo != null) {
            BaseCache.instance.put("player_token", loginInfo.access_token)
            BaseCache.instance.put("player_id", loginInfo.plat_uid)
            BaseCache.instance.put("is_login", true)
            // 仅账号密码、验证码、一键登录、支付宝登录保存到历史账号列表
            if (listOf(
                    LoginType.PWD.type,
                    LoginType.CODE.type,
                    LoginType.ONE.type,
                    LoginType.ALI.type
                ).contains(loginInfo.loginType)
            ) {
                SharePreferencesCache.putString("player_token", loginInfo.access_token)
                val listCache = SharePreferencesCache.getString("player_list", "")
                // Unreadable stored JSON is logged and treated as an empty history.
                var accountList = try {
                    if (listCache.isNotBlank()) {
                        KtUtils.GSONA.fromJson<ArrayList<LoginBean>?>(
                            listCache,
                            object : TypeToken<ArrayList<LoginBean>>() {}.type
                        )
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    e.printStackTrace(); null
                }
                if (accountList == null) {
                    accountList = ArrayList()
                }
                // Accounts are matched by plat_uid. Example: with history [A(uid 1), B(uid 2)], a
                // new login for uid 2 with a blank mobile takes B's mobile and is saved as [new B,
                // A].
                val oldBean = accountList.find { it.plat_uid == loginInfo.plat_uid }
                if (oldBean != null) {
                    if (loginInfo.mobile.isBlank()) {
                        loginInfo.mobile = oldBean.mobile
                    }
                    accountList.remove(oldBean)
                }
                // An entry without a mobile is not stored. The persisted list then stays as it
                // was, because the removal above happened only in memory.
                if (loginInfo.mobile.isNotBlank()) {
                    accountList.add(0, loginInfo)
                    SharePreferencesCache.putString("player_list", KtUtils.GSONA.toJson(accountList))
                }
                // Skips the token blanking below, which applies only to the other login types.
                return
            }
            SharePreferencesCache.putString("player_token", "")
        }
    }

    /**
     * Ends the session in memory and on disk but keeps the history list, so the next showLoginView
     * still offers the stored accounts.
     */
    fun clearLoginInfo() {
        BaseCache.isTapTapLogin = false
        BaseCache.instance.put("player_token", "")
        BaseCache.instance.put("player_id", "")
        BaseCache.instance.put("is_login", false)
        SharePreferencesCache.putString("player_token", "")
    }

    fun getLoginState(): Boolean {
        return BaseCache.instance.isLogin()
    }

    /**
     * Returns an empty string rather than the cached token when no login is active.
     */
    fun getUserToken(): String {
        if (getLoginState()) {
            return BaseCache.instance.getUserToken()
        }
        return ""
    }

    /**
     * Looks up a stored history entry by plat_uid; a blank or unreadable list gives null.
     */
    fun getLoginInfoByUid(uid: String): LoginBean? {
        val listCache = SharePreferencesCache.getString("player_list", "")
        val accountList = try {
            if (listCache.isNotBlank()) {
                KtUtils.GSONA.fromJson<ArrayList<LoginBean>?>(
                    listCache,
                    object : TypeToken<ArrayList<LoginBean>>() {}.type
                )
            } else {
                null
            }
        } catch (e: Throwable) {
            e.printStackTrace(); null
        }
        return (accountList ?: ArrayList()).find { it.plat_uid == uid }
    }

    /**
     * Posts one login form to the configured login URL; parameters not needed by the chosen
     * loginType keep their empty default. Returns the parsed response, or a built failure when the
     * body is empty or not JSON, or null when parsing yields nothing.
     */
    suspend fun loginApi(
        loginType: Int,
        vcode: String? = "",
        code: String? = "",
        token: String? = "",
        mobile: String? = "",
        password: String? = "",
        kid: String? = "",
        mac_key: String? = "",
        sid: String? = "",
        ssoid: String? = "",
        uid: String? = "",
        sessionId: String? = "",
        nickname: String? = "",
        opentoken: String? = "",
        auth_code: String? = "",
        avatar: String? = "",
        openid: String? = "",
        y_type: String? = ""
    ): WanResponse<LoginBean>? {
        // The channel id from BaseCache is added to every login request, with an empty string when
        // unset.
        val response: WanResultResponse = CanOkHttp()
            .url(UrlConfig.instance.interfaceBean?.login ?: "")
            .add("login_type", loginType.toString())
            .add("password", password)
            .add("token", token)
            .add("mobile", mobile)
            .add("vcode", vcode)
            .add("code", code)
            .add("kid", kid)
            .add("mac_key", mac_key)
            .add("sid", sid)
            .add("ssoid", ssoid)
            .add("uid", uid)
            .add("avatar", avatar)
            .add("sessionId", sessionId)
            .add("nickname", nickname)
            .add("opentoken", opentoken)
            .add("auth_code", auth_code)
            .add("openid", openid)
            .add("y_type", y_type)
            .add("channel", BaseCache.instance.channelId ?: "")
            .post()
            .doNet()

        // Blank or malformed JSON yields null instead of throwing.
        fun parse(json: String): WanResponse<LoginBean>? {
            return try {
                if (json.isBlank()) {
                    null
                } else {
                    KtUtils.GSONA.fromJson<WanResponse<LoginBean>?>(
                        json,
                        object : TypeToken<WanResponse<LoginBean>>() {}.type
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace(); null
            }
        }

        val wan: WanResponse<LoginBean>? = run {
            try {
                val data = response.data
                if (!data.isNullOrEmpty()) {
                    val jsonObject = JSONObject(data)
                    // Only status 0 is parsed as it came; a missing status counts as -1 and takes
                    // the failure path.
                    if (jsonObject.optInt("status", -1) == 0) {
                        return@run parse(data)
                    }
                    // 失败时原 data 转存到 dataStr，code 使用返回的状态值
                    runCatching { jsonObject.put("dataStr", jsonObject.optString("data", "")) }
                    jsonObject.put("code", response.status)
                    jsonObject.put("data", null)
                    return@run parse(jsonObject.toString())
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // 无返回数据或解析异常时构造失败结果
            val jsonObject = JSONObject()
            // Reached when the body is empty or not a JSON object: a status -1 result carrying
            // only the transport status, so callers still see a failure with an empty message.
            jsonObject.put("status", -1)
            jsonObject.put("code", response.status)
            jsonObject.put("message", null)
            parse(jsonObject.toString())
        }
        // The request's loginType is stamped onto the returned account, because setLoginSuccess
        // decides history storage from it.
        wan?.data?.loginType = loginType
        return wan
    }

    /**
     * Runs the channel-specific request on the IO dispatcher and reports through
     * loginCallBackListener on the main one. The map must hold an Int under
     * PARAMS_OAUTH_LOGIN_TYPE. A null response is reported as code -1 with an empty message.
     */
    fun channelLogin(loginMap: HashMap<String, Any>, activity: Activity?) {
        GlobalScope.launch(Dispatchers.Main) {
            val loginType = loginMap["PARAMS_OAUTH_LOGIN_TYPE"] as Int
            val wan = withContext(Dispatchers.IO) {
                channelLoginRequest(loginType, loginMap)
            }
            if (wan != null && wan.status == 0) {
                loginCallBackListener.onSuccess(wan.data)
            } else {
                loginCallBackListener.onFailure(wan?.code ?: -1, wan?.message ?: "")
            }
        }
    }

    /**
     * Local only, with no server call: the session is cleared and event 101 with a null account is
     * reported at once.
     */
    fun switchAccount(activity: Activity) {
        isSwitchAccount = false
        clearLoginInfo()
        callBackToProject(101, 1000, null, "切换账号成功")
    }

    /**
     * Same local clearing as switchAccount, reported as event 102.
     */
    fun logout() {
        isSwitchAccount = false
        clearLoginInfo()
        callBackToProject(102, 1000, null, "退出登录成功")
    }

    /**
     * Registers a one-shot static callback on WebOActivity before opening the user-center page.
     * "changeUser" is reported like switchAccount, and "cancelUser" like logout but with code
     * 1018. Any other message is ignored, and the callback is removed after the first message of
     * any kind.
     */
    fun userCenter(activity: Activity) {
        WebOActivity.updateUserInfo = object : CallBackListener<String> {
            override fun onSuccess(t: String?) {
                when (t.toString()) {
                    "changeUser" -> {
                        GlobalScope.launch(Dispatchers.Main) {
                            isSwitchAccount = false
                            clearLoginInfo()
                            callBackToProject(101, 1000, null, "切换账号成功")
                        }
                    }
                    "cancelUser" -> {
                        GlobalScope.launch(Dispatchers.Main) {
                            isSwitchAccount = false
                            clearLoginInfo()
                            callBackToProject(102, cancelUserCode, null, "退出登录成功")
                        }
                    }
                }
                WebOActivity.updateUserInfo = null
            }

            override fun onFailure(code: Int, msg: String) {
            }
        }
        WebOActivity.startActivity(activity, UrlConfig.instance.configBean?.user_center_url ?: "")
    }

    /*******************展示独立层的视图********************/

    fun showLoginView(activity: Activity) {
        // Guard against opening a second login dialog while a flow is still unreported.
        if (isShowLoginDialog) {
            return
        }
        isShowLoginDialog = true
        isSwitchAccount = false
        val listCache = SharePreferencesCache.getString("player_list", "")
        // A blank stored string parses to null with Gson and ends up as an empty list below.
        var accountList = try {
            KtUtils.GSONA.fromJson<ArrayList<LoginBean>?>(
                listCache,
                object : TypeToken<ArrayList<LoginBean>>() {}.type
            )
        } catch (e: Throwable) {
            e.printStackTrace(); null
        }
        if (accountList == null) {
            accountList = ArrayList()
        }
        // Stored accounts lead to the history picker; with none, the one-tap login plugin is
        // started directly.
        if (accountList.isNotEmpty()) {
            LoginHistoryDialog(activity, accountList).show()
        }
        else {
            showOneLoginDialog(activity)
        }
    }

    /**
     * The Alipay plugin returns an auth code, which is exchanged on the IO dispatcher. On success
     * the optional dialog is dismissed and the login is reported. A server or plugin failure only
     * shows a toast and leaves the dialog open, without calling the game back.
     */
    fun aliLogin(activity: Activity, dialog: BaseGameDialog? = null) {
        AlipayPluginApi.instance.login(
            activity,
            mapOf("app_id" to (UrlConfig.instance.configBean?.ali_app_id ?: "")),
            object : CallBackListener<String> {
                override fun onSuccess(t: String?) {
                    GlobalScope.launch(Dispatchers.Main) {
                        val wan = withContext(Dispatchers.IO) {
                            aliLoginRequest(t)
                        }
                        if (wan != null && wan.status == 0) {
                            dialog?.dismiss()
                            loginCallBackListener.onSuccess(wan.data)
                        } else {
                            ToastUtils.showToast(wan?.message ?: "")
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showToast(msg)
                }
            }
        )
    }

    fun tapLogin(activity: Activity, dialog: BaseGameDialog? = null) {
        // The plugin starts on the tracked top activity when there is one, else on the given one.
        val topActivity = ActivityLifecycle.instance.getTopActivity(activity) ?: activity
        TapPluginApi.instance.login(topActivity, object : CallBackListener<Any> {
            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showToast(msg)
            }

            override fun onSuccess(t: Any?) {
                // Only a Map result carries the kid and mac_key that tapLoginRequest reads; any
                // other result is ignored.
                if (t is Map<*, *>) {
                    startTapLogin(activity, t, dialog)
                }
            }
        })
    }

    /**
     * Exchanges TapTap credentials with the server. isTokenLogin chooses how failures surface:
     * true reports them to the game through loginCallBackListener, while false only shows a toast
     * so the dialog stays usable.
     */
    fun startTapLogin(
        activity: Activity,
        t: Map<*, *>,
        dialog: BaseGameDialog? = null,
        isTokenLogin: Boolean = false
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val wan = withContext(Dispatchers.IO) {
                tapLoginRequest(t)
            }
            if (wan != null && wan.status == 0) {
                // Marks the session as TapTap; clearLoginInfo resets this.
                BaseCache.isTapTapLogin = true
                dialog?.dismiss()
                loginCallBackListener.onSuccess(wan.data)
            } else if (isTokenLogin) {
                loginCallBackListener.onFailure(wan?.code ?: -1, wan?.message ?: "")
            } else {
                ToastUtils.showToast(wan?.message ?: "")
            }
        }
    }

    /**
     * Opens the TapTap login dialog under the same single-dialog guard as showLoginView.
     */
    fun showLoginTapView(activity: Activity) {
        if (isShowLoginDialog) return
        isShowLoginDialog = true
        isSwitchAccount = false
        LoginTapDialog(activity).show()
    }

    /**
     * One-tap login; the result of hasAliAppId is passed to the plugin. Plugin failures are
     * reported to the game, while server rejections only show a toast.
     */
    fun showOneLoginDialog(activity: Activity) {
        OnePluginApi.instance.login(
            activity,
            UrlConfig.instance.hasAliAppId(),
            object : CallBackListener<String> {
                override fun onSuccess(t: String?) {
                    GlobalScope.launch(Dispatchers.Main) {
                        val wan = withContext(Dispatchers.IO) {
                            oneLoginRequest(t)
                        }
                        if (wan != null && wan.status == 0) {
                            loginCallBackListener.onSuccess(wan.data)
                        } else {
                            ToastUtils.showToast(wan?.message ?: "")
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    loginCallBackListener.onFailure(code, msg)
                }
            }
        )
    }

    /**
     * Shows the exit confirmation; the caller's lambdas decide what cancel and exit do.
     */
    fun exit(activity: Activity, onCancel: () -> Unit, onExit: () -> Unit) {
        LoginExitDialog(activity, onCancel, onExit).show()
    }

    /**
     * Routes a share request to a platform plugin. A non-empty url makes it a web share, otherwise
     * an image share. On the yyb channel only SINA goes to the Sina plugin, and every other type
     * goes to YYBShareApi as given. Elsewhere the type is matched case-insensitively against
     * ShareType names, e.g. "wxtimeline" becomes WXTIMELINE and reaches Wechat with isTimeLine
     * "true". An unmatched type does nothing and never calls callback.
     */
    fun share(
        activity: Activity,
        shareType: String,
        url: String,
        image: String,
        title: String,
        content: String,
        callback: CallBackListener<Any>
    ) {
        val type = if (url.isNotEmpty()) "web" else "image"
        if (BaseCache.instance.channelId == "yyb") {
            when (shareType.uppercase()) {
                ShareType.SINA.name -> {
                    SinaPluginApi.instance.share(
                        activity, mapOf(
                            "appId" to activity.getString(R.string.share_sina),
                            "image" to image,
                            "url" to url,
                            "type" to type,
                            "title" to title,
                            "content" to content
                        ), callback
                    )
                }
                else -> {
                    YYBShareApi.share(
                        mapOf(
                            "shareType" to shareType,
                            "image" to image,
                            "url" to url,
                            "type" to type,
                            "title" to title,
                            "content" to content
                        ), callback
                    )
                }
            }
        } else {
            when (shareType.uppercase()) {
                // QQ and QZONE use the same plugin and appId and differ only in isTimeLine; WX and
                // WXTIMELINE below follow the same pattern.
                ShareType.QQ.name -> {
                    QQPluginApi.instance.share(
                        activity, mapOf(
                            "appId" to activity.getString(R.string.share_qq),
                            "image" to image,
                            "url" to url,
                            "type" to type,
                            "isTimeLine" to "false",
                            "title" to title,
                            "content" to content
                        ), callback
                    )
                }
                ShareType.QZONE.name -> {
                    QQPluginApi.instance.share(
                        activity, mapOf(
                            "appId" to activity.getString(R.string.share_qq),
                            "image" to image,
                            "url" to url,
                            "type" to type,
                            "isTimeLine" to "true",
                            "title" to title,
                            "content" to content
                        ), callback
                    )
                }
                ShareType.WX.name -> {
                    WechatPluginApi.instance.share(
                        activity, mapOf(
                            "appId" to activity.getString(R.string.share_wx),
                            "image" to image,
                            "url" to url,
                            "type" to type,
                            "isTimeLine" to "false",
                            "title" to title,
                            "content" to content
                        ), callback
                    )
                }
                ShareType.WXTIMELINE.name -> {
                    WechatPluginApi.instance.share(
                        activity, mapOf(
                            "appId" to activity.getString(R.string.share_wx),
                            "image" to image,
                            "url" to url,
                            "type" to type,
                            "isTimeLine" to "true",
                            "title" to title,
                            "content" to content
                        ), callback
                    )
                }
                ShareType.SINA.name -> {
                    SinaPluginApi.instance.share(
                        activity, mapOf(
                            "appId" to activity.getString(R.string.share_sina),
                            "image" to image,
                            "url" to url,
                            "type" to type,
                            "title" to title,
                            "content" to content
                        ), callback
                    )
                }
            }
        }
    }

}
