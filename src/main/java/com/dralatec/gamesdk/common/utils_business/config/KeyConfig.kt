/*
 * The shared cache key for the channel ID, which BaseCache reads.
 */
package com.dralatec.gamesdk.common.utils_business.config

object KeyConfig {
    const val CHANNEL_ID = "channel_id"
}
