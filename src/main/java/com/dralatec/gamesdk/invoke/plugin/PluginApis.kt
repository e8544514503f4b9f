package com.dralatec.gamesdk.invoke.plugin

import android.app.Activity
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.provider.AlipayProvider
import com.dralatec.gamesdk.provider.OneLoginProvider
import com.dralatec.gamesdk.provider.ShareProvider
import com.dralatec.gamesdk.provider.ShareProviders

/**
 * Alipay sign-in: answers the auth code.
 */
class AlipayPluginApi private constructor() {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AlipayPluginApi() }
    }

    fun login(activity: Activity, params: Map<String, String>, callBack: CallBackListener<String>) =
        AlipayProvider.login(activity, params, callBack)
}

/**
 * One-click (carrier) login: answers the carrier token; hasAliAppId offers Alipay beside it.
 */
class OnePluginApi private constructor() {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OnePluginApi() }
    }

    fun login(activity: Activity, hasAliAppId: Boolean, callBack: CallBackListener<String>) =
        OneLoginProvider.login(activity, hasAliAppId, callBack)
}

/**
 * A share platform; the map holds appId, image, url, type, title, content (and isTimeLine).
 */
open class SharePluginApi internal constructor(private val provider: ShareProvider) {
    fun share(activity: Activity, map: Map<String, String>, callBack: CallBackListener<Any>) =
        provider.share(map, callBack)
}

class QQPluginApi private constructor() : SharePluginApi(ShareProviders.qq) {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QQPluginApi() }
    }
}

class WechatPluginApi private constructor() : SharePluginApi(ShareProviders.wechat) {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WechatPluginApi() }
    }
}

class SinaPluginApi private constructor() : SharePluginApi(ShareProviders.sina) {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SinaPluginApi() }
    }
}

/**
 * 应用宝 channel sharing; shareType is passed as the game gave it.
 */
object YYBShareApi {
    fun share(map: Map<String, String>, callBack: CallBackListener<Any>) =
        ShareProviders.yyb.share(map, callBack)
}
