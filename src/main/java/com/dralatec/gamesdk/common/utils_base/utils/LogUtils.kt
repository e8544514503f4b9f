/*
 * Debug logging that stays silent until setDebugLogModel(true) is called. d(msg) logs under the
 * GameSDK tag.
 */
package com.dralatec.gamesdk.common.utils_base.utils

import android.util.Log

object LogUtils {
    private const val TAG = "GameSDK"
    private var isDebug = false

    @JvmStatic
    fun setDebugLogModel(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    @JvmStatic
    fun d(msg: String) = d(TAG, msg)

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (isDebug) {
            Log.d(tag, msg)
        }
    }
}
