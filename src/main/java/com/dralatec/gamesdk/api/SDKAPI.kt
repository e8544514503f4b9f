/*
 * Exposes one lazily created SDK entry point that games call for init, lifecycle forwarding, login
 * and account switching, payment, user centre, feedback, role reporting, sharing, updates, exit
 * and privacy consent. Most calls first run initConfig to hand the application to InitManager,
 * then delegate to a Project fetched from ProjectManager under the key "project". Until init has
 * stored that project, the project-backed calls do nothing or return defaults. Account events from
 * the project arrive through one private listener, are turned into public event codes, and are
 * passed to the game's AccountCallBackListener.
 */
package com.dralatec.gamesdk.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dralatec.gamesdk.api.listener.AccountCallBackListener
import com.dralatec.gamesdk.api.listener.ExitCallBackListener
import com.dralatec.gamesdk.api.listener.InitCallBackListener
import com.dralatec.gamesdk.api.listener.PrivacyCallBackListener
import com.dralatec.gamesdk.api.listener.PurchaseCallBackListener
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.project.Project
import com.dralatec.gamesdk.common.utils_base.parse.project.ProjectManager
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_base.utils.OpenUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity
import com.dralatec.gamesdk.common.utils_ui.dialog.PrivacyDialog
import com.dralatec.gamesdk.invoke.plugin.TapPluginApi
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean
import com.dralatec.gamesdk.module.init.InitManager
import com.hhhygame.JNISecurity
import com.meituan.android.walle.WalleChannelReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The constructor is private, so the companion's single instance holds the project and listener
 * state for every caller.
 */
class SDKAPI private constructor() {

    private val TAG: String = SDKAPI::class.java.simpleName

    /**
     * Set by init through getProject. While it is null, each project?. call below is skipped.
     */
    private var project: Project? = null
    /**
     * The game's listener. It stays null until init passes its checks, and accountCallBack drops
     * events while it is null.
     */
    private var mAccountCallBackListener: AccountCallBackListener? = null

    /**
     * 获取SDK版本号
     */
    fun getVersion(): String = "2.0.0"

    /**
     *Function: 获取设备信息
     */
    fun getDeviceInfo(activity: Activity, callBack: (DeviceInfo) -> Unit) {
        // With no project yet, callBack is never invoked.
        project?.getDeviceInfo(activity, GetDeviceInfoCallBack(callBack))
    }

    /**
     * Function:初始化SDK，获取渠道号
     *
     * @param activity 上下文
     */
    fun init(
        activity: Activity,
        gameId: String,
        gameKey: String,
        accountCallBackListener: AccountCallBackListener,
        initCallBackListener: InitCallBackListener
    ) {
        // On a first call, empty ids stop init before anything is stored, so project stays unset
        // and later calls become no-ops.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameKey)) {
            ToastUtils.showToast("gameId 或 gameKey 不能为空")
            return
        }
        JNISecurity.initInApplication(activity.applicationContext)
        // runCatching swallows any failure while reading the channel data, so a missing or
        // unreadable "debug" entry leaves logging unchanged. Only the exact string "true" turns
        // debug logging on.
        runCatching {
            if ("true" == WalleChannelReader.get(activity.applicationContext, "debug")) {
                setDebug(true)
            }
        }
        // Must come before getChannelId, which asks the project for the channel and returns an
        // empty string without one.
        project = getProject(activity)
        LogUtils.d("读取渠道号：" + getChannelId(activity))
        BaseCache.getInstance().put(KeyConfig.CHANNEL_ID, getChannelId(activity))
        mAccountCallBackListener = accountCallBackListener
        // The project reports account events to sdkAccountCallBackListener, which remaps them for
        // the game. The game listener is stored on the line above first, so events raised during
        // init can still be delivered.
        project?.setAccountCallBackListener(sdkAccountCallBackListener)
        // Adapts the generic callback: the success payload is discarded, because the game's
        // onSuccess takes no arguments.
        project?.init(activity, gameId, gameKey, object : CallBackListener<Any> {
            override fun onFailure(code: Int, msg: String) {
                initCallBackListener.onFailure(code, msg)
            }

            override fun onSuccess(t: Any?) {
                initCallBackListener.onSuccess()
            }
        })
    }


    //region 生命周期回掉
