package com.zalnevio.goodio.ui.videodetail

import android.content.DialogInterface

/**
 * This object holds no state, so one shared instance serves every dialog.
 */
internal object LoginAlertCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // Nothing to do; the dialog closes itself
    }
}
