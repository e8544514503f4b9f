/*
 * Connects the game SDK's Channel contract to the yofun external Api. init registers a HubAction
 * adapter whose callbacks turn yofun result codes into the base class's success, fail and cancel
 * helpers, using the stored CallBackListeners. login, logout, switchAccount, pay and exit each
 * store their listener in a field and call Api; their results come back later through that
 * adapter. Shared flags link the two sides: isShowLoginDialog drops repeated logins, isClickLogout
 * and isSwitchAccount decide what onLogout reports, and isPaySuccess with isShowingSdkUi holds a
 * pay success back until the SDK UI is hidden. pay first creates an order on the game server in an
 * IO coroutine, then starts yofun payment with the returned order id.
 */
package com.dralatec.gamesdk.channel.mumu

import android.app.Activity
import android.content.Context
import com.github.gzuliyujiang.oaid.base.OAIDUtils
import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.InterfaceApiBean
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.bean.WanResultResponse
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.parse.channel.Channel
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.common.utils_business.config.PayType
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.netease.yofun.external.Api
import com.netease.yofun.external.GameEventInfo
import com.netease.yofun.external.GameEventType
import com.netease.yofun.external.HubAction
import com.netease.yofun.external.data.PayInfo
import com.netease.yofun.external.data.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The fields below are written by calls from the game and read by the yofun callbacks registered
 * in init, so the callbacks report to whatever listener and flags are stored when they fire.
 */
class ChannelSDK : Channel() {

    private val TAG = javaClass.simpleName
    private var initCallBackListener: CallBackListener<HashMap<String, Any>>? = null
    /**
     * Shared by login, logout and switchAccount, so any login or logout result goes to whichever
     * of these ran last.
     */
    private var authCallBackListener: CallBackListener<HashMap<String, Any>>? = null
    private var payCallBackListener: CallBackListener<HashMap<String, Any>>? = null
    private var exitCallBackListener: CallBackListener<HashMap<String, Any>>? = null
    /**
     * Set when yofun reports pay success while its UI is showing, and cleared as soon as that
     * success is reported.
     */
    private var isPaySuccess = false
    /**
     * True from a login call until any onLogin result arrives; while true, further login calls are
     * ignored.
     */
    private var isShowLoginDialog = false
    /**
     * Together with isSwitchAccount, decides in onLogout whether a logout or an account switch is
     * reported.
     */
    private var isClickLogout = false
    private var isSwitchAccount = false
    private var isShowingSdkUi = false
    /**
     * Kept so that onDestroy unregisters the same adapter instance that init registered.
     */
    private var action: HubAction? = null

    /**
     * Only logs; all setup with the yofun Api happens in init.
     */
    override fun initChannel(context: Context) {
        LogUtils.d(TAG, "${javaClass.simpleName} has init")
    }