///////////////////////////////////////生命周期回掉//////////////////////////////////////////
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // Each lifecycle method here only forwards to the project, so calls made before init are
        // dropped.
        project?.onCreate(activity, savedInstanceState)
    }


    /**
     * 渠道号
     */
    fun getChannelId(activity: Activity): String {
        // Falls back to an empty string when init has not set the project.
        return project?.getChannelID(activity) ?: ""
    }


    fun onResume(activity: Activity) {
        project?.onResume(activity)
    }

    fun onPause(activity: Activity) {
        project?.onPause(activity)
    }

    fun onDestroy(activity: Activity) {
        project?.onDestroy(activity)
    }

    fun onStop(activity: Activity) {
        project?.onStop(activity)
    }

    fun onStart(activity: Activity) {
        project?.onStart(activity)
    }

    fun onRestart(activity: Activity) {
        project?.onRestart(activity)
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        project?.onNewIntent(activity, intent)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        project?.onActivityResult(
                activity,
                requestCode,
                resultCode,
                data
        )
    }


    /**
     * 接收权限申请结果
     */
    fun onRequestPermissionsResult(
            activity: Activity,
            requestCode: Int,
            permissions: Array<String?>,
            grantResults: IntArray?
    ) {
        project?.onRequestPermissionsResult(
                activity,
                requestCode,
                permissions,
                grantResults
        )
    }
    //endregion

    //region 登录、注销
///////////////////////////////////////登录、注销//////////////////////////////////////////
    /**
     * 登录，获取渠道userToken
     */
    fun login(activity: Activity) {
        initConfig(activity)
        // A user who is already logged in with a token skips the channel login. Their cached
        // LoginBean for the current user id is copied with the current token as its first field,
        // or a new LoginBean(token, 1, userId) is built, and it is reported as a success.
        if (isLogin && getUserToken().isNotEmpty()) {
            var loginBean = AccountManager.instance.getLoginInfoByUid(BaseCache.getInstance().userId)?.copy(getUserToken()) ?: LoginBean(getUserToken(), 1, BaseCache.getInstance().userId)
            // errorCode 1000 makes loginEventCallBack emit event 1003 with this account.
            loginEventCallBack(1000, loginBean,"登录成功")
            return
        }
        // Otherwise the project performs the login and reports back through
        // sdkAccountCallBackListener.
        project?.login(activity)
    }


    /**
     * 注销
     */
    fun logout(activity: Activity) {
        initConfig(activity)
        project?.logout(activity)
    }


    //region 是否是切换账号
    /**
     * 是否支持账号切换
     */
    fun isSupportSwitchAccount(activity: Activity): Boolean {
        initConfig(activity)
        // Reports false before init.
        return project?.isSupportSwitchAccount(activity) ?: false
    }


    /**
     * 切换账号
     */
    fun switchAccount(activity: Activity) {
        initConfig(activity)
        project?.switchAccount(activity)
    }
    //endregion

    //endregion

    //region 支付

///////////////////////////////////////支付、兑换//////////////////////////////////////////
    /**
     * 支付
     */
    fun pay(activity: Activity, params: PayParams, purchaseCallBackListener: PurchaseCallBackListener) {
        //校验
        if (params.price < 0.01) {
            // Prices below 0.01, including zero and negative values, fail with code 1001 before
            // any field is changed.
            ToastUtils.showToast("金额不能低于1分钱")
            purchaseCallBackListener.onFailure(1001, "金额不能低于1分钱")
            return
        }

        // A zero or negative quantity fails with the same code 1001.
        if (params.num <= 0) {
            ToastUtils.showToast("数量不正确")
            purchaseCallBackListener.onFailure(1001, "数量不正确")
            return
        }

        // Keeps two decimals by truncating the decimal text, not rounding: 12.349 becomes 12.34,
        // and 19.99 stays 19.99 (19.99 * 100 as a double is 1998.99…).
        params.price = BigDecimal(params.price.toString()).setScale(2, RoundingMode.DOWN).toDouble()
        // Strips every % and & from the name and description; for example, "A&B 50%" becomes "AB
        // 50".
        params.productName = params.productName.replace("%", "").replace("&", "")
        params.productDesc = params.productDesc.replace("%", "").replace("&", "")
        initConfig(activity)
        // PayCallBack wraps the game's listener to receive the project's result.
        project?.pay(activity, params, PayCallBack(purchaseCallBackListener))
    }
//endregion

    //region 用户中心

///////////////////////////////////////用户中心//////////////////////////////////////////
    /**
     * 用户中心
     */
    fun userCenter(activity: Activity) {
        initConfig(activity)
        // Non-official channels get no user centre and no message. Official ones also need both a
        // login and a non-empty token.
        if (isOfficial) {
            if (isLogin && getUserToken().isNotEmpty()) {
                AccountManager.instance.userCenter(activity)
            } else {
                ToastUtils.showToast("请先登录")
            }
        }
    }

    //endregion


//region 更新
///////////////////////////////////////更新//////////////////////////////////////////
    fun updateApp(activity: Activity, url: String) {
        // The "taptap" channel checks for updates through the TapPluginApi plugin, passing the
        // activity and url into UpdateAppCallBack. Every other channel just opens the url.
        if (BaseCache.getInstance().getChannelId() == "taptap") {
            TapPluginApi.getInstance().update(activity, UpdateAppCallBack(activity, url))
        } else {
            OpenUtils.openChannel(activity, url)
        }
    }
    //endregion


    //region 反馈
