/*
 * The game's result of SDK init: success, or a code and message.
 */
package com.dralatec.gamesdk.api.listener

interface InitCallBackListener {
    fun onSuccess()

    fun onFailure(code: Int, msg: String)
}
