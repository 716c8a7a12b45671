/*
 * Starts WebViewActivity with a key_url extra and works through the ProgressWebView in its layout.
 * It checks which address loads, the web settings applied, that the toolbar's up arrow finishes
 * the activity, and that destroying the activity destroys the web view.
 */
package com.ai.image.ui.web

import android.content.Intent
import android.webkit.WebSettings
import android.widget.ImageButton
import android.widget.Toolbar
import com.ai.image.ui.widget.ProgressWebView
import com.prilevex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private fun start(url: String?) = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("key_url", url)).setup()

    @Test
    fun loadsTheAddressWithTheCodesSettingsAndTheUpArrowCloses() {
        val controller = start("https://docs.example/zh/doc/terms.html")
        val activity = controller.get()
        val webView = activity.findViewById<ProgressWebView>(R.id.progress_webview).getWebView()!!
        assertEquals("https://docs.example/zh/doc/terms.html", shadowOf(webView).lastLoadedUrl)
        val settings = webView.settings
        assertTrue(settings.javaScriptEnabled && settings.useWideViewPort && settings.domStorageEnabled)
        assertFalse(settings.allowFileAccess || settings.allowFileAccessFromFileURLs || settings.allowUniversalAccessFromFileURLs)
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, settings.mixedContentMode)

        val toolbar = activity.findViewById<Toolbar>(R.id.my_tool_bar)
        assertNotNull(activity.actionBar)
        assertNotNull(toolbar.navigationIcon)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)

        // The web view instance fetched earlier must itself be destroyed, so activity teardown has
        // to reach ProgressWebView's view.
        controller.destroy()
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun withoutAnAddressNothingLoads() {
        val activity = start(null).get()
        val webView = activity.findViewById<ProgressWebView>(R.id.progress_webview).getWebView()!!
        // No address means no loadUrl call of any kind.
        assertNull(shadowOf(webView).lastLoadedUrl)
    }
}
