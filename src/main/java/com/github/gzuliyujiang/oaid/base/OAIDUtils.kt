/*
 * Resolves the device OAID for a callback, first from IdsManager, falling back to the DeviceID
 * library, whose non-empty results are stored back through putOAID; exceptions and errors report
 * an empty string.
 */
package com.github.gzuliyujiang.oaid.base

import android.app.Application

import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.github.gzuliyujiang.oaid.IGetter

object OAIDUtils {
    fun getOAID(context: Application, callback: (String) -> Unit) {
        runCatching {
            // An OAID that is null, empty or only dashes and zeros, such as
            // 00000000-0000-0000-0000-000000000000, counts as unavailable and starts the fallback.
            IdsManager.getInstance(context).getIds { _, _, oaid, _ ->
                if (oaid.isNullOrEmpty() || oaid.replace("-", "").replace("0", "").isEmpty()) {
                    // 获取OAID失败，尝试使用Github的Android-OAID获取
                    getGitHubOAID(context, callback)
                } else {
                    callback(oaid)
                }
            }
        }.onFailure {
            // 获取失败
            callback("")
        }
    }

    private fun getGitHubOAID(context: Application, callback: (String) -> Unit) {
        runCatching {
            DeviceIdentifier.register(context)
            DeviceID.getOAID(context, object : IGetter {

                override fun onOAIDGetComplete(result: String?) {
                    // Only a non-empty result is stored; a null result still reaches the callback
                    // as an empty string.
                    if (result != null && result.isNotEmpty()) {
                        IdsManager.getInstance(context).putOAID(result)
                    }
                    callback(result ?: "")
                }

                override fun onOAIDGetError(error: Exception?) {
                    // 获取失败
                    callback("")
                }

            })
        }.onFailure {
            // 获取失败
            callback("")
        }
    }
}
