/*
 * The game's answer to an exit request: exit or cancel.
 */
package com.dralatec.gamesdk.api.listener

interface ExitCallBackListener {
    /** 确认退出：游戏收尾后调用 SDKAPI.exitProcess */
    fun onExit()

    fun onCancel()
}
