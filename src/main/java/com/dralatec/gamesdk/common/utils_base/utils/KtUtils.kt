package com.dralatec.gamesdk.common.utils_base.utils

import android.app.Activity
import android.os.Process
import com.google.gson.Gson

object KtUtils {
    @JvmField
    val GSONA: Gson = Gson()

    /**
     * Finishes the activity and kills this process; System.exit is never used.
     */
    @JvmStatic
    fun exitProcess(activity: Activity) {
        activity.finish()
        Process.killProcess(Process.myPid())
    }
}
