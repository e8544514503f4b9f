/*
 * Shows short toasts with the application context, so no activity is needed; each call builds a
 * new main-looper Handler.
 */
package com.dralatec.gamesdk.common.utils_ui

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils

object ToastUtils {
    /**
     * Shown on the main thread whatever thread calls.
     */
    @JvmStatic
    fun showToast(msg: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ContextUtils.context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
