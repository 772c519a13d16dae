/*
 * Dialog button listener that opens LoginActivity from the VideoDetailActivity held in activity,
 * which must be set before the button is pressed.
 */
package com.zalnevio.goodio.ui.videodetail

import android.content.DialogInterface
import android.content.Intent

import com.zalnevio.goodio.LoginActivity

internal class LoginAlertPositiveListener : DialogInterface.OnClickListener {
    var activity: VideoDetailActivity? = null

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val intent = Intent(activity!!, LoginActivity::class.java)
        activity!!.startActivity(intent)
    }
}
