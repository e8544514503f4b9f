/*
 * Reads device and manifest values through the application context, which must be set before any
 * call, or lateinit throws. getAndroidId gives an empty string when Settings has no value;
 * getMetaData gives null when the key or the meta-data bundle is missing.
 */
package com.dralatec.gamesdk.common.utils_base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings

object ContextUtils {
    /** The application context, set by InitManager.initApplication. */
    lateinit var context: Context

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** A value of the app's manifest meta-data. */
    @JvmStatic
    fun getMetaData(key: String): String? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString(key)
}
