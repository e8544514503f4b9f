/*
 * Tests how SDKAPI.share checks its arguments and routes each share type to one of four provider
 * objects in ShareProviders, each of which records its last share as a map. share resets the
 * providers and the result list before every call, so all shows which provider, if any, received
 * that call alone. sent builds the map a provider should record. Its first pair is the app id or
 * share type, type is "image" for an empty url and "web" otherwise, and isTimeLine appears only
 * when given.
 */
package com.dralatec.gamesdk

import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.provider.ShareProviders
import com.dralatec.gamesdk.provider.resetProviders
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ShareTest : SdkTestBase() {
    private val got = mutableListOf<String>()
    private val p = ShareProviders
    private val all get() = listOf(p.qq, p.wechat, p.sina, p.yyb).map { it.lastShare }

    private fun share(type: String, url: String = "u", image: String = "img") {
        resetProviders()
        got.clear()
        SDKAPI.instance.share(activity, type, url, image, "t", "c", object : CallBackListener<Any> {
            override fun onSuccess(t: Any?) { got.add("ok:$t") }
            override fun onFailure(code: Int, msg: String) { got.add("$code:$msg") }
        })
    }

    private fun sent(first: Pair<String, String>, url: String, tl: String?) =
        mapOf(first, "image" to "img", "url" to url, "type" to (if (url.isEmpty()) "image" else "web"), "title" to "t", "content" to "c") +
            (tl?.let { mapOf("isTimeLine" to it) } ?: emptyMap())

    @Test
    fun shareQqWebPage() {
        initSdk()
        share("qq")
        assertEquals(sent("appId" to activity.getString(R.string.share_qq), "u", "false"), p.qq.lastShare)
        assertEquals(listOf("ok:web"), got)
    }

    @Test
    fun needsInitShareTypeAndImage() {
        // Before initSdk, share only shows a toast and calls no listener. After init, an empty
        // type or image is refused with 1001 before any provider is reached.
        share("qq")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), got)
        initSdk()
        share("")
        assertEquals(listOf("1001:shareType不能为空"), got)
        share("qq", image = "")
        assertEquals(listOf("1001:image不能为空"), got)
        assertEquals(listOf(null, null, null, null), all)
    }

    @Test
    fun typesRouteToTheirProvider() {
        initSdk()
        val ids = mapOf(p.qq to R.string.share_qq, p.wechat to R.string.share_wx, p.sina to R.string.share_sina)
        // Even indices share with an empty url, so QQ, wx and Sina go as images, and QZone and
        // wxTimeline go as web pages. The timeline types reach the same provider as their plain
        // forms with isTimeLine "true", and Sina carries no flag.
        listOf(
            Triple("QQ", p.qq, "false"), Triple("QZone", p.qq, "true"), Triple("wx", p.wechat, "false"),
            Triple("wxTimeline", p.wechat, "true"), Triple("Sina", p.sina, null)
        ).forEachIndexed { i, (type, prov, tl) ->
            val url = if (i % 2 == 0) "" else "u"
            share(type, url)
            assertEquals(type, sent("appId" to activity.getString(ids[prov]!!), url, tl), prov.lastShare)
            assertEquals(type, 1, all.count { it != null })
            assertEquals(type, listOf("ok:" + prov.lastShare!!["type"]), got)
        }
        // An unknown type such as "line" reaches no provider and calls no listener.
        share("line")
        assertEquals(listOf(null, null, null, null), all)
        assertEquals(listOf<String>(), got)
    }

    @Test
    fun yybChannelSendsAllButSinaToYyb() {
        initSdk()
        // On channel yyb, sina still goes to its own provider. Other types, in any letter case and
        // including unknown ones, go to the yyb provider, carrying the share type in place of an
        // app id and no timeline flag.
        BaseCache.instance.put(KeyConfig.CHANNEL_ID, "yyb")
        share("sina", "")
        assertEquals(sent("appId" to activity.getString(R.string.share_sina), "", null), p.sina.lastShare)
        assertEquals(listOf("ok:image"), got)
        listOf("qZone", "WX", "line").forEach {
            share(it)
            assertEquals(listOf(null, null, null, sent("shareType" to it, "u", null)), all)
            assertEquals(listOf("ok:web"), got)
        }
    }
}
