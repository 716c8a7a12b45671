/*
 * Gates first launch behind a consent dialog for the service agreement and privacy policy,
 * remembered as a "first_in" boolean in the private "ai_image" preferences. On first launch
 * onCreate shows the dialog, whose message has two clickable titles that open WebViewActivity.
 * Agreeing clears the flag, enables the Firebase init provider and moves on to MainActivity.
 * Declining only closes the screen. Later launches skip the dialog and do the enable-and-navigate
 * steps at once.
 */
package com.ai.image

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.ai.image.ui.base.BaseActivity
import com.ai.image.ui.web.WebViewActivity
import com.ai.image.ui.widget.CustomAlertDialog

class SplashActivity : BaseActivity() {

    /**
     * Each span is found by indexOf and covers six characters, the length of each bracketed title
     * including its brackets, so the titles in the message and in the lookups must stay identical.
     */
    private fun buildAgreementText(): CharSequence {
        val message =
            ("您在使用我们的服务时，我们可能会收集和使用您的相关信息。我们希望通过《服务协议》和《隐私政策》向您说明，在使用我们的服务时，"
                    + "我们如何收集、使用、储存和分享这些信息，以及我们为您提供的访问、更新、控制和保护这些信息的方式。"
                    + "希望您仔细阅读，充分理解协议中的内容后再点击同意。")

        val startServiceTerm = message.indexOf("《服务协议》")
        val startPrivacy = message.indexOf("《隐私政策》")

        return SpannableString(message).apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // WebViewActivity reads the page address from the "key_url" extra, so the key
                    // must match on both sides.
                    Intent(this@SplashActivity, WebViewActivity::class.java).apply {
                        putExtra("key_url", "https://docs.example/zh/doc/terms.html")
                        startActivity(this)
                    }
                }

                // Draws the link in a fixed opaque color and drops the default underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = 0xFF1F58F1.toInt()
                    ds.isUnderlineText = false
                }
            }, startServiceTerm, startServiceTerm + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Intent(this@SplashActivity, WebViewActivity::class.java).apply {
                        putExtra("key_url", "https://docs.example/zh/doc/policy.html")
                        startActivity(this)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = 0xFF1F58F1.toInt()
                    ds.isUnderlineText = false
                }
            }, startPrivacy, startPrivacy + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * NEW_TASK with CLEAR_TOP starts MainActivity, and finish removes the splash so back does not
     * return to it.
     */
    private fun navigateToMain() {
        Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(this)
        }
        finish()
    }

    /**
     * The flag is left untouched, so the dialog appears again on the next launch.
     */
    private fun finishOnDisagree(activity: SplashActivity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }

    private fun onAgreeClicked(
        sharedPreferences: SharedPreferences,
        activity: SplashActivity,
        dialog: DialogInterface,
        which: Int
    ) {
        // Storing false makes onCreate take the else branch on later launches; apply writes
        // asynchronously.
        sharedPreferences.edit().putBoolean("first_in", false).apply()
        dialog.dismiss()
        // The provider is enabled only after consent here, and again on every later launch.
        activity.enableFirebaseInitProvider()
        activity.navigateToMain()
    }


    /**
     * 启用 FirebaseInitProvider
     */
    fun enableFirebaseInitProvider() {
        // Switches the provider component on at runtime; DONT_KILL_APP keeps the running process
        // alive while the change applies.
        val packageManager: PackageManager = application.packageManager
        packageManager.setComponentEnabledSetting(
            ComponentName(packageName, "com.google.firebase.provider.FirebaseInitProvider"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPreferences = getSharedPreferences("ai_image", MODE_PRIVATE)
        // A missing key defaults to true, so a fresh install shows the dialog.
        val isFirstIn = sharedPreferences.getBoolean("first_in", true)
        if (isFirstIn) {
            CustomAlertDialog.Builder(this)
                .setTitle("服务协议及隐私政策")
                .setMessage(buildAgreementText())
                .setCancelButton("不同意") { dialog, which ->
                    finishOnDisagree(this, dialog, which)
                }
                .setConfirmButton("同意") { dialog, which ->
                    onAgreeClicked(sharedPreferences, this, dialog, which)
                }
                .setWidthRatio(0.85f)
                .create()
                .show()
        } else {
            enableFirebaseInitProvider()
            navigateToMain()
        }

    }

}
