package com.ai.image.ui.widget

import android.content.Context
import android.webkit.WebView

/**
 * The web view that ProgressWebView holds.
 */
class CustomWebView(context: Context) : WebView(context)
