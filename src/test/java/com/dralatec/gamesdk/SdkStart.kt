package com.dralatec.gamesdk

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.dralatec.gamesdk.channel.mumu.SplashActivity
import com.dralatec.gamesdk.example.GameActivity
import com.dralatec.gamesdk.example.UnityGameActivity
import com.netease.yofun.external.Api
import com.netease.yofun.external.data.UserInfo
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start (mvn -q test -Dtest=SdkStart): a MuMu build under Robolectric with the stand-ins. The
 * splash starts the game's activity at "HHHY.MAIN", which plays the example game; `game` does it
 * through SDKAPI, `unity` through UnityGameSDKAPI. -Dmumu.uid and -Dmumu.token give the account
 * the MuMu stand-in signs in.
 */
class SdkStart : SdkTestBase() {
    @Test
    fun game() = play(GameActivity::class.java)

    @Test
    fun unity() = play(UnityGameActivity::class.java)

    private fun play(game: Class<out Activity>) {
        Api.getInstance().setAccount(UserInfo(System.getProperty("mumu.token", "mumu-token"), System.getProperty("mumu.uid", "10001"), "player", ""))
        // The game's manifest: its activity answers HHHY.MAIN.
        val component = ComponentName(activity, game)
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter("HHHY.MAIN").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val main = shadowOf(splash.get()).nextStartedActivity
        splash.pause().stop().destroy()
        val target = activity.packageManager.resolveActivity(main, 0)!!.activityInfo.name
        println("splash: started ${main.action} -> $target")
        @Suppress("UNCHECKED_CAST")
        val run = Robolectric.buildActivity(Class.forName(target) as Class<Activity>, main).setup()
        var delivered = 0
        idleUntil {
            // Unity hands each message to the game's script.
            while (delivered < UnityPlayer.messages.size) {
                val (_, method, json) = UnityPlayer.messages[delivered++].split("|", limit = 3)
                (run.get() as? UnityGameActivity)?.onUnityMessage(method, json)
            }
            run.get().isFinishing
        }
        run.pause().stop().destroy()
        println("MuMu got game event ${Api.getInstance().lastGameEvent?.eventType} of role ${Api.getInstance().lastGameEvent?.roleName}")
    }
}
