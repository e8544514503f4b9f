/*
 * Asks the SDK server how many feedback replies the logged-in user has not read, and hands that
 * count to callBack. The request and the parse both run on the IO dispatcher, and every failure
 * becomes 0: doNet reports a network error with no body, so an empty or unparsable body ends as 0.
 */
package com.dralatec.gamesdk.api

import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnReadBean(val count: Int = 0)

/**
 * The unread feedback replies of the logged-in user; 0 when the request fails.
 */
internal suspend fun SDKAPI.getFeedBackUnReadNumCoroutine(callBack: (Int) -> Unit) {
    val count = withContext(Dispatchers.IO) {
        val response = CanOkHttp()
            .url(UrlConfig.getInstance().interfaceBean?.feedback_unread ?: "")
            .addHeader("access-token", getUserToken())
            .post()
            .doNet()
        runCatching {
            val wan = KtUtils.GSONA.fromJson<WanResponse<UnReadBean>?>(
                response.data ?: "",
                object : TypeToken<WanResponse<UnReadBean>>() {}.type
            )
            // Only status 0 counts. For example, a reply with status 1 and count 5 still gives 0.
            if (wan?.status == 0) wan.data?.count ?: 0 else 0
        }.getOrDefault(0)
    }
    /**
     * callBack runs back on the caller's dispatcher, not on IO.
     */
    callBack(count)
}
