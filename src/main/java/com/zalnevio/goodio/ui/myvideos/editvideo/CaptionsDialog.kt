/*
 * Shows a list of captions in a dialog and hands the tapped one back to a listener. A caller
 * normally builds it through newInstance, which sets captions and selectListener before the dialog
 * is shown. onCreateView then builds a CaptionAdapter over those captions, with the dialog itself
 * as the row listener. A tap goes from the adapter's row to onCaptionClick, which forwards it to
 * selectListener and then closes the dialog.
 */
package com.zalnevio.goodio.ui.myvideos.editvideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalnevio.goodio.R

class CaptionsDialog : DialogFragment(), CaptionAdapter.CaptionListener {
    var captions: List<Caption>? = null
    var selectListener: CaptionSelectListener? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_captions, container, false)
        val capsRecyclerview = v.findViewById<RecyclerView>(R.id.captionsRecyclerview)
        capsRecyclerview.layoutManager = LinearLayoutManager(context)
        // A dialog the system recreates (rotation, restored process) comes back without both
        // fields; the edit screen that shows it holds the captions and takes the selection.
        if (captions == null) captions = (activity as? EditMyVideoActivity)?.captions
        if (selectListener == null) selectListener = activity as? CaptionSelectListener
        // Throws if neither the factory nor the hosting activity supplied captions, or if the
        // fragment has no context.
        capsRecyclerview.adapter = CaptionAdapter(context!!, captions!!, this)
        return v
    }

    override fun onCaptionClick(caption: Caption) {
        if (selectListener != null) {
            selectListener!!.onCaptionSelected(caption)
        }
        dismiss()
    }

    companion object CaptionsDialogFactory {
        fun newInstance(caps: List<Caption>, capsListener: CaptionSelectListener): CaptionsDialog {
            val dialog = CaptionsDialog()
            dialog.captions = caps
            dialog.selectListener = capsListener
            return dialog
        }
    }

    interface CaptionSelectListener {
        fun onCaptionSelected(caption: Caption)
    }
}
