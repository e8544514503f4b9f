/*
 * Bridges calls from Unity into the native SDKAPI singleton and sends results back to Unity
 * through UnitySendMessage on the object named in gameObjectName. Most entry points take
 * UnityPlayer.currentActivity, post their work to its UI thread, and then either forward to SDKAPI
 * or reply at once with sendMessage. A reply goes to a callback method name that is either passed
 * in by the caller or read from one of the stored callback-name fields. Listener objects are built
 * with this instance, so the fields must be set before the matching SDK call. Pay outcomes travel
 * as EventBean objects serialized to JSON, each with a numeric event code.
 */
package com.dralatec.gamesdk.unity

import android.app.Activity
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.listener.PurchaseCallBackListener
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.unity3d.player.UnityPlayer

class UnityGameSDKAPI {

    companion object {
        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UnityGameSDKAPI()
        }
    }

    /* Unity回调对象名 */
    var gameObjectName = ""

    /* 初始化回调方法 */
    var unityInitCallbackName = ""

    /* 登录回调方法 */
    var unityAccountCallbackName = ""

    /* 退出回调方法 */
    var unityExitCallbackName = ""

    /* 隐私政策回调 */
    var unityPrivacyCallbackName = ""

    /* 支付回调方法 */
    var unityPayCallbackName = ""

    /* 分享回调方法 */
    internal var unityShareCallbackName = ""

    /**
     * Unity sets the share callback name only through this method; ShareListener reads it.
     */
    fun setUnityShareCallbackName(unityShareCallbackName: String) {
        this.unityShareCallbackName = unityShareCallbackName
    }

    /**
     * 初始化SDK
     */
    fun init(gameId: String, gameKey: String) {
        // The activity is captured before posting, and the same reference is handed to SDKAPI
        // inside the UI-thread block.
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // Account and init results are handled by listeners that receive this instance rather
            // than by an explicit callback name argument.
            SDKAPI.instance.init(activity, gameId, gameKey, AccountListener(this), InitListener(this))
        }
    }

    /**
     * 获取渠道Id
     */
    fun getChannelId(unityCallbackName: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { sendMessage(unityCallbackName, SDKAPI.instance.getChannelId(activity)) }
    }

    /**
     * 获取SDK版本号
     */
    fun getVersion(unityCallbackName: String) {
        // Unlike the other getters, this one replies directly on the calling thread and skips
        // sendMessage, so no log line is written.
        UnityPlayer.UnitySendMessage(gameObjectName, unityCallbackName, SDKAPI.instance.getVersion())
    }

    /**
     * 更新应用
     */
    fun updateApp(url: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.updateApp(activity, url) }
    }

    /**
     * 是否官方渠道
     */
    fun isOfficial(unityCallbackName: String) {
        // UnitySendMessage carries only strings, so the boolean reaches Unity as "true" or
        // "false".
        UnityPlayer.currentActivity.runOnUiThread { sendMessage(unityCallbackName, SDKAPI.instance.isOfficial.toString()) }
    }

    /**
     * 是否支持切换账号
     */
    fun isSupportSwitchAccount(unityCallbackName:String){
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            sendMessage(unityCallbackName, SDKAPI.instance.isSupportSwitchAccount(activity).toString())
        }
    }

    /**
     * 获取设备信息
     */
    fun getDeviceInfo(unityCallbackName: String) {
        val activity = UnityPlayer.currentActivity
        // The device info result comes back later, through DeviceInfoListener, which is given the
        // callback name.
        activity.runOnUiThread { SDKAPI.instance.getDeviceInfo(activity, DeviceInfoListener(this,unityCallbackName)) }
    }

    /**
     * 登录
     */
    fun login() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.login(activity) }
    }

    /**
     * 获取用户Token
     */
    fun getUserToken(unityCallbackName: String) {
        UnityPlayer.currentActivity.runOnUiThread { sendMessage(unityCallbackName, SDKAPI.instance.getUserToken()) }
    }

    /**
     * 是否登录
     */
    fun isLogin(unityCallbackName: String) {
        UnityPlayer.currentActivity.runOnUiThread { sendMessage(unityCallbackName, SDKAPI.instance.isLogin.toString()) }
    }

    /**
     * 退出登录
     */
    fun logout() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.logout(activity) }
    }

    /**
     * 切换账号
     */
    fun switchAccount() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.switchAccount(activity) }
    }

    /**
     * 退出游戏
     */
    fun exitProcess() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.exitProcess(activity) }
    }

    /**
     * 拉起退出确认框
     */
    fun exit() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.exitApp(activity, ExitListener(this)) }
    }

    /**
     * 上报游戏数据
     * @param eventType 事件类型
     * @param roleId 角色id
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param roleType 角色种族
     * @param roleCreateTime 创建时间
     * @param roleVipLevel 角色vip等级
     * @param rolePartyName 帮会名称
     * @param roleMoney 通货
     * @param rolePower 角色战力
     * @param serverId 游戏服ID
     * @param serverName 游戏服名称
     * @param chapter 章节
     */
    fun reportData(
        eventType: String,
        roleId: String,
        roleName: String,
        roleLevel: String,
        roleType: String,
        roleCreateTime: String,
        roleVipLevel: String,
        rolePartyName: String,
        roleMoney: String,
        rolePower: String,
        serverId: String,
        serverName: String,
        chapter: String
    ) {

        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            val params = GameRoleParams()
            // A non-numeric event type such as "" or "abc" is sent as 0; "2" becomes 2.
            params.eventType = eventType.toIntOrNull() ?: 0
            params.roleId = roleId
            params.roleName = roleName
            params.roleLevel = roleLevel
            params.roleType = roleType
            params.roleCreateTime = roleCreateTime
            params.roleVipLevel = roleVipLevel
            params.rolePartyName = rolePartyName
            params.roleMoney = roleMoney
            params.rolePower = rolePower
            params.serverId = serverId
            params.serverName = serverName
            params.chapter = chapter

            SDKAPI.instance.reportData(activity, params)

        }
    }

    /**
     * 支付
     */
    fun pay(
        productId: String,//产品ID
        productName: String,//商品名
        productDesc: String,//商品描述
        price: String,//金额
        roleId: String,//角色id
        orderId: String,//购买订单号
        gameMoney: String,//游戏币
        envType: String,//运行环境，默认0
        productIndex: String //游戏内区分充值档位的id
    ) {

        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {

            // Price is parsed once and reused below; for example "0.005" parses to 0.005, which is
            // under 0.01 and is rejected, "abc" parses to null and is rejected, and "6" becomes
            // 6.0 and passes.
            val parsedPrice = price.toDoubleOrNull()
            // Checks run in order and each returns early, so Unity gets only the first failing
            // reason, always with code 1015, the same code used for SDK payment failures.
            if (parsedPrice == null||parsedPrice < 0.01) {
                ToastUtils.showToast("金额不能低于1分钱")
                val bean = EventBean(1015, "金额不能低于1分钱")
                val json = KtUtils.GSONA.toJson(bean)
                sendMessage(unityPayCallbackName, json)
                return@runOnUiThread
            }

            if (productId.isEmpty()) {
                ToastUtils.showToast("产品ID不能为空")
                val bean = EventBean(1015, "产品ID不能为空")
                val json = KtUtils.GSONA.toJson(bean)
                sendMessage(unityPayCallbackName, json)
                return@runOnUiThread
            }
            if (productName.isEmpty()) {
                ToastUtils.showToast("商品名不能为空")
                val bean = EventBean(1015, "商品名不能为空")
                val json = KtUtils.GSONA.toJson(bean)
                sendMessage(unityPayCallbackName, json)
                return@runOnUiThread
            }
            // The order ID is the last required field checked; the description, role ID, game
            // money and product index may be empty.
            if(orderId.isEmpty()){
                ToastUtils.showToast("订单号不能为空")
                val bean = EventBean(1015, "订单号不能为空")
                val json = KtUtils.GSONA.toJson(bean)
                sendMessage(unityPayCallbackName, json)
                return@runOnUiThread
            }
            val params = PayParams()
            // A non-numeric or empty envType falls back to 0.
            params.envType = envType.toIntOrNull()?:0
            params.productId = if (productId.isEmpty()) "1" else productId
            params.productName = productName
            params.productDesc = productDesc
            // An empty description is replaced by the product name, so the SDK always gets a
            // non-empty description.
            if (params.productDesc.isEmpty()) {
                params.productDesc = productName
            }
            params.price = parsedPrice
            params.orderId = orderId
            params.roleId = roleId
            params.gameMoney = gameMoney
            params.productIndex = productIndex

            // Results map to event codes sent to unityPayCallbackName: 1014 success, 1017
            // complete, 1016 cancel, 1015 failure.
            SDKAPI.instance.pay(activity, params, object : PurchaseCallBackListener {
                override fun onCancel() {
                    val bean = EventBean(1016, "用户取消")
                    val json = KtUtils.GSONA.toJson(bean)
                    sendMessage(unityPayCallbackName, json)
                }

                override fun onComplete() {
                    val bean = EventBean(1017, "支付完成")
                    val json = KtUtils.GSONA.toJson(bean)
                    sendMessage(unityPayCallbackName, json)
                }

                override fun onFailure(errCode: Int, msg: String?) {
                    // Only the message is forwarded; errCode is dropped, and a null message
                    // becomes the generic failure text.
                    val bean = EventBean(1015, msg ?: "支付失败")
                    val json = KtUtils.GSONA.toJson(bean)
                    sendMessage(unityPayCallbackName, json)
                }

                override fun onSuccess() {
                    val bean = EventBean(1014, "支付成功")
                    val json = KtUtils.GSONA.toJson(bean)
                    sendMessage(unityPayCallbackName, json)
                }

            })
        }

    }

    /**
     * 获取反馈未读消息数量
     */
    fun getFeedBackUnReadNum(unityCallbackName: String) {
        UnityPlayer.currentActivity.runOnUiThread {
            // This SDK call takes no activity; the count is delivered through
            // FeedBackUnReadNumListener under the given callback name.
            SDKAPI.instance.getFeedBackUnReadNum(FeedBackUnReadNumListener(this, unityCallbackName))
        }
    }

    /**
     * 反馈
     */
    fun feedBack() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.feedBack(activity) }
    }

    /**
     * 反馈
     */
    fun feedBack(accountId:String) {
        // This overload passes an account ID to SDKAPI; the no-argument version above passes only
        // the activity.
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.feedBack(activity,accountId) }
    }

    /**
     * 设置是否是调试模式
     * @param isDebug <pre>
     * true：测试
     * false 不是测试
     * </pre>
     */
    fun setDebug(isDebug: Boolean) {
        // The flag is forwarded as is; the method sends no reply to Unity.
        UnityPlayer.currentActivity.runOnUiThread { SDKAPI.instance.setDebug(isDebug) }
    }

    /**
     * 分享
     * @param shareType 分享类型
     * @param url 跳转链接
     * @param image 图片链接
     * @param title 分享标题
     * @param content 分享内容
     */
    fun share(shareType: String, url: String, image: String, title: String, content: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // The share result goes back through ShareListener rather than a callback name passed
            // to this method.
            SDKAPI.instance.share(activity, shareType, url, image, title, content, ShareListener(this))
        }
    }

    /**
     * 显示隐私政策弹窗
     */
    fun showPrivacyDialog() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // Shows the dialog without custom agreement texts, and its result is handled by
            // PrivacyDialogListener.
            SDKAPI.instance.showPrivacyDialog(activity, PrivacyDialogListener(this))
        }
    }

    /**
     * 显示隐私政策弹窗
     */
    fun showPrivacyDialogPolicy(
        userAgreement: String,
        privacyPolicy: String
    ) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // The two strings are passed unchanged alongside the activity, and the result is
            // handled by a separate listener type, PrivacyDialogPolicyListener.
            SDKAPI.instance.showPrivacyDialog(activity, userAgreement, privacyPolicy, PrivacyDialogPolicyListener(this))
        }
    }


    /**
     * 用户中心
     */
    fun userCenter() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.userCenter(activity) }
    }

    /**
     * 发送消息
     */
    fun sendMessage(callbackName: String, json: String) {
        // Only the callback name is logged, not the payload, and this method switches no threads,
        // so it runs on whichever thread calls it.
        LogUtils.d("sendMessage-callbackName: $callbackName")
        UnityPlayer.UnitySendMessage(gameObjectName, callbackName, json)
    }

    fun setYybZoneId(zoneId: String) {
        UnityPlayer.currentActivity.runOnUiThread {
            // A non-numeric zone ID is stored as 1; for example "abc" stores 1 and "3" stores 3,
            // under the key "yyb_zoneId".
            SharePreferencesCache.putInt("yyb_zoneId", zoneId.toIntOrNull() ?: 1)
        }
    }

    /**
     * The payload for pay results and pay validation errors, serialized with KtUtils.GSONA; the
     * defaults of -1 and empty text apply only when arguments are omitted.
     */
    data class EventBean(
        val event: Int = -1,
        val msg: String = ""
    )

    /**
     * Fields are mutable and msg is nullable; the login data is nested under account as an
     * EventLoginBean.
     */
    data class EventAccountBean(
        var event: Int = 0,
        var msg:String? = "",
        var account: EventLoginBean? = null
    )

    /**
     * The property names are snake_case, and serialization keeps these names unless GSONA is
     * configured otherwise.
     */
    data class EventLoginBean(
        val access_token: String = "",
        val plat_uid: String = ""
    )
}