///////////////////////////////////////反馈//////////////////////////////////////////
    /**
     * 反馈
     */
    fun feedBack(activity: Activity) {
        initConfig(activity)
        if (isLogin && getUserToken().isNotEmpty()) {
            // Saves the channel id under "channel" before opening the customer-service page. If no
            // config bean is loaded, the page url is empty.
            SharePreferencesCache.putString("channel", getChannelId(activity))
            WebOActivity.startActivity(activity, UrlConfig.getInstance().configBean?.user_customer_url ?: "")
        } else {
            ToastUtils.showToast("请先登录")
        }
    }

    fun feedBack(activity: Activity, accountId: String) {
        initConfig(activity)
        // Stored before delegating, so accountId is saved even when the user is not logged in and
        // the page never opens.
        SharePreferencesCache.putString("accountId", accountId)
        feedBack(activity)
    }


    /**
     * feedBack 未读数
     */
    fun getFeedBackUnReadNum(callBack: (Int) -> Unit = {}) {
        // Logged-out callers get 0 synchronously. Otherwise the count comes from
        // getFeedBackUnReadNumCoroutine, launched in GlobalScope on the main dispatcher, so it is
        // not tied to any activity's lifetime.
        if (isLogin && getUserToken().isNotEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                getFeedBackUnReadNumCoroutine(callBack)
            }
        } else {
            callBack.invoke(0)
        }
    }

    //endregion


    //region 数据上报
///////////////////////////////////////数据上报//////////////////////////////////////////
    fun reportData(activity: Activity, gameRoleParams: GameRoleParams) {
        // This method checks only AccountManager's login state, without the token check used by
        // login, userCenter and feedBack.
        if (!AccountManager.instance.getLoginState()) {
            ToastUtils.showToast("请先登录")
            return
        }
        // Role and server fields are written to shared preferences even when there is no project
        // to forward them to.
        SharePreferencesCache.putString("roleId", gameRoleParams.roleId)
        SharePreferencesCache.putString("roleName", gameRoleParams.roleName)
        SharePreferencesCache.putString("serverId", gameRoleParams.serverId)
        SharePreferencesCache.putString("serverName", gameRoleParams.serverName)
        LogUtils.d(TAG, KtUtils.GSONA.toJson(gameRoleParams))
        project?.reportData(activity, gameRoleParams)
    }

    //endregion



    //region 退出
///////////////////////////////////////退出//////////////////////////////////////////
    fun exitApp(activity: Activity, exitCallBackListener: ExitCallBackListener) {
        initConfig(activity)
        // ExitAppCallBack receives the game's listener, this SDKAPI and the activity.
        project?.exit(activity, ExitAppCallBack(exitCallBackListener, this,activity))
    }

    fun exitProcess(activity: Activity) {
        KtUtils.exitProcess(activity)
    }
//endregion


//region 初始化
///////////////////////////////////////初始化//////////////////////////////////////////
    private fun getProject(activity: Activity): Project? {
        initConfig(activity)
        // Only the first call with an unset project asks ProjectManager; later calls reuse the
        // stored value, and a null result leaves it null.
        if (null == project) {
            project = ProjectManager.getInstance()?.getProject("project")
        }
        return project
    }


    /**
     * 获取userToken
     */
    fun getUserToken(): String {
        return AccountManager.instance.getUserToken()
    }


    fun setDebug(isDebug: Boolean) {
        LogUtils.setDebugLogModel(isDebug)
    }
//endregion


//region 第三方分享

    /**
     * 第三方分享
     */
    fun share(activity: Activity, shareType: String, url: String, image: String, title: String, content: String, callback: CallBackListener<Any>) {
        initConfig(activity)
        // Sharing requires InitManager's init state. Without it, only a toast is shown and
        // callback is never invoked.
        if (!InitManager.getInstance().getInitState()) {
            ToastUtils.showToast("请先初始化")
            return
        }
        // shareType is checked before image; url, title and content may be empty.
        if (shareType.isEmpty()) {
            callback.onFailure(1001, "shareType不能为空")
        } else if (image.isEmpty()) {
            callback.onFailure(1001, "image不能为空")
        } else {
            AccountManager.instance.share(activity, shareType, url, image, title, content, callback)
        }
    }
//endregion


//region 本地数据
    val isLogin: Boolean
        get() = AccountManager.instance.getLoginState()