    override fun init(
        context: Activity,
        initCallBackListener: CallBackListener<HashMap<String, Any>>
    ) {
        LogUtils.d(TAG, "${javaClass.simpleName} init")
        this.initCallBackListener = initCallBackListener
        action = object : HubActionAdapter() {
            override fun onInit(resultCode: Int, msg: String?) {
                LogUtils.d("onInit:$resultCode$msg")
                // Only resultCode 0 counts as success; any other code fails, with an empty message
                // when msg is null.
                if (resultCode == 0) {
                    initOnSuccess(initCallBackListener)
                } else {
                    initOnFail(msg ?: "", initCallBackListener)
                }
            }

            // Every branch clears isShowLoginDialog so the next login call is accepted; code 0
            // passes the yofun token, uid, nickname and avatar on under LoginType.MUMU.
            override fun onLogin(code: Int, msg: String?, user: UserInfo) {
                when (code) {
                    0 -> {
                        LogUtils.d("login success:$code$msg")
                        LogUtils.d("login success:$user")
                        isShowLoginDialog = false

                        loginOnSuccess(
                            LoginType.MUMU.type,
                            user.token,
                            user.uid,
                            user.nickName,
                            user.avatarUrl,
                            authCallBackListener
                        )
                    }

                    // 9002 is treated as a user cancel in both onLogin and onPay.
                    9002 -> {
                        LogUtils.d("login fail:$code$msg")
                        isShowLoginDialog = false
                        loginOnCancel(msg ?: "用户取消", authCallBackListener)
                    }

                    else -> {
                        LogUtils.d("login fail:$code$msg")
                        isShowLoginDialog = false
                        loginOnFail(msg ?: "登录失败", authCallBackListener)
                    }
                }
            }

            // Cancel maps to 1002 and any other non-zero code to 1001; success is reported at once
            // only when the SDK UI is not showing.
            override fun onPay(code: Int, msg: String?, payInfo: PayInfo) {
                when (code) {
                    0 -> {
                        isPaySuccess = true
                        // While the SDK UI is showing, success is reported once it is hidden
                        if (!isShowingSdkUi) {
                            isPaySuccess = false
                            payOnSuccess(payCallBackListener)
                        }
                    }

                    9002 -> {
                        payCallBackListener?.onFailure(1002, "用户取消")
                    }

                    else -> {
                        payCallBackListener?.onFailure(1001, msg ?: "支付失败")
                    }
                }


            }

            // Reports a logout only when logout() started it (isClickLogout true, isSwitchAccount
            // false). switchAccount sets both flags, and a logout that arrives without either
            // method having run leaves isClickLogout false; both cases are reported as an account
            // switch. Both flags are reset afterwards, so each logout event is judged on its own.
            override fun onLogout(code: Int) {
                LogUtils.d("onLogout")
                if (isClickLogout && !isSwitchAccount) {
                    LogUtils.d("logoutOnSuccess")
                    logoutOnSuccess(authCallBackListener)
                } else {
                    LogUtils.d("switchAccountOnSuccess")
                    switchAccountOnSuccess(authCallBackListener)
                }
                isClickLogout = false
                isSwitchAccount = false
            }

            // A false quitSuccess sends nothing to the exit listener.
            override fun onQuit(quitSuccess: Boolean) {
                if (quitSuccess) {
                    exitOnSuccess(exitCallBackListener)
                }
            }

            // Tracks yofun's UI visibility for the deferred pay success in onPay.
            override fun onIsShowingSdkUi(isShowing: Boolean) {
                isShowingSdkUi = isShowing
                if (isShowingSdkUi) {
                    LogUtils.d("sdk UI 正在展示")
                } else {
                    LogUtils.d("sdk UI 已经隐藏")
                    // A deferred success is reported at the first hide only; isPaySuccess is
                    // cleared so later hides don't report it again.
                    if (isPaySuccess) {
                        isPaySuccess = false
                        payOnSuccess(payCallBackListener)
                    }

                }
            }
        }
        // The adapter is registered before splashCreate is called.
        Api.getInstance().register(action!!)
        Api.getInstance().setDebugMode(false)// 正式版，请注意

        Api.getInstance().splashCreate(context)

    }

    override fun login(
        context: Activity,
        loginCallBackListener: CallBackListener<HashMap<String, Any>>
    ) {
        // A second login while one is still pending returns without a callback, and its listener
        // is not stored, so only the first caller hears the result.
        if (isShowLoginDialog) {
            return
        }
        isSwitchAccount = false
        isShowLoginDialog = true
        authCallBackListener = loginCallBackListener

        LogUtils.d("mumu login")
        Api.getInstance().login(context)

    }

    override fun switchAccount(
        context: Activity,
        changeAccountCallBackListener: CallBackListener<HashMap<String, Any>>
    ) {
        // Both flags true makes onLogout report switchAccountOnSuccess.
        isSwitchAccount = true
        isClickLogout = true
        this.authCallBackListener = changeAccountCallBackListener
        Api.getInstance().logout(context)
    }

    override fun logout(
        context: Activity,
        logoutCallBackListener: CallBackListener<HashMap<String, Any>>
    ) {
        // isClickLogout true with isSwitchAccount false makes onLogout report logoutOnSuccess.
        isSwitchAccount = false
        isClickLogout = true
        authCallBackListener = logoutCallBackListener
        Api.getInstance().logout(context)
    }

