/*
 * Boots whichever activity the package manager reports as the launcher. It then walks the visible
 * view tree of its window, and of any showing dialog, printing each non-empty text, and renders
 * both into one PNG. It runs as a Robolectric test with native graphics so that drawing yields
 * real pixels.
 */
package com.ai.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the manifest's launcher activity, prints the texts on screen and saves a picture of it as
 * target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        // NEW_TASK is added as a home-screen launch would add it, and setup() drives create, start
        // and resume so the first screen is laid out before it is read.
        val activity = Robolectric.buildActivity(activityClass, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        val screen = activity.window.decorView
        // Only the latest dialog counts, and only while it is showing; a dismissed one is left
        // out.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        val roots = listOfNotNull(screen, dialog)
        roots.forEach { printTexts(it) }

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        if (dialog != null) {
            // A translucent black wash over the screen, with the dialog then drawn centred on it,
            // approximates how the dialog looks on the device.
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // Hidden subtrees are skipped entirely, so gone or invisible views never print.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
