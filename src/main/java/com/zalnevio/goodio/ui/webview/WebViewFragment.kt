/*
 * Shows the page at a "url" argument in a WebView inside a fragment. newInstance puts the address
 * into the arguments bundle, onCreate reads it back, and onCreateView, which the framework calls
 * afterwards, loads it with a client that keeps followed links in the same view.
 */
package com.zalnevio.goodio.ui.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.zalnevio.goodio.R

class WebViewFragment : Fragment() {
    private var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web_view, container, false)
        val webView = view.findViewById<WebView>(R.id.rumbleWebview)
        webView.webViewClient = UrlClient()
        webView.loadUrl(url)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val argument = arguments
        if(argument != null) {
            url = argument.getString("url")
        }
    }

    /**
     * Loads each followed link in the same WebView and returns true, marking the request as
     * handled here.
     */
    private class UrlClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            view?.loadUrl(url)
            return true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(url: String): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }
    }
}
