/*
 * Sets the target object and callback names before init, then drives the flow from incoming
 * messages. An OnInit message containing 1011 starts login, and an OnAccount message with event
 * 1003 asks for the channel id and pays. Any OnPay message reports role data and exits, and OnExit
 * ends the process. Every other method except OnChannel finishes the activity.
 */
package com.dralatec.gamesdk.example

import android.app.Activity
import android.os.Bundle
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.unity.UnityGameSDKAPI
import com.unity3d.player.UnityPlayer

/**
 * The same example game the Unity way: the activity Unity runs in, and onUnityMessage standing
 * for the game's script that Unity hands each UnitySendMessage to.
 */
class UnityGameActivity : Activity() {
    private val unity = UnityGameSDKAPI.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UnityPlayer.currentActivity = this
        unity.gameObjectName = "GameSDK"
        unity.unityInitCallbackName = "OnInit"
        unity.unityAccountCallbackName = "OnAccount"
        unity.unityPayCallbackName = "OnPay"
        unity.unityExitCallbackName = "OnExit"
        unity.init(System.getProperty("game.id", "g1"), System.getProperty("game.key", "k1"))
    }

    fun onUnityMessage(method: String, json: String) {
        when {
            method == "OnInit" && json.contains("1011") -> unity.login()
            // The check matches raw JSON text, so "event": 1003 written with a space would not
            // match.
            method == "OnAccount" && json.contains("\"event\":1003") -> {
                unity.getChannelId("OnChannel")
                unity.pay("p1", "60 钻石", "", "6", "r1", "cp-1", "60", "0", "1")
            }
            method == "OnPay" -> {
                unity.reportData("1", "r1", "hero", "1", "", "", "", "", "", "", "s1", "server 1", "")
                unity.exit()
            }
            method == "OnExit" -> unity.exitProcess()
            method != "OnChannel" -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SDKAPI.instance.onDestroy(this)
    }
}
