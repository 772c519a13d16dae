/*
 * Shows one video's detail screen as a RecyclerView of VideoDetail rows, built and extended
 * through VideoDetailPresenter callbacks. showVideo creates adapterList and adapter, then
 * showRelatedVideos and showComments append to that same list, so showVideo must run before the
 * other list callbacks. Toolbar buttons share the current media: they subscribe, vote, share, cast
 * and post comments, send requests through ApiService, and write results back into media, the
 * toolbar views and local storage via Utils. Opening another video goes through reloadActivity,
 * which replaces this activity. Rx subscriptions are collected in disposables and cleared in
 * onDestroy.
 */
package com.zalnevio.goodio.ui.videodetail

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.PurchaseEvent
import com.crashlytics.android.answers.ShareEvent
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.gson.JsonObject
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.Comment
import com.zalnevio.goodio.LoginActivity
import com.zalnevio.goodio.QueueMenuProvider
import com.zalnevio.goodio.R
import com.zalnevio.goodio.RumbleApp
import com.zalnevio.goodio.TagInjector
import com.zalnevio.goodio.User
import com.zalnevio.goodio.Utils
import com.zalnevio.goodio.VideoSourceDialogFragment
import com.zalnevio.goodio.ViewIds
import com.zalnevio.goodio.events.DrawerState
import com.zalnevio.goodio.events.DrawerStateObservable
import com.zalnevio.goodio.events.EventBus
import com.zalnevio.goodio.events.SendMedia
import com.zalnevio.goodio.events.SubscribeResult
import com.zalnevio.goodio.models.VideoItem
import com.zalnevio.goodio.tag.TagViewModel
import com.zalnevio.goodio.ui.customview.BadgeHolderView.BadgeHolderLayout
import com.zalnevio.goodio.ui.webview.WebViewActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Currency
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

class VideoDetailActivity : AppCompatActivity(), VideoDetailView, VideoSourceDialogFragment.CastOptionDialogListener {
    /**
     * Word count at which showVideo closes a description batch and inserts an ad, e.g. lines of
     * 120 and 90 words close a 210-word batch after the second line.
     */
    private val descriptionLimit = 200
    /**
     * Read from the intent; when true, showComments scrolls to the Comments divider once the
     * comment rows exist.
     */
    private var showComments: Boolean = false

    /**
     * Created with this activity as its view; results come back through the VideoDetailView
     * overrides below.
     */
    private val presenter = VideoDetailPresenter(this)
    private lateinit var adapter: VideoDetailAdapter
    /**
     * Rows in screen order, shared with adapter. showVideo replaces it and later callbacks append,
     * so its layout (Username at index 3, a divider last) is what appendComment relies on.
     */
    private lateinit var adapterList: ArrayList<VideoDetail>
    /**
     * Assigned in onCreate, onActivityResult or onRestoreInstanceState; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var media: VideoItem
    /**
     * Created in showVideo; scrollToCommentDivider uses it for offset scrolling.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Alias of this, assigned in onCreate, used as the Context inside listeners and network
     * callbacks.
     */
    private lateinit var activity: VideoDetailActivity

    /**
     * Holds the view timer, drawer and EventBus subscriptions so onDestroy can dispose them
     * together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Logs a content view and a purchase of amount with Answers and the Facebook logger, then
     * counts each distinct tag of media through TagViewModel. Runs from the one-second timer set
     * in onCreate.
     */
    private fun logEvent() {
        // An unknown SIM country becomes the empty string, which matches none of the names below
        // and keeps the lower amount.
        val countryName = Utils.getSimCountryName(activity) ?: ""
        // Default per-view amount; the country check below may raise it.
        var amount = BigDecimal(.005)
        // Exact string match on the country name, e.g. "Canada" gives 0.02, while any other name
        // or "" keeps 0.005.
        if (countryName == "Canada" || countryName == "United States of America" || countryName == "United Kingdom of Great Britain and Northern Ireland" ||
            countryName == "Australia" || countryName == "New Zealand") {
            amount = BigDecimal(.02)
        }

        // Ties the view to the video's fileId and title, with the country as a custom attribute.
        val contentViewEvent = ContentViewEvent()
        contentViewEvent.putContentId(media.fileId)
        contentViewEvent.putContentName(media.title)
        contentViewEvent.putCustomAttribute("country", countryName)
        Answers.getInstance().logContentView(contentViewEvent)

        // The same amount is reported as a successful purchase in USD for the same item.
        val purchaseEvent = PurchaseEvent()
        purchaseEvent.putItemPrice(amount)
        purchaseEvent.putCurrency(Currency.getInstance("USD"))
        purchaseEvent.putItemId(media.fileId)
        purchaseEvent.putItemName(media.title)
        purchaseEvent.putCustomAttribute("country", countryName)
        purchaseEvent.putSuccess(true)
        Answers.getInstance().logPurchase(purchaseEvent)

        // The Facebook logger receives a custom "Content View" event and a purchase with the same
        // amount and currency.
        val facebookLogger = AppEventsLogger.newLogger(this)
        val bundle = Bundle()
        bundle.putString("Content Name", media.title)
        bundle.putString("fb_content_id", media.fileId)
        bundle.putString("country", countryName)
        facebookLogger.logEvent("Content View", bundle)

        val bundle2 = Bundle()
        bundle2.putString("country", countryName)
        facebookLogger.logPurchase(amount, Currency.getInstance("USD"), bundle2)

        // Add a tag
        if (media.tags != "") {
            // The ViewModel is scoped to this activity and built by the factory from TagInjector;
            // it is fetched only when the tag string is not empty.
            val tagViewModel = ViewModelProviders.of(this@VideoDetailActivity, TagInjector.getTagViewModelFactory())[TagViewModel::class.java]

            // distinct() drops exact repeats before lowercasing, so the comparison is
            // case-sensitive.
            for (tag in tagList.distinct()) {
                // Splitting "a, b" yields ["a", "", "b"]; the empty pieces are skipped here.
                if (!tag.isEmpty()) {
                    Timber.d("tag ----- $tag")
                    // Each tag is stored in lowercase with a count of 1.
                    tagViewModel.addTag(tag.lowercase(), 1)
                }
            }
        }
    }

