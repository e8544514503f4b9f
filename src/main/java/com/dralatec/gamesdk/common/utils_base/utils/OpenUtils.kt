package com.dralatec.gamesdk.common.utils_base.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object OpenUtils {
    /**
     * Opens url in whatever app handles it; an url nothing handles is only logged.
     */
    @JvmStatic
    fun openChannel(activity: Activity, url: String) {
        runCatching {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }.onFailure { LogUtils.d("openChannel: $it") }
    }
}
