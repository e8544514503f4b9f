/*
 * Starts the SDK in two steps: initApplication sets up caches, activity tracking and the OAID
 * manager for one Application, and initSdk posts the game credentials and channel to the SDK
 * server and stores the returned interface addresses and settings in UrlConfig. The flag behind
 * getInitState is cleared whenever a new application is set and is set only after a successful
 * reply, so it tells whether UrlConfig holds server data. The request and the JSON parsing run on
 * the IO dispatcher.
 */
package com.dralatec.gamesdk.module.init

import android.app.Application
import android.content.Context
import com.dralatec.gamesdk.common.utils_base.bean.ConfigBean
import com.dralatec.gamesdk.common.utils_base.bean.InterfaceApiBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycle
import com.github.gzuliyujiang.oaid.base.IdsManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The SDK server's init reply: the interface addresses and the settings.
 */
class InitBean(val interfaceBean: InterfaceApiBean? = null, val configBean: ConfigBean? = null)

class InitManager private constructor() {

    private var application: Application? = null

    @Volatile
    private var initState = false

    companion object {
        private val manager = InitManager()

        @JvmStatic
        fun getInstance(): InitManager = manager
    }

    /**
     * Sets up the caches (the OAID cache too), toasts and activity tracking once per application
     * (a new application starts uninitialised); later calls with the same application do nothing.
     */
    fun initApplication(application: Application, context: Context) {
        // Identity check: a repeat call with the same Application returns here, so lifecycle
        // callbacks and the OAID manager are set up once per application.
        if (this.application === application) {
            return
        }
        this.application = application
        // A new application must run initSdk again before getInitState reports true.
        initState = false
        ContextUtils.context = context.applicationContext
        BaseCache.getInstance().application = application
        application.registerActivityLifecycleCallbacks(ActivityLifecycle.instance)
        IdsManager.getInstance(application).init()
    }

    fun getInitState(): Boolean = initState

    /**
     * Asks the SDK server (its address is the manifest's SDK_SERVER_URL) for the interface
     * addresses and settings; the result is delivered on the main thread.
     */
    fun initSdk(gameId: String, gameKey: String, callBack: CallBackListener<Any>) {
        GlobalScope.launch(Dispatchers.Main) {
            val wan = withContext(Dispatchers.IO) {
                // The form sends BaseCache's channel id, so it must already be set when initSdk
                // runs.
                val response = CanOkHttp()
                    .url("${ContextUtils.getMetaData("SDK_SERVER_URL")}/app_api/v1/init")
                    .add("game_id", gameId)
                    .add("game_key", gameKey)
                    .add("channel", BaseCache.getInstance().channelId)
                    .post()
                    .doNet()
                // A missing or malformed body gives null here instead of throwing, which leads to
                // the failure branch.
                runCatching {
                    KtUtils.GSONA.fromJson<WanResponse<InitBean>?>(
                        response.data ?: "",
                        object : TypeToken<WanResponse<InitBean>>() {}.type
                    )
                }.getOrNull()
            }
            val data = wan?.data
            if (wan != null && wan.status == 0 && data != null) {
                UrlConfig.getInstance().interfaceBean = data.interfaceBean
                UrlConfig.getInstance().configBean = data.configBean
                initState = true
                callBack.onSuccess(data)
            } else {
                // Example: no parsed reply gives onFailure(-1, "初始化失败"); a reply with status 5 and
                // message m gives onFailure(5, m); status 0 with no data gives onFailure(0, its
                // message).
                callBack.onFailure(wan?.status ?: -1, wan?.message ?: "初始化失败")
            }
        }
    }
}
