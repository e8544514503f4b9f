/*
 * Exit-confirmation dialog: each button first dismisses the dialog and then runs the caller's
 * matching lambda, onCancel for cancel and onExit for confirm.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.app.Activity
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog

class LoginExitDialog(activity: Activity, onCancel: () -> Unit, onExit: () -> Unit) : BaseGameDialog(activity) {

    init {
        setLayout(R.layout.login_exit_dialog)
        onClick(R.id.exit_cancel) {
            dismiss()
            onCancel()
        }
        onClick(R.id.exit_confirm) {
            dismiss()
            onExit()
        }
    }
}
