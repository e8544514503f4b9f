/*
 * Asks for privacy consent in a dialog, with links that open the agreement and the policy in
 * WebOActivity. Refuse and agree each dismiss the dialog before calling the listener, so the
 * dialog is already gone when the listener runs.
 */
package com.dralatec.gamesdk.common.utils_ui.dialog

import android.app.Activity
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.api.listener.PrivacyCallBackListener
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity

class PrivacyDialog(
    activity: Activity,
    userAgreement: String,
    privacyPolicy: String,
    callback: PrivacyCallBackListener
) : BaseGameDialog(activity) {

    init {
        setLayout(R.layout.game_privacy_dialog)
        // Back can't close it, so only agree or refuse end it.
        setCancelable(false)
        // The links do nothing when their URL is empty.
        onClick(R.id.privacy_user_agreement) {
            if (userAgreement.isNotEmpty()) WebOActivity.startActivity(activity, userAgreement)
        }
        onClick(R.id.privacy_policy) {
            if (privacyPolicy.isNotEmpty()) WebOActivity.startActivity(activity, privacyPolicy)
        }
        onClick(R.id.privacy_refuse) {
            dismiss()
            callback.onRefuse()
        }
        onClick(R.id.privacy_agree) {
            dismiss()
            callback.onAgree()
        }
    }
}
