/*
 * Runs the SDK as a chain of callbacks. A successful init starts login, account event 1003 starts
 * a payment, and any other account event or an init failure finishes the activity. Success,
 * failure and cancel of the payment all go to paid, which reports role data and then asks to exit;
 * a confirmed exit ends the process. Each lifecycle callback calls the superclass first and then
 * the same SDKAPI.instance.
 */
package com.dralatec.gamesdk.example

import android.app.Activity
import android.os.Bundle
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.listener.AccountCallBackListener
import com.dralatec.gamesdk.api.listener.ExitCallBackListener
import com.dralatec.gamesdk.api.listener.InitCallBackListener
import com.dralatec.gamesdk.api.listener.PurchaseCallBackListener
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean

/**
 * The example game: its activity answers "HHHY.MAIN", the action the channel's splash starts, and
 * calls SDKAPI as a game does: init, login, pay, reportData, exitApp, printing each callback.
 * The game id and key come from -Dgame.id and -Dgame.key.
 */
class GameActivity : Activity() {
    private val sdk = SDKAPI.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sdk.onCreate(this, savedInstanceState)
        // When the properties are unset, the defaults g1 and k1 are sent.
        sdk.init(this, System.getProperty("game.id", "g1"), System.getProperty("game.key", "k1"), object : AccountCallBackListener {
            override fun onAccountEventCallBack(bean: AccountCallBackBean) {
                println("account event ${bean.event}: ${bean.msg} ${bean.account?.plat_uid ?: ""}")
                // Any event code other than 1003 closes the activity, and a null account prints an
                // empty uid.
                if (bean.event == 1003) pay() else finish()
            }
        }, object : InitCallBackListener {
            override fun onSuccess() {
                println("init: success, channel ${sdk.getChannelId(this@GameActivity)}")
                sdk.login(this@GameActivity)
            }

            override fun onFailure(code: Int, msg: String) {
                println("init: failure $code $msg")
                finish()
            }
        })
    }

    private fun pay() = sdk.pay(this, PayParams().apply {
        price = 6.0; productId = "p1"; productName = "60 钻石"; orderId = "cp-1"; roleId = "r1"
    }, object : PurchaseCallBackListener {
        override fun onSuccess() = paid("success")
        override fun onFailure(errCode: Int, msg: String?) = paid("failure $errCode $msg")
        override fun onCancel() = paid("cancel")
        // onComplete only prints, so reportData and exitApp are reached only from success, failure
        // or cancel.
        override fun onComplete() = println("pay: complete")
    })

    /**
     * Role data is reported whatever the payment outcome, even after a failure or a cancel.
     */
    private fun paid(result: String) {
        println("pay: $result")
        sdk.reportData(this, GameRoleParams().apply {
            eventType = 1; roleId = "r1"; roleName = "hero"; roleLevel = "1"; serverId = "s1"; serverName = "server 1"
        })
        sdk.exitApp(this, object : ExitCallBackListener {
            override fun onExit() {
                println("exit: confirmed")
                // On cancel the activity stays open and nothing further is called.
                sdk.exitProcess(this@GameActivity)
            }

            override fun onCancel() = println("exit: cancelled")
        })
    }

    override fun onResume() {
        super.onResume()
        sdk.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        sdk.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        sdk.onDestroy(this)
    }
}
