package com.dralatec.gamesdk.common.utils_base.net

import com.dralatec.gamesdk.common.utils_base.bean.WanResultResponse
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Builds one form request to the SDK server; doNet sends it.
 */
class CanOkHttp {
    internal var url: String = ""
    internal val headers = LinkedHashMap<String, String>()
    internal val params = LinkedHashMap<String, String>()
    internal var isPost = false

    fun url(url: String) = apply { this.url = url }

    fun addHeader(key: String, value: String?) = apply { headers[key] = value ?: "" }

    /** A null value is sent as "". */
    fun add(key: String, value: String?) = apply { params[key] = value ?: "" }

    fun post() = apply { isPost = true }

    companion object {
        internal val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}

/**
 * Sends the request on the calling thread. A bad url or a network error gives status -1 and no
 * data instead of a throw.
 */
fun CanOkHttp.doNet(): WanResultResponse {
    return try {
        val builder = Request.Builder().url(url)
        headers.forEach { (k, v) -> builder.addHeader(k, v) }
        if (isPost) {
            val form = FormBody.Builder()
            params.forEach { (k, v) -> form.add(k, v) }
            builder.post(form.build())
        }
        CanOkHttp.client.newCall(builder.build()).execute().use {
            WanResultResponse(it.code, it.body?.string())
        }
    } catch (e: Throwable) {
        LogUtils.d("CanOkHttp", "$url: $e")
        WanResultResponse(-1, null)
    }
}
