/*
 * Shows a web page, whose address comes from the "key_url" extra, in a ProgressWebView beneath a
 * toolbar whose navigation button closes the screen. onCreate sets up the toolbar first.
 * configureWebView then takes the inner CustomWebView, stores it and applies settings. Only after
 * that is the address loaded, because loadUrlInWebView goes through the stored view. The progress
 * view is destroyed in onDestroy.
 */
package com.ai.image.ui.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.ai.image.ui.base.BaseActivity
import com.ai.image.ui.widget.CustomWebView
import com.ai.image.ui.widget.ProgressWebView
import com.prilevex.R

/**
 * 显示webview
 */
class WebViewActivity : BaseActivity() {
    private var progressWebView: ProgressWebView? = null
    /**
     * Stays null until configureWebView runs, and the safe calls on it do nothing before then.
     */
    private var webView: CustomWebView? = null

    /**
     * 当前地址
     */
    private var currentUrl: String? = null


    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView(progressWebView: ProgressWebView) {
        // The non-null assertion throws if the progress view has no inner web view.
        val webView = progressWebView.getWebView()!!
        this.webView = webView
        val webSettings = webView.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.savePassword = false
        // File access, and file-URL access to other files or origins, stay disabled.
        webSettings.allowFileAccess = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        webView.setHorizontalScrollBarEnabled(false)
        webView.setWebChromeClient(WebChromeClient())
        webView.setWebViewClient(WebViewClient())
        // DOM storage and the database API are turned on for pages that use them.
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.savePassword = false

        // Runs after the clients are set, on the view just stored in the field.
        removeJavascriptInterfaces()
    }

    @TargetApi(11)
    private fun removeJavascriptInterfaces() {
        // Removes any JavaScript objects registered under these names so pages cannot call them.
        webView?.removeJavascriptInterface("searchBoxJavaBridge_")
        webView?.removeJavascriptInterface("accessibility")
        webView?.removeJavascriptInterface("accessibilityTraversal")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webview)
        val myToolbar: Toolbar = findViewById(R.id.my_tool_bar)
        setSupportActionBar(myToolbar)
        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            // 自定义顶部栏标题和显示方式
            actionBar.setTitle("")
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            // The navigation button finishes the activity instead of navigating up.
            myToolbar.setNavigationOnClickListener { finish() }
        }
        this.progressWebView = findViewById<ProgressWebView>(R.id.progress_webview)

        // Configuration must come before loading, because loadUrlInWebView relies on the webView
        // field it sets.
        configureWebView(this.progressWebView!!)


        val url = getIntent().getStringExtra("key_url")
        this.currentUrl = url
        // Without the extra, no page is loaded.
        if (url != null) {
            loadUrlInWebView(url)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call skips destruction if the view was never found.
        this.progressWebView?.destroy()
    }

    private fun loadUrlInWebView(url: String) {
        webView?.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

}
