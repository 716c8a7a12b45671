/*
 * Drives MainActivity through the helpers in Dart.kt. It checks the channel methods, one-time
 * FirebaseApp setup, the toast shown on a refused permission, and the snapshot shown while paused.
 */
package com.ai.image

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun callBrowserOpensTheAddress() {
        val main = startMain()
        assertEquals(true, main.callFromDart("callBrowser", "https://docs.example/").value)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://docs.example/"), view.data)

        // A non-string argument is answered false without starting anything.
        assertEquals(false, main.callFromDart("callBrowser", 42).value)
        // From here on Robolectric starts only intents that some activity resolves, so a scheme
        // nothing handles fails to open and the call must answer false.
        shadowOf(app).checkActivities(true)
        assertEquals(false, main.callFromDart("callBrowser", "nothing:opens").value)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertTrue(startMain().callFromDart("noSuchMethod").notImplemented)
    }

    @Test
    fun theDefaultAnalyticsAppIsInitialisedOnce() {
        startMain()
        // A second MainActivity in the same process must not add another FirebaseApp; only the
        // default one may exist.
        startMain()
        assertEquals(listOf("[DEFAULT]"), FirebaseApp.getApps(app).map { it.name })
    }

    @Test
    fun aRefusedPermissionShowsAToast() {
        // Feeds a denied result straight into the callback, without a real permission request.
        startMain().get().onRequestPermissionsResult(999, arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Please Enable Storage Access.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pauseShowsASnapshotThatResumeClears() {
        val main = startMain()
        // The content view's first child holds the snapshot ImageView as its own first child.
        val root = main.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val placeholder = root.getChildAt(0) as ImageView
        main.pause()
        assertNotNull(placeholder.drawable)
        main.resume()
        // The clear may be posted with a delay, so the looper's clock is moved on 500 ms before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(placeholder.drawable)

        // A quick pause and resume followed by another pause must leave the snapshot showing. A
        // clear scheduled by the earlier resume may not wipe the later pause's snapshot.
        main.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        main.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNotNull(placeholder.drawable)
    }
}
