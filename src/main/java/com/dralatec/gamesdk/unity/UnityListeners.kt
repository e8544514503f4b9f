/*
 * Turns SDK callbacks into Unity messages: each listener builds a string, mostly JSON, and hands
 * it to UnityGameSDKAPI.sendMessage under the Unity callback name that the api holds for that kind
 * of event. Init, exit, share and privacy listeners go through sendEvent with a fixed event code;
 * account events carry an EventAccountBean, while device info and unread counts use a callback
 * name given at construction. No listener keeps state beyond its api and callback name.
 */
package com.dralatec.gamesdk.unity

import com.dralatec.gamesdk.api.listener.AccountCallBackListener
import com.dralatec.gamesdk.api.listener.ExitCallBackListener
import com.dralatec.gamesdk.api.listener.InitCallBackListener
import com.dralatec.gamesdk.api.listener.PrivacyCallBackListener
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean

/* Unity event codes beside the account (1003–1010, 1031) and pay (1014–1017) ones */
const val EVENT_INIT_SUCCESS = 1011
const val EVENT_INIT_FAILURE = 1012
const val EVENT_EXIT = 1013
const val EVENT_EXIT_CANCEL = 1019
const val EVENT_PRIVACY_AGREE = 1020
const val EVENT_PRIVACY_REFUSE = 1021
const val EVENT_SHARE_SUCCESS = 1022
const val EVENT_SHARE_FAILURE = 1023

/**
 * Wraps the code and text in an EventBean and sends it as JSON to the named Unity object.
 */
private fun UnityGameSDKAPI.sendEvent(callbackName: String, event: Int, msg: String) =
    sendMessage(callbackName, KtUtils.GSONA.toJson(UnityGameSDKAPI.EventBean(event, msg)))

/**
 * Account events → unityAccountCallbackName, with the account's token and uid.
 */
class AccountListener(private val api: UnityGameSDKAPI) : AccountCallBackListener {
    override fun onAccountEventCallBack(bean: AccountCallBackBean) {
        // Only the token and platform uid leave the SDK; a missing account gives a null inner
        // object.
        val account = bean.account?.let { UnityGameSDKAPI.EventLoginBean(it.access_token, it.plat_uid) }
        val json = KtUtils.GSONA.toJson(UnityGameSDKAPI.EventAccountBean(bean.event, bean.msg, account))
        api.sendMessage(api.unityAccountCallbackName, json)
    }
}

/**
 * Init result → unityInitCallbackName.
 */
class InitListener(private val api: UnityGameSDKAPI) : InitCallBackListener {
    override fun onSuccess() = api.sendEvent(api.unityInitCallbackName, EVENT_INIT_SUCCESS, "初始化成功")

    /**
     * The SDK's failure code is dropped; Unity sees only 1012 and the message.
     */
    override fun onFailure(code: Int, msg: String) = api.sendEvent(api.unityInitCallbackName, EVENT_INIT_FAILURE, msg)
}

class DeviceInfoListener(private val api: UnityGameSDKAPI, private val callbackName: String) : (DeviceInfo) -> Unit {
    override fun invoke(deviceInfo: DeviceInfo) = api.sendMessage(callbackName, KtUtils.GSONA.toJson(deviceInfo))
}

class FeedBackUnReadNumListener(private val api: UnityGameSDKAPI, private val callbackName: String) : (Int) -> Unit {
    /**
     * The count goes out as plain decimal text, e.g. 3 becomes "3", not JSON.
     */
    override fun invoke(count: Int) = api.sendMessage(callbackName, count.toString())
}

class ExitListener(private val api: UnityGameSDKAPI) : ExitCallBackListener {
    override fun onExit() = api.sendEvent(api.unityExitCallbackName, EVENT_EXIT, "退出游戏")

    override fun onCancel() = api.sendEvent(api.unityExitCallbackName, EVENT_EXIT_CANCEL, "取消退出")
}

class ShareListener(private val api: UnityGameSDKAPI) : CallBackListener<Any> {
    override fun onSuccess(t: Any?) = api.sendEvent(api.unityShareCallbackName, EVENT_SHARE_SUCCESS, "分享成功")

    /**
     * The share failure code is not forwarded; only 1023 and the message reach Unity.
     */
    override fun onFailure(code: Int, msg: String) = api.sendEvent(api.unityShareCallbackName, EVENT_SHARE_FAILURE, msg)
}

/**
 * Privacy dialog answer → unityPrivacyCallbackName.
 */
class PrivacyDialogListener(private val api: UnityGameSDKAPI) : PrivacyCallBackListener {
    override fun onAgree() = api.sendEvent(api.unityPrivacyCallbackName, EVENT_PRIVACY_AGREE, "同意")

    override fun onRefuse() = api.sendEvent(api.unityPrivacyCallbackName, EVENT_PRIVACY_REFUSE, "不同意")
}

/**
 * Both names refer to the same class.
 */
typealias PrivacyDialogPolicyListener = PrivacyDialogListener
