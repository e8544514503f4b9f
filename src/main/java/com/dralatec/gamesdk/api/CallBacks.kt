package com.dralatec.gamesdk.api

import android.app.Activity
import com.dralatec.gamesdk.api.listener.ExitCallBackListener
import com.dralatec.gamesdk.api.listener.PrivacyCallBackListener
import com.dralatec.gamesdk.api.listener.PurchaseCallBackListener
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.utils.OpenUtils
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Hands the device info to the game on the main thread, whatever thread it was found on.
 */
internal class GetDeviceInfoCallBack(private val callBack: (DeviceInfo) -> Unit) : (DeviceInfo) -> Unit {
    override fun invoke(deviceInfo: DeviceInfo) {
        GlobalScope.launch(Dispatchers.Main) { callBack(deviceInfo) }
    }
}

/**
 * The channel's pay result: 1002 is a cancel, any other code a failure.
 */
internal class PayCallBack(private val listener: PurchaseCallBackListener) : CallBackListener<HashMap<String, Any>> {
    override fun onSuccess(t: HashMap<String, Any>?) = listener.onSuccess()

    override fun onFailure(code: Int, msg: String) {
        if (code == 1002) listener.onCancel() else listener.onFailure(code, msg)
    }
}

/**
 * Tap's update; when Tap can't update, url is opened instead.
 */
internal class UpdateAppCallBack(private val activity: Activity, private val url: String) : CallBackListener<Any> {
    override fun onSuccess(t: Any?) {}

    override fun onFailure(code: Int, msg: String) = OpenUtils.openChannel(activity, url)
}

/**
 * The channel's (or the exit dialog's) answer: success is the exit, a failure the cancel. The
 * game ends the process itself, with SDKAPI.exitProcess; sdkapi and activity are not kept, so the
 * channel holding this listener holds no activity.
 */
internal class ExitAppCallBack(
    private val listener: ExitCallBackListener,
    sdkapi: SDKAPI,
    activity: Activity
) : CallBackListener<HashMap<String, Any>> {
    override fun onSuccess(t: HashMap<String, Any>?) = listener.onExit()

    override fun onFailure(code: Int, msg: String) = listener.onCancel()
}

/**
 * Records the agreement and both links, so the dialog is not shown again.
 */
internal class PrivacyDialogCallBack(
    private val userAgreement: String,
    private val privacyPolicy: String,
    private val listener: PrivacyCallBackListener
) : PrivacyCallBackListener {
    override fun onAgree() {
        SharePreferencesCache.putString("privacy_agree", "1")
        SharePreferencesCache.putString("userAgreement", userAgreement)
        SharePreferencesCache.putString("privacyPolicy", privacyPolicy)
        listener.onAgree()
    }

    override fun onRefuse() = listener.onRefuse()
}
