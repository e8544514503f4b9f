/*
 * The game's purchase outcome: success, failure with code, cancel or complete.
 */
package com.dralatec.gamesdk.api.listener

interface PurchaseCallBackListener {
    fun onSuccess()

    fun onFailure(errCode: Int, msg: String?)

    fun onCancel()

    fun onComplete()
}
