/*
 * Stores strings and ints in the private game_sdk preferences file, fetched again from
 * ContextUtils.context on each access, so that context must be set first. Writes use apply and
 * reach disk asynchronously. getString falls back to def when the key is absent.
 */
package com.dralatec.gamesdk.common.utils_business.cache

import android.content.Context
import android.content.SharedPreferences
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils

/**
 * The SDK's values that outlive the process, in one preferences file.
 */
object SharePreferencesCache {
    private val sp: SharedPreferences
        get() = ContextUtils.context.getSharedPreferences("game_sdk", Context.MODE_PRIVATE)

    @JvmStatic
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    @JvmStatic
    fun getString(key: String, def: String): String = sp.getString(key, def) ?: def

    @JvmStatic
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
}
