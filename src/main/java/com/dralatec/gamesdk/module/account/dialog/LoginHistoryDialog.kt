/*
 * Lists saved accounts as one tappable row per mobile number and signs in with the chosen
 * account's stored access token. The request runs on the IO dispatcher; on status 0 the dialog
 * closes and the reply's data goes to AccountManager's login callback. The other-account button
 * swaps this dialog for the one-click login dialog.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.module.account.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginHistoryDialog(activity: Activity, accounts: ArrayList<LoginBean>) : BaseGameDialog(activity) {

    init {
        setLayout(R.layout.login_history_dialog)
        setCanceledOnTouchOutside(false)
        // Back ends the login flow as a user cancel.
        setOnCancelListener { AccountManager.instance.loginCallBackListener.onFailure(1002, "用户取消") }
        // The layout must contain history_list; the !! throws otherwise.
        val list = findViewById<LinearLayout>(R.id.history_list)!!
        for (account in accounts) {
            val item = TextView(activity)
            item.text = account.mobile
            item.textSize = 16f
            item.setTextColor(0xFF333333.toInt())
            // Padding is in pixels, 30 above and below each row.
            item.setPadding(0, 30, 0, 30)
            item.setOnClickListener { login(account) }
            list.addView(item)
        }
        onClick(R.id.history_other) {
            // dismiss() does not fire the cancel listener, so switching dialogs reports no 1002
            // cancel.
            dismiss()
            AccountManager.instance.showOneLoginDialog(activity)
        }
    }

    /**
     * Logs in with the saved token; on failure the dialog stays open and only a toast is shown.
     */
    private fun login(account: LoginBean) {
        GlobalScope.launch(Dispatchers.Main) {
            val wan = withContext(Dispatchers.IO) {
                PwdLoginWanRequest(account.mobile, account.access_token).invoke(this)
            }
            // A null reply or any nonzero status counts as failure.
            if (wan != null && wan.status == 0) {
                dismiss()
                AccountManager.instance.loginCallBackListener.onSuccess(wan.data)
            } else {
                ToastUtils.showToast(wan?.message ?: "登录失败")
            }
        }
    }
}
