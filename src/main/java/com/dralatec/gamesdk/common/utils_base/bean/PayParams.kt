/*
 * Order details the game hands to Project.pay, which forwards them to the channel; num starts at
 * 1.
 */
package com.dralatec.gamesdk.common.utils_base.bean

class PayParams {
    /** 金额，单位元 */
    var price: Double = 0.0
    var num: Int = 1
    var productId: String = ""
    var productName: String = ""
    var productDesc: String = ""
    var orderId: String = ""
    var roleId: String = ""
    var gameMoney: String = ""
    var envType: Int = 0
    var productIndex: String = ""
}
