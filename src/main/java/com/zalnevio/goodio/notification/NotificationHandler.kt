package com.zalnevio.goodio.notification

import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.RumbleApi
import com.zalnevio.goodio.RumbleApp
import com.zalnevio.goodio.models.VideoItem
import com.zalnevio.goodio.ui.main.RumbleMainActivity
import com.onesignal.a1
import com.onesignal.o0
import c.b.d.f_2
import c.b.d.i_2
import c.b.d.o
import i.b_2
import i.d_2
import i.l

class NotificationHandler : a1.y {

    /**
     * Routes a notification. An "url-args" value wins over the notification link, and the
     * presenter defaults to "app" when none is given.
     */
    override fun a(result: o0) {


        // Get custom datas from notifications
        val jsonData = result.a.a.e
        var presenter = "app"

        if (jsonData != null && jsonData.has("presenter"))
             presenter = jsonData.get("presenter") as String

        if (jsonData != null && jsonData.has("url-args")) {
            val url: String = jsonData.get("url-args") as String
            timber.log.Timber.d("NOTICATON PRESENTER $presenter")
            routeNotification(url, presenter)
        }
        else {
            // Used only without "url-args"; when the link is null as well, nothing is opened.
            val link: String?= result.a.a.f
            if (link != null)
                routeNotification(link, presenter)
        }
    }

    private fun routeNotification(url: String, presenter: String) {

        // Presenter values other than app, webview or browser are silently ignored.
        when(presenter) {
            "app" -> fetchMedia(url)
            "webview" -> openWebview(url)
            "browser" -> openBrowser(url)
        }
    }

    private fun fetchMedia(url: String) {

        val client: RumbleApi = ApiClient.createService(RumbleApi::class.java)

        val resp: b_2<i_2> = client.fetchRest(url)

        resp.a(MediaCallback(url))
    }

    private fun openWebview(url: String) {
        val i = Intent(RumbleApp.getAppContext(), RumbleMainActivity::class.java)
        i.putExtra("notification", "yes")
        i.putExtra("presenter", "webview")
        i.putExtra("url", url)
        // Android requires a new task flag when an activity is started from the application
        // context.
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

    class MediaCallback(private val url: String): d_2<i_2> {
        /**
         * Only the first element of the response body becomes the media item. An empty body opens
         * the main screen without media.
         */
        override fun a(call: b_2<i_2>, response: l<i_2>) {
            if (response.c()) {
                if (response.a()!!.size() > 0) {
                    val jsonMedia = response.a()?.get(0) as o
                    val gson = f_2()
                    val videoItem = gson.a(jsonMedia, VideoItem::class.java)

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

        /**
         * Failures are only logged, so no screen is opened.
         */
        override fun a(call: b_2<i_2>, t: Throwable) {
            Crashlytics.logException(t)
        }
    }

}
