/*
 * Runs SDK init against the test server: a good init reports ok, takes the mumu channel, stores
 * the server's login address and posts game_id and channel; an empty game key only toasts and
 * leaves the channel id empty and no interface addresses.
 */
package com.dralatec.gamesdk

import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class InitTest : SdkTestBase() {
    @Test
    fun initThroughMumuFillsConfigAndSucceeds() {
        initSdk()
        assertEquals("ok", initResult)
        assertEquals("mumu", BaseCache.instance.channelId)
        assertEquals(server.base() + "/app_api/v1/login", UrlConfig.instance.interfaceBean?.login)
        assertEquals("g1", server.lastForm("/init")?.get("game_id"))
        assertEquals("mumu", server.lastForm("/init")?.get("channel"))
    }

    @Test
    fun emptyGameKeyOnlyToasts() {
        initSdk("g1", "")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("gameId 或 gameKey 不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals("", SDKAPI.instance.getChannelId(activity))
        assertNull(UrlConfig.instance.interfaceBean)
    }
}
