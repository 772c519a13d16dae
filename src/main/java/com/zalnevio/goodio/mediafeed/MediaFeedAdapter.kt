/*
 * Feeds a paged list of video items into grid cards and sticky channel headers for a
 * MediaGridFragment. PagedListAdapter diffs each new page with the companion's callback. Each
 * MediaViewHolder draws a card and passes its taps to the fragment. Its vote buttons post to the
 * voting endpoint and redraw the count and the button state from the server's reply. Each
 * StickyHeaderViewHolder shows the owner's avatar, name and subscribe label, and listens on the
 * EventBus for the SubscribeResult that toggleSubscription posts after a successful change. That
 * listener must be disposed, which happens when the header is bound again and in
 * onReleaseHeaderViewHolder.
 */
package com.zalnevio.goodio.mediafeed

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import com.google.gson.JsonObject
import com.zalnevio.goodio.ChannelFeedActivity
import com.zalnevio.goodio.FeedViewModel
import com.zalnevio.goodio.LoginActivity
import com.zalnevio.goodio.MediaGridFragment
import com.zalnevio.goodio.R
import com.zalnevio.goodio.RumbleApp
import com.zalnevio.goodio.ViewIds
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.User
import com.zalnevio.goodio.Utils
import com.zalnevio.goodio.models.VideoItem
import com.zalnevio.goodio.events.CircleTransformation
import com.zalnevio.goodio.events.EventBus
import com.zalnevio.goodio.events.MaterialColors
import com.zalnevio.goodio.events.StickyHeaderAdapter
import com.zalnevio.goodio.events.SubscribeResult
import com.zalnevio.goodio.ui.customview.BadgeHolderView.BadgeHolderLayout
import com.squareup.picasso.Picasso
import okhttp3.RequestBody
import retrofit2.Response
import java.util.Date
import java.util.HashMap

/**
 * The fragment supplies the context for intents, toasts, strings and colors, and receives detail
 * opening, login results and subscription reloads. Header binding calls fragment.context!!, so it
 * throws while the fragment is detached.
 */
