/*
 * Handles a tapped push notification by reading its extra data, choosing a presenter and opening
 * the main activity in the matching way. The presenter defaults to "app". The target URL comes
 * from the "url-args" extra, or else from the payload's launch URL; if neither is present, nothing
 * happens. For "app", the URL is fetched over the network, and MediaCallback later starts the
 * activity with the first returned item. For "webview" and "browser", the activity starts at once
 * with the URL. Every launch goes through the application context, so each Intent carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.zalnevio.goodio.notification

import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.RumbleApp
import com.zalnevio.goodio.models.VideoItem
import com.zalnevio.goodio.ui.main.RumbleMainActivity
import com.onesignal.OneSignal
import com.onesignal.OSNotificationOpenResult
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationHandler : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult) {


        // Get custom datas from notifications
        val jsonData = result.notification.payload.additionalData
        var presenter = "app"

        if (jsonData != null && jsonData.has("presenter"))
             // The cast throws if a presenter value is present but is not a string.
             presenter = jsonData.get("presenter") as String

        if (jsonData != null && jsonData.has("url-args")) {
            val url: String = jsonData.get("url-args") as String
            timber.log.Timber.d("NOTICATON PRESENTER $presenter")
            routeNotification(url, presenter)
        }
        else {
            val link: String?= result.notification.payload.launchURL
            if (link != null)
                routeNotification(link, presenter)
        }
    }

    private fun routeNotification(url: String, presenter: String) {

        // A presenter other than these three values matches no branch, so nothing is opened.
        when(presenter) {
            "app" -> fetchMedia(url)
            "webview" -> openWebview(url)
            "browser" -> openBrowser(url)
        }
    }

    private fun fetchMedia(url: String) {

        val client: ApiService = ApiClient.createService(ApiService::class.java)

        // The URL is passed to fetchRest as given, and enqueue runs the request asynchronously,
        // reporting back to MediaCallback.
        val resp: Call<JsonArray> = client.fetchRest(url)

        resp.enqueue(MediaCallback(url))
    }

    private fun openWebview(url: String) {
        val i = Intent(RumbleApp.getAppContext(), RumbleMainActivity::class.java)
        i.putExtra("notification", "yes")
        i.putExtra("presenter", "webview")
        i.putExtra("url", url)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        RumbleApp.getAppContext().startActivity(i)
    }

    private fun openBrowser(url: String) {
        val i = Intent(RumbleApp.getAppContext(), RumbleMainActivity::class.java)
        i.putExtra("notification", "yes")
        i.putExtra("presenter", "browser")
        i.putExtra("url", url)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        RumbleApp.getAppContext().startActivity(i)
    }

    /**
     * Keeps the notification URL so that the launched activity receives it along with the parsed
     * item.
     */
    class MediaCallback(private val url: String): Callback<JsonArray> {
        override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
            // An unsuccessful HTTP status starts no activity at all.
            if (response.isSuccessful()) {
                // Only element 0 of the returned array is turned into a VideoItem. An empty array
                // still opens the activity, but without the media, presenter or url extras.
                if (response.body()!!.size() > 0) {
                    val jsonMedia = response.body()?.get(0) as JsonObject
                    val gson = Gson()
                    val videoItem = gson.fromJson(jsonMedia, VideoItem::class.java)

                    val i = Intent(RumbleApp.getAppContext(), RumbleMainActivity::class.java)
                    i.putExtra("media", videoItem)
                    i.putExtra("notification", "yes")
                    i.putExtra("presenter", "app")
                    i.putExtra("url", url)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    RumbleApp.getAppContext().startActivity(i)
                }
                else {
                    val i = Intent(RumbleApp.getAppContext(), RumbleMainActivity::class.java)
                    i.putExtra("notification", "yes")
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    RumbleApp.getAppContext().startActivity(i)
                }
            }
        }

        override fun onFailure(call: Call<JsonArray>, t: Throwable) {
            // Network and conversion failures are only logged, and no activity is opened.
            Crashlytics.logException(t)
        }
    }

}
