/*
 * Test helpers that play Dart's part on the app's ai_image_flutter channel. They send calls into
 * the running MainActivity's engine messenger, collect what the app sends back, and pump the main
 * looper until results arrive. startMain() reaches MainActivity the way a returning user does,
 * through the splash screen.
 */
package com.ai.image

import android.content.Context
import android.content.Intent
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The test's side of Dart: what one call from Dart was answered. */
class Reply : MethodChannel.Result {
    var value: Any? = null
    var notImplemented = false
    override fun success(result: Any?) { value = result }
    /**
     * Any error answer fails the test at once with its code.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
    override fun notImplemented() { notImplemented = true }
}

fun ActivityController<MainActivity>.messenger() = get().getFlutterEngine()!!.dartExecutor.binaryMessenger

fun ActivityController<MainActivity>.callFromDart(method: String, arguments: Any? = null) =
    Reply().also { messenger().invokeFromDart("ai_image_flutter", method, arguments, it) }

/** What the app sent to Dart on its channel. */
fun ActivityController<MainActivity>.sentToDart(): List<MethodCall> =
    messenger().sentToDart.filter { it.first == "ai_image_flutter" }.map { it.second }

/** Runs the main looper until the condition holds, for work that goes through the IO dispatcher. */
fun waitFor(condition: () -> Boolean) {
    // Gives asynchronous work ten seconds, polling every 5 ms and idling the main looper each time
    // so that posted results get delivered.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Starts MainActivity as the app does: the splash screen after the user agreed. */
fun startMain(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    // With first_in false the splash skips its agreement dialog and starts MainActivity, whose
    // intent is then taken from the shadow application.
    app.getSharedPreferences("ai_image", Context.MODE_PRIVATE).edit().putBoolean("first_in", false).commit()
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    return startMain(shadowOf(app).nextStartedActivity)
}

fun startMain(intent: Intent): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()