class MediaFeedAdapter(private val fragment: MediaGridFragment) : PagedListAdapter<VideoItem, MediaFeedAdapter.MediaViewHolder?>(diffCallback), StickyHeaderAdapter<MediaFeedAdapter.StickyHeaderViewHolder?> {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        // Inflated with attachToRoot false, because RecyclerView attaches the card itself.
        val cardView = LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)

        return MediaViewHolder(cardView)
    }

    override fun onBindViewHolder(holder: MediaViewHolder?, position: Int) {
        // The position is passed on so that taps can tell the fragment which row was opened.
        holder!!.bind(getItem(position), fragment, position)

    }

    /**
     * Every extra is read through a safe call, so a null item still starts the activity, with null
     * values under these keys.
     */
    fun openChannelFeed(media: VideoItem?) {
        val intent = Intent(fragment.context, ChannelFeedActivity::class.java)
        intent.putExtra("SLUG", media?.channelUrl)
        intent.putExtra("CHANNEL_NAME", media?.username)
        intent.putExtra("isSubscribed", media?.isSubscribed)
        intent.putExtra("userId", media?.userId)
        fragment.startActivity(intent)
    }

    /**
     * The id is the adapter slot, not the video. Position 3 always has id 3, whichever item sits
     * there.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): StickyHeaderViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_sticky_header, parent, false)
        return StickyHeaderViewHolder(view)
    }

    /**
     * Inside the list the header binds that item directly. Past the end it fetches the
     * fragment-scoped FeedViewModel and submits its current paged list. It binds only if that list
     * is non-empty; a null or empty list leaves the header as it was. Any exception on this
     * fallback path is printed and swallowed.
     */
    override fun onBindHeaderViewHolder(viewholder: StickyHeaderViewHolder?, position: Int) {
        if (itemCount > 0 && position < itemCount) {
            // The Disposable returned by bind is not kept here, because the holder stores it in
            // its own subscription field.
            viewholder!!.bind(getItem(position), fragment)
        } else {
            // The header is past the current list: reload the list from the view model first
            try {
                val feedViewModel = ViewModelProviders.of(fragment).get(FeedViewModel::class.java)
                val videoData = feedViewModel.pagedList
                val videos = videoData.value
                if (videos != null && videos.size > 0) {
                    submitList(videos)
                    viewholder!!.bind(getItem(position), fragment)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onReleaseHeaderViewHolder(viewholder: StickyHeaderViewHolder?) {
        // Stops the EventBus listener of a header that is no longer shown, so events no longer
        // write into its views.
        viewholder?.subscription?.dispose()
    }

    /**
     * Holds one card. media keeps the last bound item, and the vote listeners read it at click
     * time.
     */
    class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var media: VideoItem? = null
            private set

        /**
         * Every view is reset on each bind because holders are recycled. Both vote buttons go back
         * to unselected, grey-tinted and unhighlighted before the user's own vote is applied,
         * otherwise a highlight from the previous row would show through.
         */
        fun bind(media: VideoItem?, fragment: MediaGridFragment, position: Int) {
            this.media = media
            itemView.findViewById<AppCompatTextView>(ViewIds.mediaTitle).text = media?.title

            val url = media?.thumbnailUrl
            if (url != null && url.isNotEmpty()) {
                // Above KitKat a grey square placeholder shows while the image loads; on KitKat
                // and below the image loads with no placeholder.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    Picasso.get().load(url).placeholder(R.drawable.ic_square_gray_96dp).into(itemView.findViewById<AppCompatImageView>(ViewIds.mediaThumbnail))
                } else {
                    Picasso.get().load(url).into(itemView.findViewById<AppCompatImageView>(ViewIds.mediaThumbnail))
                }
            }

            val mediaViewCount = itemView.findViewById<AppCompatTextView>(ViewIds.mediaSocialCount)
            // %,d groups digits by the default locale, so 12345 is shown as "12,345 views".
            mediaViewCount.text = String.format("%,d views", media?.views)

            // Title and thumbnail pass false to openVideoDetail, and the comment badge passes
            // true.
            itemView.findViewById<AppCompatTextView>(ViewIds.mediaTitle).setOnClickListener {
                fragment.openVideoDetail(media, false, position)
            }
            itemView.findViewById<BadgeHolderLayout>(ViewIds.mediaCommentButton).setOnClickListener{
                fragment.openVideoDetail(media, true, position)
            }

            // Clears selection first, because setRumbleState decides whether to return early from
            // these flags.
            itemView.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).isSelected = false
            itemView.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).isSelected = false
            itemView.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_right)
            itemView.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).setColorFilter(Color.rgb(153, 153, 153))
            itemView.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_left)
            itemView.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).setColorFilter(Color.rgb(153, 153, 153))

            itemView.findViewById<BadgeHolderLayout>(ViewIds.mediaCommentButton).setCount(media?.commentsCount?.count!!)

            val score = media?.voteInfo?.score
            val userVote = media?.voteInfo?.userVote
            // The singular label is used only for exactly 1 or -1; 0, 2 and -5 all take the
            // plural.
            if(score == 1 || score == -1) {
                itemView.findViewById<AppCompatTextView>(ViewIds.rumblesCount).text = "$score Rumble"
            } else {
                itemView.findViewById<AppCompatTextView>(ViewIds.rumblesCount).text = "$score Rumbles"
            }
            // userVote 1 highlights up and -1 highlights down. Any other value, null included,
            // leaves both buttons in the reset state.
            if (userVote == 1) {
                setRumbleState(true, itemView.findViewById<LinearLayout>(ViewIds.rumbles))
            } else if (userVote == -1) {
                setRumbleState(false, itemView.findViewById<LinearLayout>(ViewIds.rumbles))
            }

            // Checks media at click time, since the holder may have been bound with a null item.
            itemView.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).setOnClickListener {
                if (this.media != null) {
                    val countView = itemView.findViewById<AppCompatTextView>(ViewIds.rumblesCount)
                    val rumblesLayout = itemView.findViewById<LinearLayout>(ViewIds.rumbles)
                    submitVote("UpVote", this.media!!, countView, fragment, rumblesLayout)
                }
            }

            itemView.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).setOnClickListener {
                if (this.media != null) {
                    val countView = itemView.findViewById<AppCompatTextView>(ViewIds.rumblesCount)
                    val rumblesLayout = itemView.findViewById<LinearLayout>(ViewIds.rumbles)
                    submitVote("DownVote", this.media!!, countView, fragment, rumblesLayout)
                }
            }

            itemView.findViewById<AppCompatImageView>(ViewIds.mediaThumbnail).setOnClickListener{
                fragment.openVideoDetail(media, false, position)
            }
        }

        /**
         * Highlights one vote button and greys the other: true selects up, false selects down. If
         * the requested button is already the only selected one, it returns early and nothing is
         * redrawn. Views are looked up under layout, which callers pass as the container holding
         * both buttons.
         */
        private fun setRumbleState(direction: Boolean, layout: View) {
            if (direction) {
                if (layout.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).isSelected &&
                        !layout.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).isSelected) {
                    return
                }

                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_left_selected)
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).setColorFilter(Color.rgb(255, 255, 255))
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).isSelected = true
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_right)
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).setColorFilter(Color.rgb(153, 153, 153))
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).isSelected = false
            } else {
                if (layout.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).isSelected &&
                        !layout.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).isSelected) {
                    return
                }

                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_right_selected)
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).setColorFilter(Color.rgb(255, 255, 255))
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).isSelected = true
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_left)
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).setColorFilter(Color.rgb(153, 153, 153))
                layout.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).isSelected = false
            }
        }

        /**
         * For a logged-in user it posts a multipart form with type "1" and the feed id, and the
         * item's apiAccessKey goes in the query. Otherwise it opens LoginActivity for a result
         * with request code 4. Retrofit on Android delivers the callback on the main thread, so
         * the callback may change views directly.
         */
        private fun submitVote(voteDirection: String, media: VideoItem, countView: AppCompatTextView?, fragment: MediaGridFragment, rumblesLayout: View) {
            val user = User.getInstance()
            if (user != null && user.isLoggedIn) {
                val url = "https://rumble.com/api/RumblesVoting/" + voteDirection + "?k=" + media?.apiAccessKey
                timber.log.Timber.d("VOTE URL " + url)

                val partMap = HashMap<String, RequestBody>()
                partMap["type"] = Utils.toPlainTextBody("1")
                partMap["id"] = Utils.toPlainTextBody(media!!.feedId.toString())
                val apiService = ApiClient.createService(ApiService::class.java)
                val call = apiService.postJson(url, partMap)
                call.enqueue(object: retrofit2.Callback<JsonObject> {
                    override fun onResponse(call: retrofit2.Call<JsonObject>, response: Response<JsonObject>) {
                        // An error status has no body: as on a network failure, nothing changes
                        if (response.body() == null) return
                        timber.log.Timber.d("RUMBLE VOTE ${response.body()!!}")
                        // A success reply carries return.score, the new total, which replaces the
                        // count text. The pressed direction is then highlighted, the fragment is
                        // asked to reload subscriptions, and the vote is saved locally with its
                        // direction and score.
                        if (response.body()!!.has("return")) {
                            val returnObj = response.body()!!.get("return")
                            val score = returnObj.asJsonObject.get("score").asInt
                            if (score == 1 || score == -1 ) {
                                countView!!.text = "$score Rumble"
                            } else {
                                countView!!.text = "$score Rumbles"
                            }
                            if (voteDirection == "UpVote") {
                                setRumbleState(true, rumblesLayout)
                                fragment.scheduleLoadSubscriptions(media)
                                Utils.saveVote(fragment.context, media, true, score)
                            } else {
                                setRumbleState(false, rumblesLayout)
                                fragment.scheduleLoadSubscriptions(media)
                                Utils.saveVote(fragment.context, media, false, score)
                            }
                        } else if(response.body()!!.has("error")){
                            val errorObject = response.body()!!.getAsJsonObject("error")
                            val msg = errorObject.get("msg")
                            if(msg.asString == "User has already voted on this content."){
                                Toast.makeText(fragment.context, "You have already voted on this content.", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(fragment.context, "You must be logged in to perform this action.", Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                    // A network failure is only logged, so the count and the buttons keep their
                    // current state.
                    override fun onFailure(call: retrofit2.Call<JsonObject>, t: Throwable) {
                        timber.log.Timber.d("RUMBLE VOTE ${t.localizedMessage}")
                    }
                })
            } else {
                // Request code 4 is the same one handleSubscribeClick uses, so the fragment's
                // result handler sees both logins alike.
                val intent = Intent(fragment.context, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fragment.startActivityForResult(intent, 4)
            }
        }

    }

    /**
     * The view parameter is nullable only in its type; the !! throws if it is null.
     */
    class StickyHeaderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var media: VideoItem? = null
            private set
        /** The event subscription of the last bind, ended when the header is bound again or released. */
        var subscription: io.reactivex.disposables.Disposable? = null
            private set

        /**
         * Sets the subscribe label in order of precedence. media.isSubscribed gives the default, a
         * local record under an hour old overrides it, and later SubscribeResult events for the
         * same feedId override both. The previous listener is disposed first, so a recycled header
         * never holds two at once.
         */
        fun bind(media: VideoItem?, fragment: MediaGridFragment): io.reactivex.disposables.Disposable {
            subscription?.dispose()
            this.media = media
            val profileUrl = media?.profileUrl
            // "NA" counts as no picture. A tinted grey circle with the username's first letter is
            // shown instead.
            if (profileUrl != null && profileUrl != "NA") {
                Picasso.get().load(profileUrl).transform(CircleTransformation()).into(itemView.findViewById<AppCompatImageView>(ViewIds.stickyProfilePic))
                // Clears the tint the fallback branch may have left on this recycled view, so the
                // loaded photo is not colored.
                itemView.findViewById<ImageView>(ViewIds.stickyProfilePic).setColorFilter(null)
                itemView.findViewById<TextView>(ViewIds.stickyImgText).text = ""
                itemView.findViewById<TextView>(ViewIds.stickyImgText).visibility = View.GONE
            } else {
                itemView.findViewById<AppCompatImageView>(ViewIds.stickyProfilePic).setImageResource(R.drawable.ic_circle_gray_48dp)
                itemView.findViewById<AppCompatImageView>(ViewIds.stickyProfilePic).setColorFilter(MaterialColors.colorForType("500"))
                itemView.findViewById<TextView>(ViewIds.stickyImgText).text = media?.username?.substring(0, 1)
                itemView.findViewById<TextView>(ViewIds.stickyImgText).visibility = View.VISIBLE
            }
            itemView.findViewById<AppCompatTextView>(ViewIds.stickyUsername).text = media?.username
            // channelId 0 hides the subscribe button; handleSubscribeClick also treats 0 as having
            // no channel.
            if(media?.channelId == 0) {
                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).visibility = View.GONE
            } else {
                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).visibility = View.VISIBLE
            }
            itemView.findViewById<AppCompatTextView>(ViewIds.stickyTimestamp).text = "${media?.timeAgo} ago"
            // The !! makes a null item throw here, and the code below relies on media being
            // non-null.
            if (media!!.isSubscribed == 1) {
                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).text = fragment.getString(R.string.unsubscribe)
                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).setTextColor(ContextCompat.getColor(fragment.context!!, R.color.video_description))
            } else {
                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).text = fragment.getString(R.string.subscribe)
                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).setTextColor(ContextCompat.getColor(fragment.context!!, R.color.rumble_green))
            }

            // The record's time is compared with Date().time, so it holds epoch milliseconds.
            val subscription = fragment.findSubscriptionByChannelId(media.channelId)
            if(subscription != null) {
                val status = subscription.get("isSubscribed").asInt
                val time = subscription.get("time").asLong
                // Integer division truncates. A record saved 60 min 59 s ago gives 60 and still
                // counts, while one saved 61 min ago gives 61 and is ignored.
                val deltaMins = (Date().time - time) / 60000
                timber.log.Timber.d("")
                // A locally saved subscription change is trusted for an hour
                if(deltaMins <= 60) {
                    if(status == 1) {
                        itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).text = fragment.getString(R.string.unsubscribe)
                        itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).setTextColor(ContextCompat.getColor(fragment.context!!, R.color.video_description))
                    } else {
                        itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).text = fragment.getString(R.string.subscribe)
                        itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).setTextColor(ContextCompat.getColor(fragment.context!!, R.color.rumble_green))
                    }
                } else {
                    // For a stale record, the label falls back to the item's own flag, exactly as
                    // in the default above.
                    if(media.isSubscribed == 1) {
                        itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).text = fragment.getString(R.string.unsubscribe)
                        itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).setTextColor(ContextCompat.getColor(fragment.context!!, R.color.video_description))
                    } else {
                        itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).text = fragment.getString(R.string.subscribe)
                        itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).setTextColor(ContextCompat.getColor(fragment.context!!, R.color.rumble_green))
                    }
                }
            }
            // Events are matched by feedId, so only the header for that same video changes. The
            // app context is used here, so the update does not need the fragment to be attached.
            return EventBus.observe(SubscribeResult::class.java)
                    .subscribe { result ->
                        val eventMedia = result.media
                        val state = result.state
                        if(eventMedia.feedId == media?.feedId) {
                            if(state == "1") {
                                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).text = RumbleApp.getAppContext().getString(R.string.unsubscribe)
                                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).setTextColor(ContextCompat.getColor(RumbleApp.getAppContext(), R.color.video_description))
                            } else {
                                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).text = RumbleApp.getAppContext().getString(R.string.subscribe)
                                itemView.findViewById<AppCompatButton>(ViewIds.stickySubscribeButton).setTextColor(ContextCompat.getColor(RumbleApp.getAppContext(), R.color.rumble_green))
                            }
                        }
                    }
                    .also { this.subscription = it }
        }
    }

    /**
     * Requests the opposite of the item's current flag: isSubscribed 0 requests "1", and any other
     * value requests "0". An item with channelId 0 only gets a toast. A logged-out user is sent to
     * login with request code 4.
     */
    fun handleSubscribeClick(media: VideoItem){
        val user = User.getInstance()
        if (user != null && user.isLoggedIn) {
            val state = if (media.isSubscribed == 0) "1" else "0"
            if(media.channelId != 0) {
                toggleSubscription(media.channelId.toString(), state, media)
            } else {
                Toast.makeText(fragment.context, "Video does not belong to any channel", Toast.LENGTH_SHORT).show()
            }
        } else {
            val intent = Intent(fragment.context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            fragment.startActivityForResult(intent, 4)
        }
    }

    /**
     * The ucId and state are sent as plain-text parts. state is always "0" or "1" from
     * handleSubscribeClick, and userChannelId comes from an Int, so both toInt calls below parse.
     */
    private fun toggleSubscription(userChannelId: String, state: String, media: VideoItem) {
        val url = "https://rumble.com/api/User/ToggleUCSubscription"

        val partMap = HashMap<String, RequestBody>()
        partMap["ucId"] = Utils.toPlainTextBody(userChannelId)
        partMap["state"] = Utils.toPlainTextBody(state)
        val apiService = ApiClient.createService(ApiService::class.java)
        val call = apiService.postJson(url, partMap)
        call.enqueue(object: retrofit2.Callback<JsonObject> {
            override fun onResponse(call: retrofit2.Call<JsonObject>, response: Response<JsonObject>) {
                // An error status has no body: as on a network failure, the UI is left unchanged
                if (response.body() == null) return
                // A reply without is_success gets the no-channel toast; an is_success of false
                // gets the generic one.
                if (response.body()!!.has("is_success")) {
                    val status = response.body()!!.get("is_success")
                    if (status.asBoolean) {
                        // Set before notifyDataSetChanged, so that rebinding reads the new flag.
                        // The whole list is redrawn because this item's position is not known
                        // here.
                        media.isSubscribed = state.toInt()
                        notifyDataSetChanged()
                        Utils.saveSubscription(fragment.context, userChannelId.toInt(), state.toInt())
                        fragment.scheduleLoadSubscriptions(media)
                        // Posted after the local save, so every header listening for this feedId
                        // switches its label at once.
                        EventBus.post(SubscribeResult(media, state))
                    } else {
                        Toast.makeText(fragment.context, "Something went wrong", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    Toast.makeText(fragment.context, "Video does not belong to any channel", Toast.LENGTH_SHORT).show()
                }
            }

            // A failure is only logged, and the item's flag stays unchanged.
            override fun onFailure(call: retrofit2.Call<JsonObject>, t: Throwable) {
                timber.log.Timber.d(t.localizedMessage)
            }

        })
    }
    companion object {
        /**
         * areItemsTheSame matches by mediaId, so a refreshed video keeps its row.
         * areContentsTheSame uses VideoItem's equals, so whether a changed field leads to a rebind
         * depends on how that equals is defined.
         */
        private val diffCallback: DiffUtil.ItemCallback<VideoItem> = object : DiffUtil.ItemCallback<VideoItem>() {
            override fun areItemsTheSame(oldVideo: VideoItem, newVideo: VideoItem): Boolean {
                return oldVideo.mediaId == newVideo.mediaId
            }

            override fun areContentsTheSame(oldVideo: VideoItem, newVideo: VideoItem): Boolean {
                return oldVideo == newVideo
            }
        }
    }
}
