package com.zalnevio.goodio.ui.videodetail

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.Comment
import com.zalnevio.goodio.LoginActivity
import com.zalnevio.goodio.R
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.User
import com.zalnevio.goodio.Utils
import com.zalnevio.goodio.ViewIds
import com.zalnevio.goodio.events.CircleTransformation
import com.zalnevio.goodio.events.MaterialColors
import com.zalnevio.goodio.events.TextLinkifier
import com.zalnevio.goodio.models.VideoItem
import com.squareup.picasso.Picasso

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoDetailAdapter(
    private val activity: VideoDetailActivity,
    private val items: ArrayList<VideoDetail>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VideoDetailType.Title.viewType -> TitleHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_title, parent, false),
                activity
            )
            VideoDetailType.Description.viewType -> DescAdHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_desc_ad, parent, false),
                activity
            )
            VideoDetailType.Username.viewType -> UsernameHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_username, parent, false),
                activity
            )
            VideoDetailType.Related.viewType -> RelatedHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_related, parent, false),
                activity
            )
            VideoDetailType.Comment.viewType -> CommentHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_comment, parent, false),
                activity
            )
            VideoDetailType.AddComment.viewType -> AddCommentHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_add_comment, parent, false),
                activity
            )
            VideoDetailType.Video.viewType -> VideoHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_webview, parent, false),
                activity
            )
            VideoDetailType.Divider.viewType -> DividerHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_divider, parent, false)
            )
            // All seven ad types share one layout and holder class, and AdHolder tells them apart
            // again by the row's type.
            VideoDetailType.Ad1.viewType,
            VideoDetailType.Ad2.viewType,
            VideoDetailType.Ad3.viewType,
            VideoDetailType.Ad4.viewType,
            VideoDetailType.Ad5.viewType,
            VideoDetailType.Ad6.viewType,
            VideoDetailType.Ad7.viewType -> AdHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_ad, parent, false),
                activity
            )
            VideoDetailType.Date.viewType -> DateHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_date, parent, false),
                activity
            )
            VideoDetailType.VideoStats.viewType -> VideoStatsHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_stats, parent, false),
                activity
            )
            // Unknown view types fall back to the old title layout
            else -> TitleHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_video_detail_title_old, parent, false),
                activity
            )
        }
    }

    /**
     * Dispatch goes by holder class rather than by view type, so a holder from the fallback branch
     * is bound as a TitleHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val videoDetail = items[position]
        when (holder) {
            is TitleHolder -> holder.bind(videoDetail)
            is DescAdHolder -> holder.bind(videoDetail)
            is UsernameHolder -> holder.bind(videoDetail)
            is RelatedHolder -> holder.bind(videoDetail)
            is CommentHolder -> holder.bind(videoDetail)
            is AddCommentHolder -> holder.bind(videoDetail)
            is VideoHolder -> holder.bind(videoDetail)
            is AdHolder -> holder.bind(videoDetail)
            is DateHolder -> holder.bind(videoDetail)
            is DividerHolder -> holder.bind(videoDetail)
            is VideoStatsHolder -> holder.bind(videoDetail)
        }
    }

    /**
     * Must agree with onCreateViewHolder: a value not matched there gets the old title layout.
     */
    override fun getItemViewType(position: Int): Int = items[position].type.viewType

    class TitleHolder(v: View, activity: VideoDetailActivity) : RecyclerView.ViewHolder(v) {
        private var view: View = v

        fun bind(videoDetail: VideoDetail) {
            val videoTitle = view.findViewById<AppCompatTextView>(ViewIds.videoTitle)
            videoTitle.text = videoDetail.media.title
        }
    }

    class UsernameHolder(v: View, private val activity: VideoDetailActivity) :
        RecyclerView.ViewHolder(v) {
        private var view: View = v

        fun bind(videoDetail: VideoDetail) {
            // The input pattern uses the default locale, and a date string that does not match it
            // makes parse throw ParseException. For example, "2020-03-05 10:15:00" is shown as
            // "March 05, 2020" in an English locale.
            val usernamseText = view.findViewById<AppCompatTextView>(ViewIds.username)
            usernamseText.text = "By " + videoDetail.media.username
            val inputFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
            val dateObject = inputFormat.parse(videoDetail.media.date)
            val outputFormat = SimpleDateFormat("MMMM dd, yyyy")
            view.findViewById<AppCompatTextView>(ViewIds.subscribersCount).text =
                outputFormat.format(dateObject)
            view.findViewById<AppCompatTextView>(ViewIds.socialCount).text =
                String.format("%,d views", videoDetail.media.views)
            // Null, empty and the literal "NA" all count as having no picture. In that case the
            // fallback shows a tinted gray circle with the username's first letter.
            if (videoDetail.media.profileUrl != null && videoDetail.media.profileUrl != "" && videoDetail.media.profileUrl != "NA") {

                val picture =
                    Picasso.get().load(videoDetail.media.profileUrl)
                picture.transform(CircleTransformation())
                picture.into(view.findViewById<AppCompatImageView>(ViewIds.profile_pic))
                // The tint and initial letter from the fallback branch are cleared because a
                // recycled holder may still carry them.
                view.findViewById<AppCompatImageView>(ViewIds.profile_pic).clearColorFilter()
                view.findViewById<TextView>(ViewIds.usernameImgText).text = ""
                view.findViewById<TextView>(ViewIds.usernameImgText).visibility = View.GONE
            } else {
                view.findViewById<AppCompatImageView>(ViewIds.profile_pic).setImageResource(R.drawable.ic_circle_gray_48dp)
                view.findViewById<AppCompatImageView>(ViewIds.profile_pic)
                    .setColorFilter(MaterialColors.colorForType("500"))
                // A null username leaves the initial empty, while an empty username makes
                // substring throw StringIndexOutOfBoundsException.
                val firstLetter = videoDetail.media.username?.substring(0, 1)
                view.findViewById<TextView>(ViewIds.usernameImgText).text = firstLetter
                view.findViewById<TextView>(ViewIds.usernameImgText).visibility = View.VISIBLE
            }
            // Only a value of exactly 1 counts as subscribed, and any other value shows Subscribe.
            if (videoDetail.media.isSubscribed == 1) {
                view.findViewById<AppCompatTextView>(ViewIds.subscribeButtonText).text =
                    "Unsubscribe"
            } else {
                view.findViewById<AppCompatTextView>(ViewIds.subscribeButtonText).text = "Subscribe"
            }
            view.findViewById<LinearLayout>(ViewIds.shareButton).setOnClickListener {
                activity.shareMedia()
            }
            view.findViewById<LinearLayout>(ViewIds.subscribeButton).setOnClickListener {
                // The value sent is the opposite of the state captured at bind time: "0"
                // unsubscribes and "1" subscribes.
                val value = if (videoDetail.media.isSubscribed == 1) "0" else "1"
                if (User.getInstance()?.isLoggedIn == true) {
                    activity.toggleSubscription(value)
                } else {
                    // Request code 4 is also used by the vote path in CommentHolder.sendVote.
                    val intent = Intent(activity, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    activity.startActivityForResult(intent, 4)
                }
            }

            view.findViewById<AppCompatImageButton>(ViewIds.statsButton).setOnClickListener {
                activity.scrollToVideoStats()
            }
            // A channelId of 0 hides the subscribe button.
            if (videoDetail.media.channelId != 0) {
                view.findViewById<LinearLayout>(ViewIds.subscribeButton).visibility = View.VISIBLE
            } else {
                view.findViewById<LinearLayout>(ViewIds.subscribeButton).visibility = View.GONE
            }
        }
    }

    class RelatedHolder(v: View, private val activity: VideoDetailActivity) : RecyclerView.ViewHolder(v) {
        private var view: View = v

        fun bind(videoDetail: VideoDetail) {

            view.findViewById<AppCompatTextView>(ViewIds.usernameRelated).text = videoDetail.media.username
            view.findViewById<AppCompatTextView>(ViewIds.titleRelated).text = videoDetail.media.title
            view.findViewById<AppCompatTextView>(ViewIds.viewsRelated).text =
                itemView.context.getString(R.string.views_count, videoDetail.media.views)


            // With no thumbnail URL the image view is left untouched, so it keeps the picture from
            // its previous row.
            if (videoDetail.media.thumbnailURL != null && videoDetail.media.thumbnailURL!!.isNotEmpty()) {
                // API level 20 and above takes the first branch, and 19 and below loads the
                // picture without the extra call.
                if (Build.VERSION.SDK_INT > 19) {
                    val picture =
                        Picasso.get().load(videoDetail.media.thumbnailURL)
                    picture.placeholder(R.drawable.ic_square_gray_96dp)
                    picture.into(view.findViewById<AppCompatImageView>(ViewIds.relatedPic))
                } else {
                    Picasso.get().load(videoDetail.media.thumbnailURL)
                        .into(view.findViewById<AppCompatImageView>(ViewIds.relatedPic))
                }
            }
            // These are the same no-picture rules as in UsernameHolder: null, empty or "NA" show
            // the tinted circle with the first letter.
            if (videoDetail.media.profileUrl != null && videoDetail.media.profileUrl!!.isNotEmpty() && videoDetail.media.profileUrl != "NA") {
                view.findViewById<AppCompatImageView>(ViewIds.relatedUserPicture).visibility = View.VISIBLE
                val picture =
                    Picasso.get().load(videoDetail.media.profileUrl)
                picture.transform(CircleTransformation())
                picture.into(view.findViewById<AppCompatImageView>(ViewIds.relatedUserPicture))
                view.findViewById<AppCompatImageView>(ViewIds.relatedUserPicture).clearColorFilter()
                view.findViewById<TextView>(ViewIds.relatedUserPictureImgText).text = ""
                view.findViewById<TextView>(ViewIds.relatedUserPictureImgText).visibility =
                    View.GONE
            } else {
                view.findViewById<AppCompatImageView>(ViewIds.relatedUserPicture).setImageResource(R.drawable.ic_circle_gray_48dp)
                view.findViewById<AppCompatImageView>(ViewIds.relatedUserPicture)
                    .setColorFilter(MaterialColors.colorForType("500"))
                val firstLetter = videoDetail.media.username?.substring(0, 1)
                view.findViewById<TextView>(ViewIds.relatedUserPictureImgText).text = firstLetter
                view.findViewById<TextView>(ViewIds.relatedUserPictureImgText).visibility =
                    View.VISIBLE
            }
            view.setOnClickListener {
                activity.reloadActivity(videoDetail.media)
            }
            // The header has its own listener with the same action, so a tap there also reloads
            // with this row's media.
            view.findViewById<RelativeLayout>(ViewIds.headerContainerRelated).setOnClickListener {
                activity.reloadActivity(videoDetail.media)
            }

            view.findViewById<AppCompatTextView>(ViewIds.relatedDuration).text =
                videoDetail.media.duration
        }
    }

    class CommentHolder(v: View, private val activity: VideoDetailActivity) : RecyclerView.ViewHolder(v) {
        private var view: View = v

        @SuppressLint("StringFormatMatches", "SetTextI18n", "NewApi")
        fun bind(videoDetail: VideoDetail) {
            val comment = videoDetail.comment
            val profilePicUrl = videoDetail.comment?.profilePicUrl
            // A profile URL equal to this exact placeholder path is treated the same as a missing
            // one.
            if (profilePicUrl != null && profilePicUrl != "https:/i/profile-unknown.gif") {
                val picture =
                    Picasso.get().load(profilePicUrl)
                picture.transform(CircleTransformation())
                picture.into(view.findViewById<AppCompatImageView>(ViewIds.comment_profile_pic))
                view.findViewById<AppCompatImageView>(ViewIds.comment_profile_pic).clearColorFilter()
                view.findViewById<TextView>(ViewIds.commentImgText).text = ""
                view.findViewById<TextView>(ViewIds.commentImgText).visibility = View.GONE
            } else {
                view.findViewById<AppCompatImageView>(ViewIds.comment_profile_pic).setImageResource(R.drawable.ic_circle_gray_48dp)
                view.findViewById<AppCompatImageView>(ViewIds.comment_profile_pic)
                    .setColorFilter(MaterialColors.colorForType("500"))
                val firstLetter = comment?.username?.substring(0, 1)
                view.findViewById<TextView>(ViewIds.commentImgText).text = firstLetter
                view.findViewById<TextView>(ViewIds.commentImgText).visibility = View.VISIBLE
            }
            view.findViewById<AppCompatTextView>(ViewIds.comment_message).text =
                HtmlCompat.fromHtml(comment?.text ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Past this point the comment and its dateMillis must be non-null, or this line
            // throws. The same smart-cast lets the lines below use comment without null checks.
            val date = Date(comment!!.dateMillis!!)
            val outputFormat = SimpleDateFormat("MMMM dd, yyyy")
            view.findViewById<AppCompatTextView>(ViewIds.comment_timestamp).text =
                outputFormat.format(date)
            view.findViewById<AppCompatTextView>(ViewIds.comment_username).text =
                comment.username
            if (comment.score == 1) {
                view.findViewById<AppCompatTextView>(ViewIds.rumblesCount).text = "1 Rumble"
            } else {
                view.findViewById<AppCompatTextView>(ViewIds.rumblesCount).text =
                    comment.score.toString() + " Rumbles"
            }

            // 1 selects the up button and -1 the down button. Any other value leaves both buttons
            // as the recycled view had them.
            when (comment.userVote) {
                1 -> {
                    setVoteButtons(true, view)
                }
                -1 -> {
                    setVoteButtons(false, view)
                }
                else -> {
                    Timber.d("I HAVE NOT VOTE")
                }
            }
            // This block sets the label that is finally shown. A vote score of 1 or -1 gives the
            // singular form, any other score such as 5 gives "5 Rumbles", and with no vote data
            // the label is "0 Rumbles".
            if (comment.extData != null && comment.extData?.rumblesVote != null) {
                val rumblesScore = comment.extData!!.rumblesVote?.score
                if (rumblesScore != null && (rumblesScore == 1 || rumblesScore == -1)) {
                    view.findViewById<AppCompatTextView>(ViewIds.rumblesCount).text = "$rumblesScore Rumble"
                } else {
                    view.findViewById<AppCompatTextView>(ViewIds.rumblesCount).text =
                        "$rumblesScore Rumbles"
                }
            } else {
                view.findViewById<AppCompatTextView>(ViewIds.rumblesCount).text = "0 Rumbles"
            }

            // Both vote listeners capture this row's comment and media at bind time. They are
            // replaced on every rebind.
            view.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).setOnClickListener {
                val item = videoDetail.media
                val rumblesCountTextView =
                    view.findViewById<AppCompatTextView>(ViewIds.rumblesCount)
                sendVote("UpVote", comment, item, rumblesCountTextView, activity)
            }
            view.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).setOnClickListener {
                val item = videoDetail.media
                val rumblesCountTextView =
                    view.findViewById<AppCompatTextView>(ViewIds.rumblesCount)
                sendVote("DownVote", comment, item, rumblesCountTextView, activity)
            }
        }

        /**
         * When logged out, this opens login with request code 4, the same code the subscribe
         * button uses. When logged in, it posts type "2" and the comment id, with the media's
         * apiAccessKey in the query.
         */
        private fun sendVote(
            type: String,
            comment: Comment,
            item: VideoItem,
            rumblesCountTextView: AppCompatTextView,
            activity: VideoDetailActivity
        ) {
            if (User.getInstance()?.isLoggedIn == true) {
                val url = "https://rumble.com/api/RumblesVoting/" + type + "?k=" + item.apiAccessKey
                Timber.d("VOTE URL " + url)
                val map = HashMap<String, RequestBody>()
                map["type"] = Utils.toPlainTextBody("2")
                map["id"] = Utils.toPlainTextBody(comment.id.toString())
                ApiClient.createService(ApiService::class.java).postJson(url, map)
                    .enqueue(object :
                        Callback<JsonObject> {
                        override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                        ) {
                            Timber.d("RUMBLE VOTE " + response.body()!!)
                            val body = response.body()!!
                            if (body.has("return")) {
                                val ext = body.get("return")
                                // The new score is read from return.score as an int, for example 1
                                // gives "1 Rumble" and 3 gives "3 Rumbles".
                                val rumblesScoreValue = ext.asJsonObject.get("score").asInt
                                if (rumblesScoreValue == 1 || rumblesScoreValue == -1) {
                                    rumblesCountTextView.text = "$rumblesScoreValue Rumble"
                                } else {
                                    rumblesCountTextView.text = "$rumblesScoreValue Rumbles"
                                }
                                // After a successful vote, only the pressed direction is shown as
                                // selected.
                                if (type == "UpVote") {
                                    setVoteButtons(true, view)
                                } else if (type == "DownVote") {
                                    setVoteButtons(false, view)
                                }
                            } else if (body.has("error")) {
                                val error = body.getAsJsonObject("error").get("msg")
                                // The message is matched by its exact text. Any other error text
                                // falls through to the login toast.
                                if (error.asString == "User has already voted on this content.") {
                                    Toast.makeText(
                                        activity,
                                        "You have already voted on this content.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        "You must be logged in to perform this action.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }

                        // On failure the error is only logged, and the label and buttons keep
                        // their previous state.
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            Timber.d("RUMBLE VOTE " + t.localizedMessage)
                        }
                    })
            } else {
                val intent = Intent(activity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivityForResult(intent, 4)
            }
        }

        /**
         * Selects one side and deselects the other, giving the selected side its selected drawable
         * and a white tint and the other side a gray tint. It returns early when the requested
         * side is already the only selected one, so repeated calls leave the drawables alone.
         */
        private fun setVoteButtons(up: Boolean, view: View) {
            when (up) {
                true -> {
                    if (view.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).isSelected && !view.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).isSelected) {
                        return
                    }
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).background =
                        ContextCompat.getDrawable(activity, R.drawable.round_corner_stepper_left_selected)
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleUp)
                        .setColorFilter(Color.rgb(255, 255, 255))
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).isSelected = true

                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).background =
                        ContextCompat.getDrawable(activity, R.drawable.round_corner_stepper_right)
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleDown)
                        .setColorFilter(Color.rgb(153, 153, 153))
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).isSelected = false

                }

                false -> {
                    if (view.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).isSelected && !view.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).isSelected) {
                        return
                    }
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).background =
                        ContextCompat.getDrawable(activity, R.drawable.round_corner_stepper_right_selected)
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleDown)
                        .setColorFilter(Color.rgb(255, 255, 255))
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleDown).isSelected = true

                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).background =
                        ContextCompat.getDrawable(activity, R.drawable.round_corner_stepper_left)
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleUp)
                        .setColorFilter(Color.rgb(153, 153, 153))
                    view.findViewById<AppCompatImageButton>(ViewIds.rumbleUp).isSelected = false

                }
            }
        }
    }

    class AddCommentHolder(v: View, private val activity: VideoDetailActivity) : RecyclerView.ViewHolder(v) {
        private var view: View = v

        @SuppressLint("SetTextI18n")
        fun bind(videoDetail: VideoDetail) {
            // Exactly 1 gives "1 Comment", and any other count, such as 12, gives "12 Comments".
            if (videoDetail.totalComments?.toInt() == 1) {
                view.findViewById<AppCompatTextView>(ViewIds.commentsCount).text =
                    "${videoDetail.totalComments} Comment"
            } else {
                view.findViewById<AppCompatTextView>(ViewIds.commentsCount).text =
                    "${videoDetail.totalComments} Comments"
            }

            // The send button is visible only while the field holds at least one character.
            view.findViewById<TextInputEditText>(ViewIds.commentET)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val value = s?.toString()!!
                        if (value.isNotEmpty()) {
                            view.findViewById<AppCompatImageButton>(ViewIds.sendComment)
                                .visibility = View.VISIBLE
                        } else {
                            view.findViewById<AppCompatImageButton>(ViewIds.sendComment)
                                .visibility = View.GONE
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }

                })
            view.findViewById<AppCompatImageButton>(ViewIds.sendComment)
                .setOnClickListener {
                    // Empty text is ignored. Clearing the field after posting fires the watcher,
                    // which hides the send button again.
                    if (view.findViewById<TextInputEditText>(ViewIds.commentET).text.toString().isNotEmpty()) {
                        activity.postComment(
                            videoDetail.media,
                            view.findViewById<TextInputEditText>(ViewIds.commentET).text.toString()
                        )
                        view.findViewById<TextInputEditText>(ViewIds.commentET).text?.clear()
                    }
                }
        }
    }

    /**
     * Link taps inside the description are passed to activity.handleUrl.
     */
    class DescAdHolder(v: View, activity: VideoDetailActivity) : RecyclerView.ViewHolder(v) {
        private var view: View = v
        private val onClickListener = object : TextLinkifier.LinkClickListener {
            override fun onLinkClick(textView: TextView, url: String): Boolean {
                activity.handleUrl(url)
                return true
            }
        }

        fun bind(videoDetail: VideoDetail) {
            val descView = view.findViewById<TextView>(ViewIds.descTextView)
            descView.text = videoDetail.description
            // Adds nothing and multiplies by 1.3, so each line is 1.3 times its normal height.
            view.findViewById<TextView>(ViewIds.descTextView).setLineSpacing(0F, 1.3f)
            TextLinkifier.attach(arrayOf(view.findViewById<TextView>(ViewIds.descTextView)))
                .setLinkClickListener(onClickListener)
        }

    }

    class DateHolder(v: View, activity: VideoDetailActivity) : RecyclerView.ViewHolder(v) {
        private var view: View = v

        fun bind(videoDetail: VideoDetail) {
            // This uses the same pattern and output as UsernameHolder, for example "2020-03-05
            // 10:15:00" becomes "March 05, 2020".
            val inputFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
            val dateObject = inputFormat.parse(videoDetail.media.date)
            val outputFormat = SimpleDateFormat("MMMM dd, yyyy")
            view.findViewById<AppCompatTextView>(ViewIds.videoDateTime).text =
                outputFormat.format(dateObject)
        }
    }

    class VideoStatsHolder(v: View, activity: VideoDetailActivity) : RecyclerView.ViewHolder(v) {
        private var view: View = v

        fun bind(videoDetail: VideoDetail) {
            // When stats is null, the three stats-driven fields keep whatever text they showed
            // before.
            val stats = videoDetail.media.videoStats
            view.findViewById<AppCompatTextView>(ViewIds.sharesTotal).text =
                String.format("%,d", videoDetail.media.shares)
            view.findViewById<AppCompatTextView>(ViewIds.commentsTotal).text =
                String.format("%,d", videoDetail.media.commentsCount.count)
            view.findViewById<AppCompatTextView>(ViewIds.rumblesTotal).text =
                String.format("%,d", videoDetail.media.rumblesVotes.score)

            stats?.youtubeViews?.toInt()?.let {
                view.findViewById<AppCompatTextView>(ViewIds.youtubePlaysTotal).text =
                    String.format("%,d", it)
            }
            stats?.plays?.toInt()?.let {
                view.findViewById<AppCompatTextView>(ViewIds.rumblePlaysTotal).text =
                    String.format("%,d", it)
            }
            // Revenue is stored in cents
            stats?.revenue?.toInt()?.let {
                // The currency format is always US, whatever the device locale, for example 12345
                // becomes 123.45 and is shown as "$123.45".
                val text = (it.toDouble()) / 100
                val format = NumberFormat.getCurrencyInstance(Locale.US)
                view.findViewById<AppCompatTextView>(ViewIds.earningsTotal).text = format.format(text)
            }
        }
    }

    class DividerHolder(v: View) : RecyclerView.ViewHolder(v) {
        private var view: View = v

        fun bind(videoDetail: VideoDetail) {
            // The title is hidden first so a recycled divider row without a title does not show
            // the previous row's one.
            view.findViewById<AppCompatTextView>(ViewIds.dividerTitle).visibility = View.GONE
            if (videoDetail.dividerTitle != null) {
                view.findViewById<AppCompatTextView>(ViewIds.dividerTitle).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(ViewIds.dividerTitle).text = videoDetail.dividerTitle
            }
        }
    }

    class VideoHolder(
        v: View,
        private val activity: VideoDetailActivity
    ) : RecyclerView.ViewHolder(v) {
        /**
         * The count lives on the holder, not on the row, and bind never resets it. It therefore
         * keeps growing across rebinds of the same holder, and the event fires only when it
         * reaches exactly 3.
         */
        private var playCount: Int = 0
        private var view: View = v

        @SuppressLint("JavascriptInterface")
        fun bind(videoDetail: VideoDetail) {
            val webView = view.findViewById<WebView>(ViewIds.videoWebView)
            val item = videoDetail.media
            // The cast requires the WebView's parent to be a LinearLayout, otherwise it throws
            // ClassCastException. The height is fixed at 360 dp whatever the video's shape.
            val params = webView.layoutParams as LinearLayout.LayoutParams
            params.height = dpToPx(360)
            webView.layoutParams = params
            val webSettings = webView.settings
            // JavaScript is on for the embedded player, while cross-origin access from file URLs
            // stays off.
            webSettings.javaScriptEnabled = true
            webSettings.allowUniversalAccessFromFileURLs = false
            webSettings.allowFileAccessFromFileURLs = false
            // The WebViewClient compares against this exact string, so any change to the format
            // must keep both uses in step.
            val url = "https://rumble.com/embed/u6.v${videoDetail.media.fileId}/?opts=minimal,noads"
            webView.webViewClient = object : WebViewClient() {
                @SuppressLint("NewApi")
                override fun shouldOverrideUrlLoading(view: WebView?, loadingUrl: String?): Boolean {
                    Timber.d("WEBVIEW " + loadingUrl)
                    return if (loadingUrl!! == url) {
                        view?.loadUrl(loadingUrl)
                        return false
                    } else if (loadingUrl.contains("https://rumble.com/")) {
                        activity.openWebView(loadingUrl)
                        return true
                    } else {
                        activity.openWebView(loadingUrl)
                        return true
                    }
                }
            }
            webView.loadUrl(url)
            // Each run of this result callback raises playCount by one. Logging happens on the
            // third run only, not on later ones.
            webView.evaluateJavascript(
                "(function() {" + "document.getElementsByTagName(\"video\")[0]" + ".addEventListener(" +
                        "'play', function(){\" console.log(\"Hello world!\");" +
                        "\n;\"})})()"
            ) {
                Timber.d("PLAY CLICKED $it")
                playCount++
                if (playCount == 3) {
                    logContentView(item)
                }

            }

        }

        /**
         * This sends the same "Play" event with the same three attributes to both analytics
         * loggers. mediaId and videoType must be Int for putInt.
         */
        private fun logContentView(item: VideoItem) {
            Answers.getInstance().logCustom(
                CustomEvent("Play")
                    .putCustomAttribute("contentId", item.mediaId)
                    .putCustomAttribute("contentName", item.title)
                    .putCustomAttribute("contentType", item.videoType)
            )
            AppEventsLogger.newLogger(activity).logEvent(
                "Play",
                Bundle().apply {
                    putInt("contentId", item.mediaId)
                    putString("contentName", item.title)
                    putInt("contentType", item.videoType)
                }
            )
        }
    }

    class AdHolder(v: View, activity: VideoDetailActivity) : RecyclerView.ViewHolder(v) {
        private var view: View = v
        /**
         * Each ad row type has its own unit path, and this map is rebuilt for every holder.
         */
        private val adUnitIds = hashMapOf(
            VideoDetailType.Ad1 to "/AD_NETWORK_CODE/mobile-app-1",
            VideoDetailType.Ad2 to "/AD_NETWORK_CODE/mobile-app-2",
            VideoDetailType.Ad3 to "/AD_NETWORK_CODE/mobile-app-3",
            VideoDetailType.Ad4 to "/AD_NETWORK_CODE/mobile-app-4",
            VideoDetailType.Ad5 to "/AD_NETWORK_CODE/mobile-app-5",
            VideoDetailType.Ad6 to "/AD_NETWORK_CODE/mobile-app-6",
            VideoDetailType.Ad7 to "/AD_NETWORK_CODE/mobile-app-7"
        )

        fun bind(videoDetail: VideoDetail) {

            // This check repeats the ad grouping from onCreateViewHolder, and rows of any other
            // type bind nothing here.
            if (videoDetail.type == VideoDetailType.Ad1 ||
                videoDetail.type == VideoDetailType.Ad2 ||
                videoDetail.type == VideoDetailType.Ad3 ||
                videoDetail.type == VideoDetailType.Ad4 ||
                videoDetail.type == VideoDetailType.Ad5 ||
                videoDetail.type == VideoDetailType.Ad6 ||
                videoDetail.type == VideoDetailType.Ad7
            ) {

                val adUnitId = adUnitIds[videoDetail.type]

                val adContainer = view.findViewById<LinearLayout>(R.id.adViewContainer)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // A fresh view is built on every bind but only kept on the first request. On later
                // binds it is replaced by the row's cached view.
                var adView = PublisherAdView(view.context)

                // The container is emptied first so that a recycled holder never shows two ads at
                // once.
                adContainer.removeAllViews()
                // A new ad is requested only once; afterwards the cached view is reused
                if (videoDetail.isNewRequest) {
                    adView.setAdUnitId(adUnitId)
                    adView.setAdSizes(AdSize.SMART_BANNER)
                    val adRequest = PublisherAdRequest.Builder().build()
                    adView.loadAd(adRequest)

                    // The row keeps the loaded ad view and clears the flag, so scrolling back to
                    // this row reuses the same ad instead of sending another request. Once the
                    // flag is false, the row must also hold a non-null adView, or the branch below
                    // throws.
                    videoDetail.isNewRequest = false
                    videoDetail.adView = adView
                } else {
                    adView = videoDetail.adView!!
                }
                adContainer.layoutParams = params
                (adView.parent as? ViewGroup)?.removeView(adView)

                // A cached ad view may still sit in the container of the holder that last showed
                // it. It is detached from that parent just above, because addView throws
                // IllegalStateException for a view that already has a parent.
                adContainer.addView(adView)
            }
        }

    }
}

/**
 * Uses the system display density; at density 2.0, 30 px gives 15 dp.
 */
fun pxToDp(px: Int): Int {
    return (px / Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Truncates toward zero: at density 1.5, 3 dp gives 4 px.
 */
fun dpToPx(dp: Int): Int {
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}
