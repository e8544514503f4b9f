/*
 * Holds the order identifier for a payment, empty by default.
 */
package com.dralatec.gamesdk.channel.mumu

data class PayBean(
    val orderId: String = ""
) {
}
