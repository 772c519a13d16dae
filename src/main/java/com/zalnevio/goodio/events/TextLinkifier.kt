package com.zalnevio.goodio.events

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Patterns
import android.view.View
import android.widget.TextView

/**
 * Makes the links of text views clickable, both the marked-up ones and plain web addresses, and
 * hands a tapped link to the link click listener first; a link it does not handle opens as usual.
 */
class TextLinkifier private constructor() : LinkMovementMethod() {

    interface LinkClickListener {
        fun onLinkClick(textView: TextView, url: String): Boolean
    }

    private var linkClickListener: LinkClickListener? = null

    fun setLinkClickListener(listener: LinkClickListener): TextLinkifier {
        linkClickListener = listener
        return this
    }

    private inner class Link(url: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            if (linkClickListener?.onLinkClick(widget as TextView, url) != true) {
                super.onClick(widget)
            }
        }
    }

    companion object {

        @JvmStatic
        fun attach(textViews: Array<out TextView>): TextLinkifier {
            val linkifier = TextLinkifier()
            for (textView in textViews) {
                val text = SpannableString(textView.text ?: "")
                // plain addresses get a scheme, as Linkify.WEB_URLS gives them
                Linkify.addLinks(text, Patterns.WEB_URL, "http://", arrayOf("https://", "rtsp://"), Linkify.sUrlMatchFilter, null)
                for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
                    val start = text.getSpanStart(span)
                    val end = text.getSpanEnd(span)
                    text.removeSpan(span)
                    text.setSpan(linkifier.Link(span.url), start, end, 0)
                }
                textView.text = text
                textView.movementMethod = linkifier
            }
            return linkifier
        }
    }
}
