/*
 * Fetches and posts video detail data through ApiClient and hands the results to a VideoDetailView
 * or straight to a VideoDetailActivity. Every request is enqueued asynchronously, and each success
 * path parses JSON with Gson before calling back; failures are only logged or reported to
 * Crashlytics. view is nullable and read at callback time, so setting it to null stops related
 * videos and comments from being delivered. LoadMediaStatsCallback is a separate callback class
 * that reaches the view through a presenter set on it beforehand.
 */
package com.zalnevio.goodio.ui.videodetail

import android.content.Intent
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.Comment
import com.zalnevio.goodio.LoginActivity
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.User
import com.zalnevio.goodio.Utils
import com.zalnevio.goodio.models.VideoItem
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class VideoDetailPresenter(var view: VideoDetailView?) {

    /**
     * Asks for up to 8 related items for the media's feedId and converts each JSON object into a
     * VideoItem in server order. Unsuccessful responses are dropped without a call to the view.
     */
    fun loadRelatedVideos(item: VideoItem) {
        val api = "https://rumble.com/rest2.php?related=1&limit=8&fid=" + item.feedId
        Timber.d("Related video api call %s", api)
        val call = ApiClient.createService(ApiService::class.java)
                .fetchJsonList(api)
        call.enqueue(object : Callback<List<JsonObject>> {
            override fun onResponse(call: Call<List<JsonObject>>?, response: Response<List<JsonObject>>?) {
                if (response != null && response.isSuccessful) {
                    val items = ArrayList<VideoItem>()
                    Log.d("get related videos", response.body().toString())
                    for (group in response.body()!!) {
                        val item = Gson().fromJson(group, VideoItem::class.java)
                        items.add(item)
                    }
                    view?.showRelatedVideos(items)
                }
            }

            override fun onFailure(call: Call<List<JsonObject>>?, t: Throwable?) {
                Log.d("get related videos", t?.localizedMessage)
            }
        })
    }

    fun showVideo(item: VideoItem) {
        view?.showVideo(item)
    }

    /**
     * Keeps only comments whose c_deleted string is "0". A JSON null extData is replaced with an
     * empty object before Gson maps the comment, so Gson builds an empty extData instead of null.
     */
    fun loadComments(item: VideoItem) {
        val api = "https://rumble.com/rest2.php?comment=1&fid=" + item.feedId
        val call = ApiClient.createService(ApiService::class.java)
                .fetchJsonList(api)
        call.enqueue(object : Callback<List<JsonObject>> {
            override fun onResponse(call: Call<List<JsonObject>>?, response: Response<List<JsonObject>>?) {
                if (response != null && response.isSuccessful) {
                    val comments = ArrayList<Comment>()
                    for (group in response.body()!!) {
                        if (group.get("c_deleted").asString == "0") {
                            if (group.get("extData").isJsonNull) {
                                group.add("extData", JsonObject())
                            }
                            val comment = Gson().fromJson(group, Comment::class.java)
                            comments.add(comment)
                        }
                    }
                    view?.showComments(comments)
                }
            }

            override fun onFailure(call: Call<List<JsonObject>>?, t: Throwable?) {
                Log.d("get comments", t?.localizedMessage)
            }
        })
    }

    /**
     * Posts the message with reply set to "0" to the CommentAdd endpoint, built from fileId and
     * apiAccessKey. On a return object it builds a local Comment from the message, the current
     * user's name, the current time and the returned commentId, and appends it through the
     * activity without reloading the list. Logged-out users go to LoginActivity with request code
     * 4.
     */
    fun addComment(activity: VideoDetailActivity, media: VideoItem, message: String) {
        val api = "https://rumble.com/api/Media.f" + media.fileId + "." + media.apiAccessKey + "/CommentAdd"
        val user = User.getInstance()
        if (user != null && user.isLoggedIn) {
            val request = HashMap<String, RequestBody>()
            request["msg"] = Utils.toPlainTextBody(message)
            request["reply"] = Utils.toPlainTextBody("0")
            ApiClient.createService(ApiService::class.java).postJson(api, request).enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    Timber.d("")
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body?.has("return")!!) {
                            val commentId = response.body()!!["return"].asJsonObject["commentId"].asInt
                            val comment = Comment()
                            comment.text = message
                            comment.username = User.getInstance().name
                            // Stored in whole seconds: the millisecond clock is divided by 1000
                            // and truncated, e.g. 5,999 ms gives 5.
                            comment.date = System.currentTimeMillis() / 1000
                            comment.id = commentId
                            // The profile picture URL is stored without its "https:" scheme
                            comment.profilePicUrl = User.getInstance().pictureUrl?.replace("https:", "") ?: "/i/profile-unknown.gif"
                            activity.appendComment(comment)
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Crashlytics.logException(t)
                }
            })
        } else {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivityForResult(intent, 4)
        }
    }

    /**
     * Fetches media JSON from the given REST url, takes only the first array element as a
     * VideoItem and reloads the activity with it. An empty array does nothing.
     */
    fun loadMediaFromUrl(activity: VideoDetailActivity, url: String) {
        ApiClient.createService(ApiService::class.java).fetchRest(url).enqueue(object : Callback<JsonArray?> {
            override fun onResponse(call: Call<JsonArray?>, response: Response<JsonArray?>) {
                if (response.isSuccessful) {
                    if (response.body()?.size()!! > 0) {
                        val jsonObject = response.body()?.get(0) as JsonObject
                        val media = Gson().fromJson<VideoItem>(jsonObject, VideoItem::class.java)
                        Log.d("MEDIA", media.title)
                        activity.reloadActivity(media)
                    }
                }
            }

            override fun onFailure(call: Call<JsonArray?>, t: Throwable) {
                Crashlytics.logException(t)
                Log.d("GET MEDIA", t.localizedMessage)
            }
        })
    }

    /**
     * Delivers a media's videoStats to the presenter's view. An empty array, or a first object
     * without videoStats, yields null; otherwise the parsed MediaStats is passed on. setPresenter
     * must be called before a response arrives, since onResponse asserts the presenter is
     * non-null. Failures are only logged.
     */
    class LoadMediaStatsCallback : Callback<JsonArray?> {
        private var presenter: VideoDetailPresenter? = null
        fun setPresenter(presenter: VideoDetailPresenter?) {
            this.presenter = presenter
        }

        override fun onResponse(call: Call<JsonArray?>, response: Response<JsonArray?>) {
            if (response.isSuccessful) {
                // An empty array means no stats.
                if (response.body()?.size() == 0) {
                    presenter!!.view?.showMediaStats(null)
                    return
                }
                // Only the first array element is inspected; any others are ignored.
                val jsonObject = response.body()?.get(0) as JsonObject
                val stats: MediaStats?
                if (jsonObject.has("videoStats")) {
                    stats = Gson().fromJson<MediaStats>(jsonObject["videoStats"], MediaStats::class.java)
                    presenter!!.view?.showMediaStats(stats)
                } else {
                    presenter!!.view?.showMediaStats(null)
                }
            }
        }

        override fun onFailure(call: Call<JsonArray?>, t: Throwable) {
            Crashlytics.logException(t)
            Log.d("GET MEDIA", t.localizedMessage)
        }
    }

}
