/*
 * Shows a web page whose address comes from the starting intent's "url" extra and returns that
 * intent's "media" item as its result. onCreate reads both extras, clears the title, adds an up
 * button, enables JavaScript and sets a client that keeps followed links in the same WebView
 * before loading the address. Leaving by the back key or by the toolbar's up button both set
 * RESULT_OK with that media item, so a caller that started this activity for a result gets it back
 * either way.
 */
package com.zalnevio.goodio.ui.webview

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalnevio.goodio.R
import com.zalnevio.goodio.ViewIds
import com.zalnevio.goodio.models.VideoItem

class WebViewActivity : AppCompatActivity() {

    private var url: String? = null
    private var media: VideoItem? = null

    init {
        io.reactivex.disposables.CompositeDisposable()
    }

    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("media", media)
        setResult(RESULT_OK, returnIntent)
        super.onBackPressed()
    }

    fun getUrl(): String? {
        return url
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        title = ""
        url = intent.extras?.getString("url")
        media = intent.getParcelableExtra("media")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<WebView>(ViewIds.rumbleWebview).settings.javaScriptEnabled = true
        findViewById<WebView>(ViewIds.rumbleWebview).webViewClient = object : WebViewClient() {
            // Both overloads load the requested address in this same view and return true to mark
            // it as handled; this one serves systems older than Android N and the next one serves
            // newer ones.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                view.loadUrl(request.url.toString())
                return true
            }
        }
        findViewById<WebView>(ViewIds.rumbleWebview).loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val returnIntent = Intent()
                returnIntent.putExtra("media", media)
                setResult(RESULT_OK, returnIntent)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
