/*
 * Shows a splash screen whose timing comes from an external hub API. onCreate registers a listener
 * before calling splashCreate, so the listener is in place when the splash starts. When the splash
 * callback fires, onSplashEnd fills BaseCache, opens the main activity and finishes. A quit
 * callback exits the process only when realQuit is true. onDestroy unregisters the listener.
 */
package com.dralatec.gamesdk.channel.mumu

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.netease.yofun.external.Api
import com.netease.yofun.external.HubAction

class SplashActivity : AppCompatActivity() {
    private var mAction: HubAction? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is looked up by name at runtime instead of through R, so that name must exist
        // in the packaged resources.
        setContentView(
            resources.getIdentifier(
                "netease_yofun_splash_activity_layout", "layout", packageName
            )
        )
        mAction = object : HubActionAdapter() {
            override fun onSplash() {
                onSplashEnd()
            }

            override fun onQuit(realQuit: Boolean) {
                // A quit event with realQuit false is ignored, and the activity stays open.
                if (!realQuit) {
                    return
                }
                onQuit()
            }
        }
        Api.getInstance().register(mAction!!)
        Api.getInstance().splashCreate(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mAction != null) {
            Api.getInstance().unregister(mAction!!)
        }
    }

    fun onSplashEnd() {
        try {
            // Both cache values are set before startActivity, so they are ready before the next
            // activity is created.
            BaseCache.getInstance().application = application
            BaseCache.isPrivateDialogAgree = true

            // setPackage limits this implicit intent, so only an activity in this app can handle
            // the action.
            val mainIntent = Intent("HHHY.MAIN")
            mainIntent.setPackage(packageName)
            startActivity(mainIntent)
            finish()

            overridePendingTransition(
                R.anim.anima_alpha_share_in, R.anim.anima_alpha_share_out
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun onQuit() {
        KtUtils.exitProcess(this)
    }
}
