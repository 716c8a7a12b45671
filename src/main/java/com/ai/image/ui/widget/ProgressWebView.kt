/*
 * Holds one CustomWebView, added as a child at construction, until destroy() takes it down.
 */
package com.ai.image.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The layout's web view container: it creates and holds one CustomWebView.
 */
class ProgressWebView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var webView: CustomWebView? = CustomWebView(context).also { addView(it) }

    fun getWebView(): CustomWebView? = webView

    fun destroy() {
        webView?.let {
            removeView(it)
            it.destroy()
        }
        // Later getWebView() calls return null, and a second destroy() does nothing.
        webView = null
    }
}
