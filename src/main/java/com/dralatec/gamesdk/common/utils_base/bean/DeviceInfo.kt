/*
 * The device identifiers handed to the game: the Android ID and the OAID.
 */
package com.dralatec.gamesdk.common.utils_base.bean

data class DeviceInfo(val androidId: String, val oaid: String)