//endregion

    //region loginAccount
    private val sdkAccountCallBackListener = object : CallBackListener<Any?> {
        // Failures from the project are ignored. Only onSuccess with an AccountCallBackBean
        // reaches the game.
        override fun onFailure(code: Int, msg: String) {

        }

        override fun onSuccess(t: Any?) {
            if (t is AccountCallBackBean) {
                val event = t.event
                val errorCode = t.errorCode
                val account = t.account
                val msg = t.msg
                // Project events map as follows: 100 is login, 101 is switch, 102 is logout, and
                // 104 passes straight through as event 1031 with errorCode 1000. Any other event
                // number is dropped.
                when (event) {
                    100 -> loginEventCallBack(errorCode, account, msg)
                    101 -> switchEventCallBack(errorCode, account, msg)
                    102 -> logoutEventCallBack(errorCode, msg)
                    104 -> accountCallBack(1031, 1000, msg, account)
                }
            }
        }
    }

    /**
     * 登录回调
     */
    private fun loginEventCallBack(errorCode: Int, account: LoginBean?, msg: String?) {
        // Maps login results to event codes: 1000 becomes 1003 with the account, 1002 becomes
        // 1005, and anything else becomes 1004. Failure events keep their errorCode but carry no
        // account; for example, errorCode 1001 gives event 1004 with errorCode 1001.
        when (errorCode) {
            1000 -> accountCallBack(1003, 1000, msg, account)
            1002 -> accountCallBack(1005, errorCode, msg, null)
            else -> accountCallBack(1004, errorCode, msg, null)
        }
    }


    /**
     * 注销回调
     */
    private fun logoutEventCallBack(errorCode: Int, msg: String?) {
        // 1000, and the user centre's cancelUser code, become 1009 with that errorCode; any other
        // code becomes 1010 and keeps the channel's errorCode.
        if (errorCode == 1000 || errorCode == AccountManager.cancelUserCode) {
            accountCallBack(1009, errorCode, msg, null)
        } else {
            accountCallBack(1010, errorCode, msg, null)
        }
    }


    /**
     * 切换账号回调
     */
    private fun switchEventCallBack(errorCode: Int, account: LoginBean?, msg: String?) {
        // Same shape as login, using 1006, 1008 and 1007. For example, errorCode 1002 becomes
        // event 1008 with no account, and 1000 becomes 1006 with the new account.
        when (errorCode) {
            1000 -> accountCallBack(1006, 1000, msg, account)
            1002 -> accountCallBack(1008, errorCode, msg, null)
            else -> accountCallBack(1007, errorCode, msg, null)
        }
    }


    /**
     * 回调SDK使用方
     *
     * @param eventCode  回调事件码
     * @param msg        返回信息
     * @param loginInfo  用户渠道信息
     */
    private fun accountCallBack(eventCode: Int, errorCode: Int, msg: String?, loginInfo: LoginBean?) {
        // Builds a fresh bean for each event instead of reusing the project's, so the game sees
        // only the remapped event code.
        val accountCallBack = AccountCallBackBean()
        accountCallBack.event = eventCode
        accountCallBack.errorCode = errorCode
        accountCallBack.msg = msg
        accountCallBack.account = loginInfo
        if (null != mAccountCallBackListener) {
            mAccountCallBackListener?.onAccountEventCallBack(accountCallBack)
        }
    }
//endregion


    /**
     * 初始化配置
     */
    private fun initConfig(activity: Activity) {
        // Runs at the start of most public methods, so InitManager receives the application again
        // on every such call.
        InitManager.getInstance().initApplication(activity.application, activity.applicationContext)
    }

    /**
     * 显示隐私弹框
     */
    fun showPrivacyDialog(activity: Activity, callBackListener: PrivacyCallBackListener) {
        // Uses empty strings for both the user agreement and the privacy policy.
        showPrivacyDialog(activity, "", "", callBackListener)
    }

    fun showPrivacyDialog(activity: Activity, userAgreement: String, privacyPolicy: String, callBackListener: PrivacyCallBackListener) {
        initConfig(activity)
        // If agreement was already recorded, the dialog is skipped and both texts are saved before
        // onAgree. Otherwise, PrivacyDialogCallBack receives the texts along with the game's
        // listener to handle the user's choice.
        if (BaseCache.isPrivateDialogAgree()) {
            SharePreferencesCache.putString("userAgreement", userAgreement)
            SharePreferencesCache.putString("privacyPolicy", privacyPolicy)
            callBackListener.onAgree()
        } else {
            PrivacyDialog(activity, userAgreement, privacyPolicy, PrivacyDialogCallBack(userAgreement, privacyPolicy, callBackListener)).show()
        }
    }

    /**
     * 是否官方渠道
     */
    val isOfficial: Boolean
        get() = project?.isOfficial ?: false

    companion object {
        @JvmStatic
        val instance: SDKAPI by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SDKAPI()
        }
    }


}
