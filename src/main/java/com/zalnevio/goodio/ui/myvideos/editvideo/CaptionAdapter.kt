package com.zalnevio.goodio.ui.myvideos.editvideo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevio.goodio.R
import com.zalnevio.goodio.ViewIds

/**
 * Lists captions in a RecyclerView and reports a tapped row to the listener. The context argument
 * is never stored or used.
 */
class CaptionAdapter(context: Context, private var captions: List<Caption>, private var listener: CaptionListener) : RecyclerView.Adapter<CaptionAdapter.CaptionViewHolder>() {

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        return captions.size
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: CaptionViewHolder, position: Int) {
        holder.bind(captions[position], listener)
    }

    /**
     * Called when RecyclerView needs a new view holder to represent an item.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaptionViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        return CaptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_spinner, parent, false))
    }

    interface CaptionListener {
        fun onCaptionClick(caption: Caption)
    }

    class CaptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs on every bind, so a recycled row gets the new caption's text and a click handler
         * capturing that caption, replacing the previous one.
         */
        fun bind(caption: Caption, listener: CaptionListener) {
            val title = itemView.findViewById<AppCompatTextView>(ViewIds.captionText)
            title.text = caption.name
            itemView.setOnClickListener { listener.onCaptionClick(caption) }
        }

    }

}
