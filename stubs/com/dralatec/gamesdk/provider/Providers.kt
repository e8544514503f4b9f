// Stand-in for the sign-in and share SDKs behind the invoke layer (TapTap, Alipay, one-click
// login, QQ/WeChat/Weibo/YYB share; not served). Tests set what the user would do in them.
package com.dralatec.gamesdk.provider

import android.app.Activity
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener

object TapProvider {
    var account: Map<String, String>? = null
    var canUpdate = false

    fun login(activity: Activity, cb: CallBackListener<Any>) {
        val a = account
        if (a == null) cb.onFailure(1002, "用户取消") else cb.onSuccess(a)
    }

    fun update(activity: Activity, cb: CallBackListener<Any>) {
        if (canUpdate) cb.onSuccess(null) else cb.onFailure(1001, "无法更新")
    }
}

object AlipayProvider {
    var authCode: String? = null
    var lastParams: Map<String, String>? = null

    fun login(activity: Activity, params: Map<String, String>, cb: CallBackListener<String>) {
        lastParams = params
        val c = authCode
        if (c == null) cb.onFailure(1002, "用户取消") else cb.onSuccess(c)
    }
}

object OneLoginProvider {
    var token: String? = null
    var lastShowAli: Boolean? = null

    fun login(activity: Activity, showAli: Boolean, cb: CallBackListener<String>) {
        lastShowAli = showAli
        val t = token
        if (t == null) cb.onFailure(1001, "一键登录失败") else cb.onSuccess(t)
    }
}

class ShareProvider {
    var lastShare: Map<String, String>? = null

    fun share(map: Map<String, String>, cb: CallBackListener<Any>) {
        lastShare = map
        cb.onSuccess(map["type"])
    }
}

object ShareProviders {
    val qq = ShareProvider()
    val wechat = ShareProvider()
    val sina = ShareProvider()
    val yyb = ShareProvider()
}

fun resetProviders() {
    TapProvider.account = null
    TapProvider.canUpdate = false
    AlipayProvider.authCode = null
    AlipayProvider.lastParams = null
    OneLoginProvider.token = null
    OneLoginProvider.lastShowAli = null
    ShareProviders.run { listOf(qq, wechat, sina, yyb) }.forEach { it.lastShare = null }
}
