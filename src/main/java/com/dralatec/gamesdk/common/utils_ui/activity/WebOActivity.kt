/*
 * Shows the page given in the url extra, with JavaScript and DOM storage on, and lets the page
 * send a user-info string back. The static updateUserInfo listener is shared by all instances, so
 * whoever set it last receives every page's call; when none is set, the call is dropped.
 * startActivity is the entry point that supplies the url.
 */
package com.dralatec.gamesdk.common.utils_ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener

class WebOActivity : Activity() {

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.game_web_activity)
        // The !! makes a layout without web_view fail at once.
        val web = findViewById<WebView>(R.id.web_view)!!
        webView = web
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = WebViewClient()
        // The page calls android.updateUserInfo(value); it arrives on the JavaBridge thread.
        web.addJavascriptInterface(object {
            @JavascriptInterface
            fun updateUserInfo(value: String) {
                WebOActivity.updateUserInfo?.onSuccess(value)
            }
        }, "android")
        // A missing extra loads an empty url.
        web.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onDestroy() {
        // Releases the WebView before the activity is torn down.
        webView?.destroy()
        super.onDestroy()
    }

    companion object {
        @JvmField
        var updateUserInfo: CallBackListener<String>? = null

        @JvmStatic
        fun startActivity(activity: Activity, url: String) {
            activity.startActivity(Intent(activity, WebOActivity::class.java).putExtra("url", url))
        }
    }
}