    override fun pay(
        context: Activity,
        params: PayParams,
        payCallBackListener: CallBackListener<HashMap<String, Any>>
    ) {
        isSwitchAccount = false
        this.payCallBackListener = payCallBackListener
        // Clears a success left over from an earlier payment, so it is not reported for this one
        // when the UI later hides.
        isPaySuccess = false
        // Prices under one fen are rejected before any network call, e.g. 0.005 fails with 1001.
        if (params.price < 0.01) {
            ToastUtils.showToast("金额不能低于1分钱")
            this.payCallBackListener?.onFailure(1001, "金额不能低于1分钱")
            return
        }
        val orderId = params.orderId
        val roleId = params.roleId
        val productName = params.productName
        val productDesc = params.productDesc
        val productId = params.productId
        val price = params.price

        // The progress dialog stays up while the order request runs and is dismissed on the main
        // thread once the request finishes.
        val dialog = GameProgressDialog(context)
        dialog.show()
        GlobalScope.launch(Dispatchers.Main) {
            val response: WanResponse<PayBean>? = withContext(Dispatchers.IO) {
                // Parses the order response, yielding null on a blank or unparsable body
                fun parse(json: String): WanResponse<PayBean>? = try {
                    if (json.isBlank()) {
                        null
                    } else {
                        KtUtils.GSONA.fromJson<WanResponse<PayBean>>(
                            json,
                            object : TypeToken<WanResponse<PayBean>>() {}.type
                        )
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }

                val interfaceBean: InterfaceApiBean? = UrlConfig.getInstance().interfaceBean
                // amount is the unit price in fen, rounded: 6.0 gives 600, and 0.1, which becomes
                // 10.000000000000002 after multiplying by 100, rounds to 10.
                val result: WanResultResponse = CanOkHttp()
                    .url(interfaceBean?.user_charge ?: "")
                    .addHeader("access-token", BaseCache.getInstance().userToken)
                    .add("client-channel", BaseCache.getInstance().channelId ?: "")
                    .add("client-version", "2.0.0")
                    .add("amount", Math.round(price * 100).toInt().toString())
                    .add("backurl", "")
                    .add("pay_type", PayType.MUMU.type.toString())
                    .add("package_name", context.packageName)
                    .add("product_id", productId)
                    .add("product_name", productName)
                    .add("product_desc", productDesc.ifEmpty { productName })
                    .add("device_platform", "android")
                    .add("cp_account_id", roleId)
                    .add("cp_order_id", orderId)
                    .add("game_money", "1")
                    .add("number", params.num.toString())
                    .add("env_type", params.envType.toString())
                    .add("product_index", params.productIndex)
                    .add("riskControlInfo", "")
                    .post()
                    .doNet()

                // A body whose status field is 0 is parsed as it is. Any other body is rewritten
                // before parsing, with the HTTP status as code and data removed, so the parsed
                // response has no order and pay takes the failure branch.
                val data = result.data
                if (!data.isNullOrEmpty()) {
                    try {
                        val jsonObject = JSONObject(data)
                        if (jsonObject.optInt("status", -1) == 0) {
                            return@withContext parse(data)
                        }
                        // optString yields an empty string when data is absent; the original data
                        // is kept under dataStr.
                        runCatching { jsonObject.put("dataStr", jsonObject.optString("data", "")) }
                        jsonObject.put("code", result.status)
                        jsonObject.put("data", null)
                        return@withContext parse(jsonObject.toString())
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // Fallback for an empty or unparsable body: status -1 forces the failure branch,
                // and putting null removes message, so the user sees the default text.
                val jsonObject = JSONObject()
                jsonObject.put("status", -1)
                jsonObject.put("code", result.status)
                jsonObject.put("message", null)
                parse(jsonObject.toString())
            }

            // Dismissed before the result is checked, so it closes on both success and failure.
            dialog.dismiss()
            val order = response?.data
            // The yofun payment starts only with status 0, a data object and a non-empty order id.
            if (response != null && response.status == 0 && order != null && order.orderId.isNotEmpty()) {

                val payInfo = PayInfo()
                payInfo.gameOrderId = order.orderId
                payInfo.goodsId = productId // 商品ID
                payInfo.goodsName = productName // 商品名称
                payInfo.goodsCount = 1 // 商品数量
                // The unit price in fen is multiplied by num while goodsCount stays 1. With price
                // 6.0 and num 2, all three price fields are 1200.
                payInfo.goodsPrice = Math.round(100 * price).toInt() * params.num  // 商品价格，单位为分
                payInfo.orderPrice = Math.round(100 * price).toInt() * params.num // 商品总价，单位为分
                payInfo.actualPrice = Math.round(100 * price).toInt() * params.num // 实际支付价格，单位为分，一般为总价
                payInfo.currency = "CNY" // 金额的单位。如 CNY表示人民币，USD表示美元等。
                // Uses the notify URL from the config bean and falls back to the fixed URL when
                // there is none.
                payInfo.notifyUrl = UrlConfig.getInstance().configBean?.mumu_app_notify
                    ?: "https://sdk.example/game-sdk-api/app_api/v1/mumu_app_notify"

                //根据这个参数回传 角色相关信息
                val jsonObject = JSONObject()
                // reserved carries {"roleInfo": roleId}; if building it throws, reserved is left
                // unset and payment still starts.
                try {
                    jsonObject.put("roleInfo", roleId)
                    payInfo.reserved = jsonObject.toString()
                } catch (ignored: Exception) {
                }
                //拉起支付
                Api.getInstance().pay(context, payInfo)
            } else {
                // Uses the server message when there is one and otherwise a default order-failure
                // text.
                val message = response?.message ?: "创建订单失败"
                ToastUtils.showToast(message)
                // Uses the method parameter, which is the listener this call stored.
                payCallBackListener.onFailure(1001, message)
            }


        }

    }

    override fun exit(
        context: Activity,
        exitCallBackListener: CallBackListener<HashMap<String, Any>>
    ) {
        isSwitchAccount = false
        // Stored for onQuit, which reports to it only when the quit succeeds.
        this.exitCallBackListener = exitCallBackListener
        Api.getInstance().quit(context)
    }

    /**
     * eventType 1 maps to role creation, 2 to level-up and any other value to login. Numeric
     * fields go through toLongOrNull, so an empty or non-numeric string such as "abc" is sent as
     * 1.
     */
    override fun reportData(context: Activity, gameRoleParams: GameRoleParams) {

        /**
         * 游戏gameEvent数据上报
         */
        val gameEventInfo = GameEventInfo.GameEventInfoBuilder()
            .eventType(
                when (gameRoleParams.eventType) {
                    1 -> {
                        GameEventType.ROLE_CREATE_SUCCESS
                    }

                    2 -> {
                        GameEventType.ROLE_UPGRADE
                    }

                    else -> {
                        GameEventType.LOGIN_SUCCESS
                    }
                }
            ) //gameEvent类型
            .roleId(gameRoleParams.roleId) //游戏内角色ID
            .roleName(gameRoleParams.roleName) //游戏内角色名
            .roleLevel(gameRoleParams.roleLevel.toLongOrNull() ?: 1) //游戏内角色等级
            .serverId(gameRoleParams.serverId) //服务器ID
            .serverName(gameRoleParams.serverName) //服务器名
            .roleType(gameRoleParams.roleType) //角色类型
            .partyName(gameRoleParams.rolePartyName) //公会名 或 帮派名
            .powerNum(gameRoleParams.rolePower.toLongOrNull() ?: 1) //游戏内角色战力
            .gameVipLevel(gameRoleParams.roleVipLevel.toLongOrNull() ?: 1) //游戏内vip等级
            .gameMoney(gameRoleParams.roleMoney.toLongOrNull() ?: 1) //游戏内金币，元宝数量
            .build()
        // The built event is passed to yofun together with the current activity.
        Api.getInstance().uploadGameEventInfo(context, gameEventInfo)

    }

    /**
     * Unregisters only if init created an adapter; without it the Api was never given a listener.
     */
    override fun onDestroy(context: Activity) {
        super.onDestroy(context)
        if (action != null) {
            Api.getInstance().unregister(action!!)
        }
    }

    override fun getDeviceInfo(activity: Activity, callBack: (DeviceInfo) -> Unit) {
        // The OAID arrives asynchronously in the getOAID callback. runCatching covers only
        // exceptions thrown by the getOAID call itself, and in that case the callback gets an
        // empty OAID with the Android id.
        runCatching {
            OAIDUtils.getOAID(activity.application) {
                callBack.invoke(
                    DeviceInfo(
                        ContextUtils.getAndroidId(),
                        it
                    )
                )
            }
        }.onFailure { callBack.invoke(DeviceInfo(ContextUtils.getAndroidId(), "")) }
    }


    /**
     * Fixed identifier "mumu" for this channel.
     */
    override fun getChannelID(): String {
        return "mumu"
    }

    /**
     * Only switching account and logout are supported; every other function type returns false.
     */
    override fun isSupport(funcType: Int): Boolean {
        return when (funcType) {
            SWITCH_ACCOUNT,
            LOGOUT,
            -> true

            else -> false
        }
    }
}
