/*
 * A blocking progress dialog: back can't dismiss it, so the caller has to.
 */
package com.dralatec.gamesdk.common.utils_ui.dialog

import android.content.Context
import com.dralatec.gamesdk.api.channel.R

class GameProgressDialog(context: Context) : BaseGameDialog(context) {

    init {
        setLayout(R.layout.game_progress_dialog)
        setCancelable(false)
    }
}
