/*
 * Adapts a paged list of VideoItem objects into rows inflated from item_my_video, and binds each
 * row when the RecyclerView asks for it. On each bind the ViewHolder fills the title, thumbnail,
 * vote score, view count and date. It wires four buttons back to the owning MyVideosFragment and
 * shows or hides them by the item's status name. The companion diff callback lets the paged list
 * match rows by mediaId and rebind only those whose items are no longer equal.
 */
package com.zalnevio.goodio.ui.myvideos

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalnevio.goodio.R
import com.zalnevio.goodio.ViewIds
import com.zalnevio.goodio.models.VideoItem
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat

class MyVideosAdapter(private val fragment: MyVideosFragment) :
    PagedListAdapter<VideoItem, MyVideosAdapter.ViewHolder>(diffCallback) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With placeholders enabled, getItem returns null for a position whose page has not loaded
        // yet, so bind takes a nullable item and null-checks each field it reads.
        holder.bind(getItem(position), fragment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot leaves adding the view to the RecyclerView, while still
        // using the parent's layout params.
        val view = layoutInflater.inflate(R.layout.item_my_video, parent, false)

        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var item: VideoItem? = null

        fun bind(item: VideoItem?, fragment: MyVideosFragment) {
            this.item = item
            itemView.findViewById<AppCompatTextView>(ViewIds.myVideoTitle).text = item?.title

            // Load thumbnail picture
            val imageUri = item?.thumbnailUrl
            // A null or empty URL starts no Picasso request at all.
            if (imageUri != null && imageUri.isNotEmpty()) {
                val myVideoThumbnail =
                    itemView.findViewById<AppCompatImageView>(ViewIds.myVideoThumbnail)
                // Above KitKat (API 19) a gray square shows while the image loads; on API 19 and
                // below the view gets no placeholder.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    Picasso.get().load(imageUri)
                        .placeholder(R.drawable.ic_square_gray_96dp).into(myVideoThumbnail)
                } else {
                    Picasso.get().load(imageUri).into(myVideoThumbnail)
                }
            }

            // Rumbles
            val rumblesCount = item?.voteInfo?.score
            val rumbles = itemView.findViewById<AppCompatTextView>(ViewIds.myVideoRumbles)
            // Only a score of exactly 1 or -1 takes the singular: 1 gives "1 Rumble", while 1234
            // gives "1,234 Rumbles" because %,d adds grouping separators in the default locale.
            if (rumblesCount == 1 || rumblesCount == -1)
                rumbles.text = String.format("%,d Rumble", rumblesCount)
            else
                rumbles.text = String.format("%,d Rumbles", rumblesCount)

            // Views
            itemView.findViewById<AppCompatTextView>(ViewIds.myVideoViews).text = String.format("%,d views", item?.views)

            // Timestamp
            val originalFormat = SimpleDateFormat("yyyy-dd-MM HH:mm:ss")
            // The source pattern puts the day before the month, so the stored string is read as
            // year-day-month. It is rewritten as full month name, two-digit day and year, in the
            // default locale. A string that does not match makes parse throw, and nothing here
            // catches it.
            val targetFormat = SimpleDateFormat("MMMM dd, yyyy")
            if (item?.date != null) {
                val timestamp = targetFormat.format(originalFormat.parse(item?.date))
                itemView.findViewById<AppCompatTextView>(ViewIds.myVideoTimestamp).text = timestamp
            } else {
                // A row with no date yet shows none, rather than the date of the item it showed before.
                itemView.findViewById<AppCompatTextView>(ViewIds.myVideoTimestamp).text = ""
            }

            // The listeners are set again on every bind, so a recycled row's buttons act on the
            // item now bound to it and not on the one it showed before. Agreement, download and
            // edit assert that item is non-null, while delete passes it through as it is.
            itemView.findViewById<AppCompatImageView>(ViewIds.myVideoAgreement).setOnClickListener {
                fragment.checkStoragePermission(item!!)
            }
            itemView.findViewById<AppCompatImageView>(ViewIds.myVideoDownload).setOnClickListener {
                fragment.download(item!!)
            }
            itemView.findViewById<AppCompatImageView>(ViewIds.myVideoEdit).setOnClickListener {
                fragment.editVideo(item!!)
            }
            itemView.findViewById<AppCompatImageView>(ViewIds.myVideoDelete).setOnClickListener {
                fragment.confirmDelete(item)
            }

            // Status
            if (item?.status != null) {
                // The three editable states show delete and edit and hide agreement. "live" shows
                // only agreement, and any other status name hides all three buttons.
                when (item?.status?.name!!) {
                    "pending", "not submitted", "rumbling" -> {
                        itemView.findViewById<AppCompatImageView>(ViewIds.myVideoDelete).visibility =
                            View.VISIBLE
                        itemView.findViewById<AppCompatImageView>(ViewIds.myVideoEdit).visibility =
                            View.VISIBLE
                        itemView.findViewById<AppCompatImageView>(ViewIds.myVideoAgreement).visibility =
                            View.GONE
                    }
                    "live" -> {
                        itemView.findViewById<AppCompatImageView>(ViewIds.myVideoDelete).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatImageView>(ViewIds.myVideoEdit).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatImageView>(ViewIds.myVideoAgreement).visibility =
                            View.VISIBLE
                    }
                    else -> {
                        itemView.findViewById<AppCompatImageView>(ViewIds.myVideoDelete).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatImageView>(ViewIds.myVideoEdit).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatImageView>(ViewIds.myVideoAgreement).visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Identity is mediaId, so an item whose fields change keeps its row and is rebound.
         * Content sameness uses the item's equals.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<VideoItem>() {
            override fun areItemsTheSame(oldItem: VideoItem, newItem: VideoItem) =
                oldItem.mediaId == newItem.mediaId

            override fun areContentsTheSame(oldItem: VideoItem, newItem: VideoItem) =
                oldItem == newItem
        }
    }
}
