/*
 * TapTap login dialog that an outside touch cannot close; its button hands the activity and the
 * dialog itself to AccountManager.tapLogin.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.app.Activity
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.module.account.AccountManager

class LoginTapDialog(activity: Activity) : BaseGameDialog(activity) {

    init {
        setLayout(R.layout.login_tap_dialog)
        setCanceledOnTouchOutside(false)
        // Back ends the login flow as a user cancel.
        setOnCancelListener { AccountManager.instance.loginCallBackListener.onFailure(1002, "用户取消") }
        onClick(R.id.tap_login) { AccountManager.instance.tapLogin(activity, this) }
    }
}