    /**
     * Logs a share of media with Answers, with a fixed method label and the current
     * Date().toString() as a custom attribute, and sends a matching "Share" event to the Facebook
     * logger. The Facebook share button calls it on both its direct and fallback paths.
     */
    private fun trackShareEvents() {
        val date = Date().toString()
        val shareEvent = ShareEvent()
        shareEvent.putContentId(media.fileId)
        shareEvent.putContentName(media.title)
        shareEvent.putMethod("Facebook")
        shareEvent.putCustomAttribute("date", date)
        Answers.getInstance().logShare(shareEvent)

        val facebookLogger = AppEventsLogger.newLogger(activity)
        val bundle = Bundle()
        bundle.putString("fb_content_id", media.fileId)
        bundle.putString("Content Name", media.title)
        bundle.putString("date", date)
        facebookLogger.logEvent("Share", bundle)
    }

    /**
     * Scrolls so that the last Divider titled "Comments" sits at the top of the list.
     */
    private fun scrollToCommentDivider() {
        var pos = 0
        for ((index, item) in adapterList.withIndex()) {
            // If several dividers match, the last one wins, because the loop keeps overwriting
            // pos.
            if (item.type === VideoDetailType.Divider && item.dividerTitle == "Comments") {
                pos = index
            }
        }

        // pos 0 means no match; index 0 always holds the Title row, so it can never be the
        // comments divider.
        if (pos != 0) {
            linearLayoutManager.scrollToPositionWithOffset(pos, 0)
        }
    }

    /**
     * Offers cast choices for this video when a connected cast session with a RemoteMediaClient
     * exists; the chosen option comes back through onOptionSelected.
     */
    private fun showQueuePopup() {
        val castContext = CastContext.getSharedInstance(activity)
        val castSession = castContext.sessionManager.currentCastSession
        if (castSession == null || !castSession.isConnected) {
            Toast.makeText(activity, "You are not connected to a cast device", Toast.LENGTH_SHORT).show()
            Log.w("CLAMOR", "showQueuePopup(): not connected to a cast device")
            return
        }

        val remoteMediaClient = castSession.remoteMediaClient
        if (remoteMediaClient == null) {
            Log.w("CLAMOR", "showQueuePopup(): null RemoteMediaClient")
            return
        }

        // The queue state from QueueMenuProvider decides whether "Play Next" is offered.
        val queueProvider = QueueMenuProvider.get(activity)

        val messages: Array<String>
        // Two options for an empty queue, three otherwise. onOptionSelected matches these exact
        // labels, so renaming them changes which branch runs.
        if (queueProvider.isQueueEmpty || queueProvider.queueSize == 0) {
            messages = arrayOf("Play Now", "Add to Queue")
        } else {
            messages = arrayOf("Play Now", "Play Next", "Add to Queue")
        }

        val fm = activity.supportFragmentManager
        val dialog = VideoSourceDialogFragment()
        dialog.setItems(messages)
        dialog.setTitle("Cast Options")
        dialog.show(fm, "CastOptionDialog")
    }

