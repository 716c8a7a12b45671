/*
 * Covers the splash screen's two paths. A first launch shows an uncancelable agreement dialog
 * whose two links open WebViewActivity and whose buttons either finish the splash or save the
 * choice and go on. Later launches go straight to MainActivity. Every path that continues must
 * also leave the FirebaseInitProvider component enabled.
 */
package com.ai.image

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.ai.image.ui.web.WebViewActivity
import com.ai.image.ui.widget.CustomAlertDialog
import com.prilevex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The test expects this component to be enabled whenever MainActivity is started.
     */
    private val provider = ComponentName(app, "com.google.firebase.provider.FirebaseInitProvider")

    private fun launchFirstTime(): Pair<SplashActivity, CustomAlertDialog> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // setup() runs the splash up to resumed, by which point the first-launch dialog must be
        // the latest dialog.
        return splash to ShadowDialog.getLatestDialog() as CustomAlertDialog
    }

    private fun assertMainStarted() {
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The whole flags int is compared, so the intent must carry exactly NEW_TASK and CLEAR_TOP
        // and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, next.flags)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.packageManager.getComponentEnabledSetting(provider))
    }

    @Test
    fun firstLaunchShowsTheAgreementDialog() {
        val (splash, dialog) = launchFirstTime()
        assertTrue(dialog.isShowing)
        assertEquals("服务协议及隐私政策", dialog.findViewById<TextView>(R.id.dlg_title_tv).text.toString())
        assertEquals("同意", dialog.findViewById<TextView>(R.id.dlg_md_confirm_tv).text.toString())
        assertEquals("不同意", dialog.findViewById<TextView>(R.id.dlg_md_cancel_tv).text.toString())
        // Neither back nor an outside touch may dismiss it, so the user has to pick a button.
        assertFalse(shadowOf(dialog).isCancelable)
        val width = splash.windowManager.defaultDisplay.width
        // The width is 85% of the display width, truncated, so a 320 px display gives 272.
        assertEquals((width * 0.85f).toInt(), dialog.window!!.attributes.width)
    }

    @Test
    fun eachLinkOpensTheWebPage() {
        val (splash, dialog) = launchFirstTime()
        val message = dialog.findViewById<TextView>(R.id.dlg_content_tv)
        val text = message.text as Spanned
        // Spans are sorted by their start so the first link in the text is checked first, whatever
        // order getSpans returns.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
            .sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("《服务协议》", "《隐私政策》"),
            links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        val urls = links.map {
            // Each click gets the message view and must start WebViewActivity from the splash,
            // carrying its page in key_url.
            it.onClick(message)
            val next = shadowOf(splash).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, next.component!!.className)
            next.getStringExtra("key_url")
        }
        assertEquals(listOf("https://docs.example/zh/doc/terms.html", "https://docs.example/zh/doc/policy.html"), urls)
    }

    @Test
    fun disagreeClosesTheDialogAndTheSplash() {
        val (splash, dialog) = launchFirstTime()
        dialog.findViewById<TextView>(R.id.dlg_md_cancel_tv).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun agreeSavesTheChoiceAndStartsMain() {
        val (splash, dialog) = launchFirstTime()
        dialog.findViewById<TextView>(R.id.dlg_md_confirm_tv).performClick()
        assertFalse(dialog.isShowing)
        // Reading with a default of true makes the assertion fail if the key was never written.
        assertFalse(app.getSharedPreferences("ai_image", Context.MODE_PRIVATE).getBoolean("first_in", true))
        assertMainStarted()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterLaunchGoesStraightToMain() {
        // Writing first_in false beforehand marks the agreement as already given.
        app.getSharedPreferences("ai_image", Context.MODE_PRIVATE).edit().putBoolean("first_in", false).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No dialog may be created at all on this path.
        assertNull(ShadowDialog.getLatestDialog())
        assertMainStarted()
        assertTrue(splash.isFinishing)
    }
}
