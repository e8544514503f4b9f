package com.dralatec.gamesdk.common.utils_ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

open class BaseGameDialog(context: Context) : Dialog(context) {

    /**
     * Shows layoutId with no title bar; the window background is cleared so only the layout's own
     * background shows.
     */
    protected fun setLayout(layoutId: Int) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
        window?.setBackgroundDrawable(ColorDrawable(0))
    }

    protected fun onClick(id: Int, action: () -> Unit) {
        findViewById<View>(id)!!.setOnClickListener { action() }
    }
}