    /**
     * Acts on the cast option chosen for this video: an empty queue is loaded with it, otherwise
     * it plays now or next (both right after the current item) or goes to the end of the queue.
     */
    override fun onOptionSelected(dialog: DialogFragment, which: Int) {
        // The session is read again because it may have ended while the dialog was open; with no
        // client the choice is ignored.
        val castSession = CastContext.getSharedInstance(activity).sessionManager.currentCastSession
        val remoteMediaClient = castSession?.remoteMediaClient ?: return
        // The stream is always described as buffered video/mp4 built from mediaUrl.
        val mediaInfo = MediaInfo.Builder(media.mediaUrl).setContentType("video/mp4")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).build()
        val queueItem = MediaQueueItem.Builder(mediaInfo).build()
        val status = remoteMediaClient.mediaStatus
        // With no status or an empty queue, the video is loaded as the only item whatever option
        // was picked.
        if (status == null || status.queueItemCount == 0) {
            remoteMediaClient.queueLoad(arrayOf(queueItem), 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null)
            return
        }
        // getIndexById returns null when the current item is not in the queue; then the insert
        // below goes to the end.
        val current = status.getIndexById(status.currentItemId)
        // Example: queue ids [10, 11, 12], current 11 at index 1, so index 2 gives 12 and
        // inserting before 12 places the video right after the current item. If the current item
        // is last, no item follows, and INVALID_ITEM_ID appends at the end.
        val nextItemId = current?.let { status.getQueueItem(it + 1)?.itemId } ?: MediaQueueItem.INVALID_ITEM_ID
        // The label at which in the dialog's items picks the action; "Add to Queue" and any other
        // label fall to the else branch, which appends.
        when ((dialog as VideoSourceDialogFragment).items[which]) {
            "Play Now" -> remoteMediaClient.queueInsertAndPlayItem(queueItem, nextItemId, null)
            "Play Next" -> remoteMediaClient.queueInsertItems(arrayOf(queueItem), nextItemId, null)
            else -> remoteMediaClient.queueInsertItems(arrayOf(queueItem), MediaQueueItem.INVALID_ITEM_ID, null)
        }
    }

    /**
     * Recomputed on every read: media.tags split at commas, then each piece at spaces, e.g.
     * "funny, cats dogs" gives ["funny", "", "cats", "dogs"]; an empty tags string gives [""].
     */
    val tagList: ArrayList<String>
        get() {
            val list = ArrayList<String>()
            val tagList = media.tags
            val commaSeparateTags = tagList.split(",")
            for (s in commaSeparateTags) {
                val tagsSeparatedBySpace = s.split(" ")
                for (tag in tagsSeparatedBySpace)
                    list.add(tag)
            }
            return list
        }

    /**
     * Request code 57 comes from openWebView; when data is present, its "media" extra replaces
     * media and the screen restarts for it. The !! throws if data arrives without that extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked; any returned data with the extra triggers the reload.
        if (requestCode == 57) {
            if (data != null) {
                media = data.getParcelableExtra("media")!!
                reloadActivity(media)
            }
        }
    }

    /**
     * Marks the result as RESULT_OK and finishes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        this.setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Only logs the new orientation; the rows and views are not rebuilt here.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Timber.d("landscape")
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Timber.d("portrait")
        }


    }

    /**
     * Sets up the toolbar, reads media from the intent, starts the presenter chain and wires every
     * toolbar button. All media-dependent setup sits inside the hasExtra branch; the EventBus
     * subscription and the cast check run either way.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)
        // The toolbar becomes the action bar, so supportActionBar below refers to it.
        setSupportActionBar(findViewById<Toolbar>(ViewIds.videoDetailToolbar))

        val videoDetailBackButton = findViewById<AppCompatImageView>(ViewIds.videoDetailBackButton)
        videoDetailBackButton.setOnClickListener { v ->
            this.setResult(Activity.RESULT_OK)
            finish()
        }

        // Must be assigned before the listeners and the timer below run, since they all use
        // activity.
        activity = this

        // Without a "media" extra, media stays unset and none of the handlers that read it are
        // registered.
        if (this.intent.hasExtra("media")) {
            media = this.intent.getParcelableExtra("media")!!
            showComments = this.intent.getBooleanExtra("showComments", false)

            // channelId 0 means the video has no channel, so the subscribe button is hidden.
            if (media.channelId != 0) {
                val subscribeVideoToolbarButton = findViewById<AppCompatButton>(ViewIds.subscribeVideoToolbarButton)
                subscribeVideoToolbarButton.visibility = View.VISIBLE
            } else {
                val subscribeVideoToolbarButton = findViewById<AppCompatButton>(ViewIds.subscribeVideoToolbarButton)
                subscribeVideoToolbarButton.visibility = View.GONE
            }

            // isSubscribed 1 shows the unsubscribe label; any other value shows subscribe.
            if (media.isSubscribed == 1) {
                val subscribeVideoToolbarButton = findViewById<AppCompatButton>(ViewIds.subscribeVideoToolbarButton)
                subscribeVideoToolbarButton.text = activity.getString(R.string.unsubscribe)
            } else {
                val subscribeVideoToolbarButton = findViewById<AppCompatButton>(ViewIds.subscribeVideoToolbarButton)
                subscribeVideoToolbarButton.text = activity.getString(R.string.subscribe)
            }

            // Log the view once, one second after opening
            disposables.add(Completable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(::logEvent)
            )

            // The action bar title is blanked.
            supportActionBar?.title = ""
            // showVideo builds the rows; the related videos request then leads to
            // showRelatedVideos and, from there, to comments.
            presenter.showVideo(media)
            presenter.loadRelatedVideos(media)

            // Drawer open switches the bar to comment entry; drawer closed restores the share
            // buttons and clears typed text, via setCommentMode.
            disposables.add(DrawerStateObservable(this)
                .observe()
                .subscribe { state ->
                    when (state) {
                        DrawerState.OPENED -> {
                            setCommentMode(true)
                        }
                        DrawerState.CLOSED -> {
                            setCommentMode(false)
                        }
                    }
                }
            )

            // Empty text is ignored, while whitespace-only text counts as text and is posted;
            // after posting, focus is cleared and the keyboard hidden.
            val sendCommentButton = findViewById<ImageButton>(ViewIds.sendCommentButton)
            sendCommentButton.setOnClickListener {
                if (findViewById<EditText>(ViewIds.commentEditText).text.toString().count() > 0) {
                    postComment(media, findViewById<EditText>(ViewIds.commentEditText).text.toString())

                    findViewById<EditText>(ViewIds.commentEditText).clearFocus()
                    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.commentEditText).windowToken, 0)
                }
            }

            // Opens a plain-text ACTION_SEND with the page URL, via shareMedia.
            val buttonShare = findViewById<ImageButton>(ViewIds.buttonShare)
            buttonShare.setOnClickListener { shareMedia() }

            // Sends the page URL to an explicit share activity in another app. If startActivity
            // throws, for example because that app is missing, the catch opens the web sharer with
            // the URL as its u parameter. The share is logged on either path.
            val facebookShare = findViewById<ImageButton>(ViewIds.facebookShare)
            facebookShare.setOnClickListener {
                val url = media.pageUrl
                try {
                    val intent = Intent()
                    intent.setClassName(
                        "com.facebook.katana",
                        "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")
                    intent.action = Intent.ACTION_SEND
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, url)
                    startActivity(intent)

                    trackShareEvents()
                } catch (e: Exception) {
                    e.printStackTrace()

                    trackShareEvents()
                    val sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=$url"
                    val fbIntent = Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl))
                    startActivity(fbIntent)
                }
            }

            // The comment badge scrolls the list to the Comments divider.
            val commentButton = findViewById<BadgeHolderLayout>(ViewIds.commentButton)
            commentButton.setOnClickListener { scrollToCommentDivider() }

            // The target state is the opposite of the current one: "0" to unsubscribe, "1" to
            // subscribe.
            val subscribeVideoToolbarButton = findViewById<AppCompatButton>(ViewIds.subscribeVideoToolbarButton)
            subscribeVideoToolbarButton.setOnClickListener {
                val status = if (media.isSubscribed == 1) "0" else "1"

                val appUser = User.getInstance()
                // The request is sent only for a logged-in user on a video with a channel;
                // anything else opens LoginActivity with request code 4, which onActivityResult
                // does not handle.
                if (media.channelId != 0 && appUser != null && appUser.isLoggedIn) {
                    toggleSubscription(status)
                } else {
                    val loginIntent = Intent(activity, LoginActivity::class.java)
                    loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    activity.startActivityForResult(loginIntent, 4)
                }
            }

            val castVideoDetail = findViewById<AppCompatImageView>(ViewIds.castVideoDetail)
            castVideoDetail.setOnClickListener {
                showQueuePopup()
            }

            // Singular label only for 1 and -1, e.g. 0 gives "0 Clamors" and -1 gives "-1 Clamor".
            // This server score may be replaced below by a recent local vote.
            val score = media.voteInfo?.score
            if (score == 1 || score == -1) {
                val rumblesToolbarCount = findViewById<AppCompatTextView>(ViewIds.rumblesToolbarCount)
                rumblesToolbarCount.text = score.toString() + " Clamor"
            } else {
                val rumblesToolbarCount = findViewById<AppCompatTextView>(ViewIds.rumblesToolbarCount)
                rumblesToolbarCount.text = score.toString() + " Clamors"
            }

            // Both vote buttons pass the count view so the response can update it in place.
            val rumbleToolbarUp = findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarUp)
            rumbleToolbarUp.setOnClickListener {
                val count = findViewById<AppCompatTextView>(ViewIds.rumblesToolbarCount)
                sendVote("UpVote", media, count)
            }
            val rumbleToolbarDown = findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarDown)
            rumbleToolbarDown.setOnClickListener {
                val count = findViewById<AppCompatTextView>(ViewIds.rumblesToolbarCount)
                sendVote("DownVote", media, count)
            }

            // The device's stored vote for this feedId, a JsonObject read here for its score, vote
            // and time keys; null when this device has not voted.
            val vote = Utils.findVoteByMediaId(activity, media.feedId)
            if (vote != null) {
                val savedScore = vote.get("score").asInt
                val userVote = vote.get("vote").asInt
                // A stored 1 highlights the up button and -1 the down button; other values leave
                // both as laid out.
                if (userVote == 1) {
                    val rumblesToolbar = findViewById<LinearLayout>(ViewIds.rumblesToolbar)
                    setRumbleButtons(true, rumblesToolbar)
                } else if (userVote == -1) {
                    val rumblesToolbar = findViewById<LinearLayout>(ViewIds.rumblesToolbar)
                    setRumbleButtons(false, rumblesToolbar)
                }

                // check time
                val time = vote.get("time").asLong
                val curDate = Date()
                val curTime = curDate.time
                // Elapsed whole minutes, truncated, e.g. a stored time 899,000 ms ago gives 14, so
                // the local score is still used.
                val timeInMinutes = (curTime - time) / 60000

                Timber.d("")

                // For 15 minutes or more the server's score from media is shown. Within 15 minutes
                // savedScore from this device is used, so the user's own vote is not hidden by a
                // score that may not include it yet.
                if (timeInMinutes >= 15) {
                    if (score == 1 || score == -1) {
                        val rumblesToolbarCount = findViewById<AppCompatTextView>(ViewIds.rumblesToolbarCount)
                        rumblesToolbarCount.text = score.toString() + " Clamor"
                    } else {
                        val rumblesToolbarCount = findViewById<AppCompatTextView>(ViewIds.rumblesToolbarCount)
                        rumblesToolbarCount.text = score.toString() + " Clamors"
                    }
                } else {
                    if (savedScore == 1 || savedScore == -1) {
                        val rumblesToolbarCount = findViewById<AppCompatTextView>(ViewIds.rumblesToolbarCount)
                        rumblesToolbarCount.text = savedScore.toString() + " Clamor"
                    } else {
                        val rumblesToolbarCount = findViewById<AppCompatTextView>(ViewIds.rumblesToolbarCount)
                        rumblesToolbarCount.text = savedScore.toString() + " Clamors"
                    }
                }
            }
        }

        // Any SendMedia posted with a non-null media reopens this screen for that video;
        // registered even without an intent extra.
        EventBus.observe(SendMedia::class.java)
            .subscribe { x ->
                val newMedia = x.media
                if (newMedia != null) {
                    reloadActivity(newMedia)
                }
            }.let { disposables.add(it) }


        // getSharedInstance throws a RuntimeException when the cast framework can't load; then
        // only a debug line is logged and the cast button keeps its layout visibility.
        var castSession: CastSession? = null
        try {
            castSession = CastContext.getSharedInstance(activity).sessionManager.currentCastSession
            // Hidden when no session is connected; nothing in this class makes it visible again.
            if (castSession == null || !castSession.isConnected) {
                val castVideoDetail = findViewById<AppCompatImageView>(ViewIds.castVideoDetail)
                castVideoDetail.visibility = View.GONE
            }
        } catch (e: RuntimeException) {
            Timber.d("No acceptable module found. Local version is 0 and remote version is 0.")
        }
    }


    /**
     * Disposes every collected subscription before the activity is torn down.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Reads the media saved by onSaveInstanceState and restarts through reloadActivity, which
     * finishes this instance. The cast throws if the bundle has no "media".
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        media = savedInstanceState?.getParcelable<VideoItem>("media") as VideoItem
        reloadActivity(media)

        Timber.d("onRestoreInstanceState")
    }

    /**
     * Saves the current media, including subscription changes made by toggleSubscription.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putParcelable("media", this.media)

        Timber.d("onSaveInstanceState")
    }

    /**
     * Scrolls until the last VideoStats row is visible; pos 0 means none exists. Unlike
     * scrollToCommentDivider, the row is not pinned to the top.
     */
    fun scrollToVideoStats() {
        var pos = 0
        for ((index, item) in adapterList.withIndex()) {
            if (item.type === VideoDetailType.VideoStats) {
                pos = index
            }
        }

        if (pos != 0) {
            val recyclerView = findViewById<RecyclerView>(ViewIds.mediaRecyclerView)
            recyclerView.scrollToPosition(pos)
        }
    }

    /**
     * Implicit plain-text share of the title as subject and the page URL as text, started without
     * a chooser.
     */
    fun shareMedia() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, media.title)
        shareIntent.putExtra(Intent.EXTRA_TEXT, media.pageUrl)
        shareIntent.type = "text/plain"

        startActivity(shareIntent)
    }

    /**
     * Counts pieces between single spaces after removing carriage returns, so "a  b" counts 3 and
     * "" counts 1.
     */
    private fun countWords(s: String): Int {
        return s.replace("\r", "").split(" ").size
    }

    /**
     * Legacy mode turns the <br /> separators from showVideo into line breaks.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun fromHtml(source: String): Spanned {
        return HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Appends a divider (titled "Comments" only when comments exist), then one row per comment,
     * and updates the badge with the count.
     */
    override fun showComments(comments: ArrayList<Comment>) {
        if (comments.count() > 0) {
            adapterList.add(VideoDetail(VideoDetailType.Divider, media, null, null, null, "Comments", isNewRequest = true, adView = null))
        } else {
            adapterList.add(VideoDetail(VideoDetailType.Divider, media, null, null, null, null, isNewRequest = true, adView = null))
        }

        for (c in comments) {
            adapterList.add(VideoDetail(VideoDetailType.Comment, media, c, null, null, null, isNewRequest = true, adView = null))
        }

        adapter.notifyDataSetChanged()

        val commentButton = findViewById<BadgeHolderLayout>(ViewIds.commentButton)
        // The badge shows the comment count, animated.
        commentButton.setCountWithAnimation(comments.count())

        // Closing divider after the comments; appendComment inserts new comments before the last
        // row, so they land just after the existing ones.
        if (comments.count() > 0) {
            adapterList.add(VideoDetail(VideoDetailType.Divider, media, null, null, null, null, isNewRequest = true, adView = null))
        }

        // Scrolls only when the screen was opened with showComments, and only after the rows
        // exist.
        if (showComments) {
            scrollToCommentDivider()
        }
    }

    /**
     * Opens the URL in WebViewActivity with the current media; the result returns under request
     * code 57 in onActivityResult.
     */
    fun openWebView(url: String) {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("media", media)
        startActivityForResult(intent, 57)
    }

    /**
     * Sends the channel id as "ucId" and the target state as plain-text parts. On confirmed
     * success it flips media's subscription fields and label, saves the state through Utils, posts
     * SubscribeResult and refreshes the rows.
     */
    fun toggleSubscription(state: String) {
        val map = HashMap<String, RequestBody>()
        val body = Utils.toPlainTextBody(media.channelId.toString())
        map["ucId"] = body
        val statusBody = Utils.toPlainTextBody(state)
        map["state"] = statusBody

        // Asynchronous; Retrofit on Android delivers these callbacks on the main thread, so the
        // views can be updated inside them.
        ApiClient.createService(ApiService::class.java).postJson("https://clamor.example/api/User/ToggleUCSubscription", map)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                    // A non-successful HTTP response shows nothing.
                    if (response != null && response.isSuccessful) {
                        // A body without "is_success", or with it false, shows the same channel
                        // toast.
                        if (!response.body()!!.has("is_success")) {
                            Toast.makeText(this@VideoDetailActivity, "Video does not belong to any channel", Toast.LENGTH_SHORT).show()
                        } else {
                            val isSuccess = response.body()!!.get("is_success")
                            if (isSuccess.asBoolean) {
                                // Example: subscriberCount 10 and state "1" give 11 and
                                // isSubscribed 1; state "0" gives 9 and 0.
                                if (state == "0") {
                                    media.subscriberCount = media.subscriberCount - 1
                                    media.isSubscribed = 0
                                } else {
                                    media.subscriberCount = media.subscriberCount + 1
                                    media.isSubscribed = 1
                                }

                                if (media.isSubscribed == 1) {
                                    val subscribeVideoToolbarButton = findViewById<AppCompatButton>(ViewIds.subscribeVideoToolbarButton)
                                    subscribeVideoToolbarButton.text = activity.getString(R.string.unsubscribe)
                                } else {
                                    val subscribeVideoToolbarButton = findViewById<AppCompatButton>(ViewIds.subscribeVideoToolbarButton)
                                    subscribeVideoToolbarButton.text = activity.getString(R.string.subscribe)
                                }

                                // state is only ever "0" or "1" here, so parseInt yields 0 or 1.
                                Utils.saveSubscription(activity, media.channelId, Integer.parseInt(state))
                                // Lets other subscribers on the EventBus reflect the change.
                                EventBus.post(SubscribeResult(media, state))

                                adapter.notifyDataSetChanged()
                            } else {
                                Toast.makeText(this@VideoDetailActivity, "Video does not belong to any channel", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }

                // Every transport failure shows the login message, whatever its cause.
                override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                    Toast.makeText(activity, "You must be logged in to perform this action", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Rebuilds the rows from scratch: Title, Video, Ad1, Username, then description batches, each
     * followed by Ad2 to Ad6 in turn (Ad1 after the fifth), then Ad7. A null media returns before
     * adapterList and adapter exist; mediaDescription must not be null.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun showVideo(media: VideoItem?) {
        media ?: return
        val lines = media.mediaDescription!!.lines()

        adapterList = ArrayList()
        adapterList.add(VideoDetail(type = VideoDetailType.Title, media = media, isNewRequest = true, adView = null))
        adapterList.add(VideoDetail(type = VideoDetailType.Video, media = media, isNewRequest = true, adView = null))
        adapterList.add(VideoDetail(type = VideoDetailType.Ad1, media = media, isNewRequest = true, adView = null))
        // Username ends up at index 3, which appendComment relies on when it updates
        // totalComments.
        adapterList.add(VideoDetail(type = VideoDetailType.Username, isNewRequest = true, media = media, adView = null))

        var descriptionBatch = ""
        var currentWordCount = 0
        var interstitialIndex = 1

        // The description is split into batches of about descriptionLimit words, each followed by an ad
        for (line in lines) {
            // Blank lines are skipped, so they add neither a separator nor words.
            if (line == "") {
                continue
            }
            // Lines within a batch are joined with <br />.
            if (descriptionBatch.count() > 0) {
                descriptionBatch += "<br />"
            }
            descriptionBatch += line
            currentWordCount += countWords(line)

            // Checked after a whole line, so a batch can pass the limit, e.g. 150 + 80 words
            // closes at 230.
            if (currentWordCount >= descriptionLimit) {
                adapterList.add(VideoDetail(VideoDetailType.Description, media = media, isNewRequest = true, description = fromHtml("$descriptionBatch<br />"), adView = null))

                var type: VideoDetailType
                // First closed batch gets Ad2, second Ad3, through Ad6 for the fifth; from the
                // sixth on, Ad1 repeats.
                when (interstitialIndex) {
                    1 -> type = VideoDetailType.Ad2
                    2 -> type = VideoDetailType.Ad3
                    3 -> type = VideoDetailType.Ad4
                    4 -> type = VideoDetailType.Ad5
                    5 -> type = VideoDetailType.Ad6
                    else -> type = VideoDetailType.Ad1
                }

                adapterList.add(VideoDetail(type, media = media, isNewRequest = true, adView = null))

                descriptionBatch = ""
                currentWordCount = 0
                interstitialIndex++
            }
        }

        // Leftover lines form a final Description with no ad after it.
        if (descriptionBatch.count() > 0) {
            adapterList.add(VideoDetail(VideoDetailType.Description, media = media, isNewRequest = true, description = fromHtml("$descriptionBatch<br />"), adView = null))
        }

        // A trailing ad is dropped, since Ad7 is always appended at the end
        val lastAdapterType = adapterList[adapterList.size - 1].type
        // Checks whether the last row is any ad type.
        val isInterstitialType = listOf(VideoDetailType.Ad1, VideoDetailType.Ad2, VideoDetailType.Ad3, VideoDetailType.Ad4, VideoDetailType.Ad5, VideoDetailType.Ad6, VideoDetailType.Ad7).contains(lastAdapterType)
        // Happens when the description ends exactly on a batch boundary, e.g. one 200-word batch
        // leaves Description, Ad2; Ad2 is dropped so Ad7 follows the text directly. With no
        // description the last row is Username and nothing is removed.
        if (isInterstitialType) {
            val penultimateVideoDetail = adapterList[adapterList.size - 2]
            adapterList[adapterList.size - 2] = penultimateVideoDetail
            adapterList.removeAt(adapterList.size - 1)
        }
        adapterList.add(VideoDetail(VideoDetailType.Ad7, media = media, isNewRequest = true, adView = null))

        // A new layout manager is created on every call, and scrollToCommentDivider uses this one.
        linearLayoutManager = LinearLayoutManager(this@VideoDetailActivity)
        val mediaRecyclerView = findViewById<RecyclerView>(ViewIds.mediaRecyclerView)
        mediaRecyclerView.layoutManager = linearLayoutManager
        // The adapter holds this same list, so later appends show after notifyDataSetChanged.
        adapter = VideoDetailAdapter(activity, adapterList)
        val recyclerView = findViewById<RecyclerView>(ViewIds.mediaRecyclerView)
        recyclerView.adapter = adapter
    }

    /**
     * Starts a fresh instance for the given media and finishes this one; only media is passed, so
     * showComments defaults to false.
     */
    fun reloadActivity(media: VideoItem) {
        Timber.d("RELOAD VIEW %s", media.title)
        val intent = Intent(this, VideoDetailActivity::class.java)
        intent.putExtra("media", media)
        startActivity(intent)
        finish()
    }

    /**
     * The presenter resolves the URL into a video, using activity as the context.
     */
    fun handleUrl(url: String) {
        presenter.loadMediaFromUrl(activity, url)
    }

    /**
     * Adds a "Video stats" divider and row when stats exist, then asks for related videos.
     */
    override fun showMediaStats(stats: MediaStats?) {
        if (stats != null) {
            adapterList.add(VideoDetail(VideoDetailType.Divider, media, null, null, null, "Video stats", isNewRequest = true, adView = null))
            adapterList.add(VideoDetail(VideoDetailType.VideoStats, media, null, null, null, null, isNewRequest = true, adView = null))
        }
        presenter.loadRelatedVideos(media)
    }

    /**
     * Appends the related videos under their own divider, refreshes the list, then asks for
     * comments, so comment rows always come after related ones.
     */
    override fun showRelatedVideos(related: ArrayList<VideoItem>) {
        // Added only while the list has no stats entry, so the stats are never listed twice.
        if (adapterList.none { it.type === VideoDetailType.VideoStats }) {
            adapterList.add(VideoDetail(VideoDetailType.Divider, media, null, null, null, "Video stats", isNewRequest = true, adView = null))
            adapterList.add(VideoDetail(VideoDetailType.VideoStats, media = media, isNewRequest = true, adView = null))
        }
        // Each related row carries its own VideoItem m, not the screen's media.
        adapterList.add(VideoDetail(VideoDetailType.Divider, media, null, null, null, "Related videos", isNewRequest = true, adView = null))

        for (m in related) {
            adapterList.add(VideoDetail(VideoDetailType.Related, m, null, null, null, null, isNewRequest = true, adView = null))
        }

        adapter.notifyDataSetChanged()

        // Continues the chain; the result arrives in showComments.
        presenter.loadComments(media)
    }

    /**
     * Hands the text to the presenter, together with the media it belongs to.
     */
    fun postComment(media: VideoItem, message: String) {
        presenter.addComment(activity, media, message)
    }

    /**
     * Inserts one comment row before the last row and adds 1 to the Username row's totalComments,
     * then refreshes the whole list.
     */
    fun appendComment(comment: Comment) {
        // Example: 20 rows put the comment at index 19 and move the old last row to 20. The list
        // must not be empty.
        val pos = adapterList.size - 1
        adapterList.add(pos, VideoDetail(VideoDetailType.Comment, media, comment, null, null, null, isNewRequest = true, adView = null))

        // Increment comment count
        val usernameItem = adapterList[3]
        var totalComments = usernameItem.totalComments
        // A null count stays null.
        if (totalComments != null) {
            totalComments += 1
        }

        usernameItem.totalComments = totalComments
        adapterList[3] = usernameItem

        adapter.notifyDataSetChanged()
    }

    /**
     * true hides the share and comment buttons, shows send and anchors the text field left of it;
     * false reverses that and clears the typed text.
     */
    private fun setCommentMode(toValue: Boolean) {
        val p = findViewById<EditText>(ViewIds.commentEditText).layoutParams as RelativeLayout.LayoutParams
        p.marginEnd = dpToPx(10)

        if (toValue) {
            val facebookShare = findViewById<ImageButton>(ViewIds.facebookShare)
            facebookShare.visibility = View.GONE
            val buttonShare = findViewById<ImageButton>(ViewIds.buttonShare)
            buttonShare.visibility = View.GONE
            val commentButton = findViewById<BadgeHolderLayout>(ViewIds.commentButton)
            commentButton.visibility = View.GONE
            val sendCommentButton = findViewById<ImageButton>(ViewIds.sendCommentButton)
            sendCommentButton.visibility = View.VISIBLE
            // addRule replaces the earlier LEFT_OF anchor; assigning layoutParams back applies the
            // change.
            p.addRule(RelativeLayout.LEFT_OF, sendCommentButton.id)
            val commentEditText = findViewById<EditText>(ViewIds.commentEditText)
            commentEditText.layoutParams = p
        } else {
            val facebookShare = findViewById<ImageButton>(ViewIds.facebookShare)
            facebookShare.visibility = View.VISIBLE
            val buttonShare = findViewById<ImageButton>(ViewIds.buttonShare)
            buttonShare.visibility = View.VISIBLE
            val commentButton = findViewById<BadgeHolderLayout>(ViewIds.commentButton)
            commentButton.visibility = View.VISIBLE
            val sendCommentButton = findViewById<ImageButton>(ViewIds.sendCommentButton)
            sendCommentButton.visibility = View.GONE

            val commentEditText = findViewById<EditText>(ViewIds.commentEditText)
            commentEditText.clearFocus()
            // Typed text is discarded when comment mode ends.
            commentEditText.editableText.clear()
            p.addRule(RelativeLayout.LEFT_OF, commentButton.id)
            commentEditText.layoutParams = p
        }
    }

    /**
     * voted true highlights up and dims down; false does the opposite. Selected buttons get the
     * selected background and a white tint; the other button gets the plain background and a grey
     * tint (153, 153, 153).
     */
    private fun setRumbleButtons(voted: Boolean, rumbleToolbarButtons: View) {
        if (voted) {
            val rumbleToolbarUp = rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarUp)
            // Already up and not down: nothing changes.
            if (rumbleToolbarUp.isSelected && !rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarDown).isSelected) {
                return
            }

            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarUp).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_left_selected)
            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarUp).setColorFilter(Color.rgb(255, 255, 255))
            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarUp).isSelected = true

            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarDown).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_right)
            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarDown).setColorFilter(Color.rgb(153, 153, 153))
            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarDown).isSelected = false
        } else {
            val rumbleToolbarDown = rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarDown)
            // Already down and not up: nothing changes.
            if (rumbleToolbarDown.isSelected && !rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarUp).isSelected) {
                return
            }

            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarDown).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_right_selected)
            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarDown).setColorFilter(Color.rgb(255, 255, 255))
            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarDown).isSelected = true

            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarUp).background = ContextCompat.getDrawable(RumbleApp.getAppContext(), R.drawable.round_corner_stepper_left)
            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarUp).setColorFilter(Color.rgb(153, 153, 153))
            rumbleToolbarButtons.findViewById<AppCompatImageButton>(ViewIds.rumbleToolbarUp).isSelected = false
        }
    }

    /**
     * Logged-out users are sent to LoginActivity with request code 4. Otherwise the vote is
     * posted, and a returned score updates the count text, the button highlight and the stored
     * vote.
     */
    private fun sendVote(voteType: String, media: VideoItem, rumblesToolbarCount: AppCompatTextView) {
        val appUser = User.getInstance()
        if (appUser == null || !appUser.isLoggedIn) {
            val loginIntent = Intent(activity, LoginActivity::class.java)
            loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivityForResult(loginIntent, 4)
        } else {
            // voteType is "UpVote" or "DownVote" from the toolbar buttons and picks the endpoint;
            // the media's apiAccessKey goes in the k query parameter.
            val url = "https://clamor.example/api/ClamorsVoting/$voteType?k=" + media.apiAccessKey
            Timber.d("VOTE URL $url")

            val map = HashMap<String, RequestBody>()
            // Form parts: type "1" and the video's feedId as id.
            map["type"] = Utils.toPlainTextBody("1")
            map["id"] = Utils.toPlainTextBody(media.feedId.toString())

            ApiClient.createService(ApiService::class.java).postJson(url, map)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        // Retrofit gives a null body for non-2xx responses, so those are ignored.
                        if (response.body() == null) {
                            return
                        }
                        Timber.d("CLAMOR VOTE " + response.body()!!)

                        // Without "return", only an "error" object produces a toast: an exact
                        // already-voted message gets its own text, any other message shows the
                        // login text.
                        if (!response.body()!!.has("return")) {
                            if (response.body()!!.has("error")) {
                                val errorMessage = response.body()!!.getAsJsonObject("error").get("msg")

                                if (errorMessage.asString == "User has already voted on this content.") {
                                    Toast.makeText(activity, "You have already voted on this content.", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(activity, "You must be logged in to perform this action.", Toast.LENGTH_LONG).show()
                                }
                            }
                        } else {
                            val returnObj = response.body()!!.get("return")
                            // The server's new score; the label keeps the same singular rule for 1
                            // and -1.
                            val score = returnObj.asJsonObject.get("score").asInt

                            if (score == 1 || score == -1) {
                                rumblesToolbarCount.text = score.toString() + " Clamor"
                            } else {
                                rumblesToolbarCount.text = score.toString() + " Clamors"
                            }

                            // Highlights the chosen button and persists the vote direction and
                            // score through Utils.saveVote, the stored vote that onCreate reads
                            // back.
                            if (voteType == "UpVote") {
                                val rumblesToolbar = findViewById<LinearLayout>(ViewIds.rumblesToolbar)
                                setRumbleButtons(true, rumblesToolbar)
                                Utils.saveVote(activity, media, true, score)
                            } else {
                                val rumblesToolbar = findViewById<LinearLayout>(ViewIds.rumblesToolbar)
                                setRumbleButtons(false, rumblesToolbar)
                                Utils.saveVote(activity, media, false, score)
                            }
                        }
                    }

                    // Failures are only logged; the count and buttons stay as they were.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Timber.d("CLAMOR VOTE " + t.localizedMessage)
                    }
                })
        }
    }
}
