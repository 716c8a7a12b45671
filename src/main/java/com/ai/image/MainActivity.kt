/*
 * Hosts the Flutter UI in a transparent activity and links it to native features over one method
 * channel. Dart calls reach onMethodCall in the companion, which routes them to payment, browser,
 * gallery-save and shared-image handlers. Results go back either on the call's result or later
 * through EventDispatcher. Images shared to the app by send intents are resolved or copied to
 * local paths, kept in shareImagePaths and announced to Dart, which then fetches and empties the
 * list. Blocking work runs on the IO dispatcher inside a main-thread scope that onDestroy cancels,
 * and a placeholder image behind the Flutter view shows a surface snapshot across pause and
 * resume.
 */
package com.ai.image

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import android.window.SplashScreenView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.alipay.sdk.app.PayTask
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.prilevex.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import events.EventDispatcher
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import media.ImageStore
import media.UriPathResolver
import registry.SourceRegistry
import sources.AssetSource
import sources.FileSource
import sources.NativeAssetSource
import sources.NetworkSource

class MainActivity : FlutterActivity() {
    /**
     * Set when memory is trimmed with the UI hidden and cleared on the next onStart, so
     * onStartAfterTrim runs at most once per such trim.
     */
    private var trimmedInBackground = false
    private var flutterSurfaceView: FlutterSurfaceView? = null
    private var rootLayout: FrameLayout? = null
    private var placeholderView: ImageView? = null
    /**
     * Incremented on each pause that takes a snapshot; delayed clears compare against it to tell
     * whether another pause came in between.
     */
    private var pauseCount = 0

    /**
     * Local file paths of shared images waiting for Dart to fetch them with getImageShareData;
     * share handling fills it and that call empties it.
     */
    private val shareImagePaths = mutableListOf<String>()

    private val job = Job()
    /**
     * Coroutines start on the main thread, so results and list changes happen there; the Job lets
     * onDestroy cancel all of them at once.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Request code that onRequestPermissionsResult matches to recognise the media-image permission
     * request made by this activity.
     */
    private val permissionRequestCode = 999

    override fun getTransparencyMode() = TransparencyMode.transparent

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // The same channel is handed to EventDispatcher, so native events such as shared images,
        // missing permission and pay results reach Dart over the channel that also carries Dart's
        // calls.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "ai_image_flutter"
        ).also { EventDispatcher.setChannel(it) }.setMethodCallHandler { call, result ->
            onMethodCall(this, call, result)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later the system splash view is removed as soon as its exit would
            // begin, because removeSplashScreen only calls remove.
            splashScreen.setOnExitAnimationListener(::removeSplashScreen)
        }

        super.onCreate(savedInstanceState)

        // Handles a share that launched the activity; isLaunchFrom true lets a missing permission
        // be requested instead of only reported.
        handleShareIntent(intent, true)

        // Each content source is registered under the name that callers use to look it up.
        SourceRegistry.getInstance()
            .register(NetworkSource(applicationContext), "network")

        SourceRegistry.getInstance()
            .register(NativeAssetSource(applicationContext), "nativeAsset")

        SourceRegistry.getInstance()
            .register(AssetSource(applicationContext), "asset")

        SourceRegistry.getInstance()
            .register(FileSource(applicationContext), "file")

        // Firebase is set up only when no app exists yet, so a repeated onCreate does not
        // initialize it a second time.
        if (FirebaseApp.getApps(applicationContext).isEmpty()) {
            Firebase.initialize(applicationContext)
        }
    }

    override fun onNewIntent(intent: Intent) {

        var shareIntent: Intent? = null

        // A copy keeps the send action and extras for handleShareIntent, while the intent given to
        // the base class carries ACTION_VIEW instead.
        if (intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE) {
            shareIntent = intent.clone() as Intent
            intent.action = Intent.ACTION_VIEW
        }

        super.onNewIntent(intent)

        if (shareIntent != null) {
            handleShareIntent(shareIntent, false)
        } else {
            handleShareIntent(intent, false)
        }
    }

    override fun onDestroy() {
        // Cancels every coroutine started from scope, so pending copies, saves and payments do not
        // report back after destroy.
        job.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (trimmedInBackground) {
            trimmedInBackground = false
            onStartAfterTrim()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // TRIM_MEMORY_UI_HIDDEN and the higher levels mean the UI is no longer visible or memory
        // is tighter; lower running-state levels are ignored.
        if(level >= TRIM_MEMORY_UI_HIDDEN) {
            trimmedInBackground = true
            onTrimmed()
        }
    }

    override fun onPause() {
        // A snapshot needs both the placeholder and the Flutter surface; until setContentView and
        // onFlutterSurfaceViewCreated have run, the method returns here.
        val view = placeholderView ?: return
        val surfaceView = flutterSurfaceView ?: return
        ++pauseCount
        // Show a snapshot of the Flutter surface while the activity is paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The bitmap is shown at once and PixelCopy fills it asynchronously from the
                // surface, reporting on the main looper; a zero-sized surface makes createBitmap
                // throw, and the catch swallows that.
                val bitmap = Bitmap.createBitmap(
                    surfaceView.width, surfaceView.height, Bitmap.Config.ARGB_8888
                ).also { view.setImageBitmap(it) }
                PixelCopy.request(surfaceView, bitmap, ::onPixelCopyFinished, Handler(mainLooper))
            } catch (_: Exception) {
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Example: the third pause sets pauseCount to 3 and this resume captures 3; if a fourth
        // pause comes within 500 ms the count is 4, the check in clearPlaceholder fails and the
        // newer snapshot stays.
        val localCount = pauseCount
        // Clear the snapshot later unless the activity was paused again meanwhile.
        Handler(mainLooper).postDelayed({ clearPlaceholder(localCount, this) }, 500)
    }

    /**
     * Only image MIME types are accepted, and every successful addition to shareImagePaths ends
     * with notifyImagesShared so Dart can fetch the paths.
     */
    private fun handleShareIntent(intent : Intent, isLaunchFrom : Boolean) {
        if (Intent.ACTION_SEND == intent.action) {
            if (intent.type?.startsWith("image/") == true) {
                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { uri ->

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasImagePermission()) {
                        if(isLaunchFrom) {
                            ActivityCompat.requestPermissions(
                                this, arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                                permissionRequestCode
                            )
                        } else {
                            EventDispatcher.notifyPermissionMissing()
                        }
                        return
                    }

                    // A null resolved path ends handling with nothing added or announced.
                    UriPathResolver.resolvePath(this, uri)?.let {
                        if (File(it).canRead()) {
                            shareImagePaths.add(it)
                            EventDispatcher.notifyImagesShared()
                        } else {
                            // The resolved path is not readable, so get a local path on the IO dispatcher.
                            scope.launch {
                                // The copy runs on the IO dispatcher while the main-thread
                                // coroutine waits, so the list is still only changed on the main
                                // thread.
                                val imagePath = async(Dispatchers.IO) {
                                    ImageStore.copyToLocalFile(applicationContext, uri)
                                }.await()

                                shareImagePaths.add(imagePath)
                                EventDispatcher.notifyImagesShared()
                            }
                        }
                    }
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE == intent.action) {
            if (intent.type?.startsWith("image/") == true) {
                // Multiple shares are all-or-nothing on readability: null and unresolvable URIs
                // are skipped, but the first unreadable path discards the collected paths and
                // copies every URI instead. Example: with three URIs where the second is
                // unreadable, the first path is dropped and all three are copied.
                intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.let { list ->
                    if(list.isNotEmpty()) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasImagePermission()) {
                            EventDispatcher.notifyPermissionMissing()
                            return
                        }

                        for(uri in list) {
                            if (uri == null) continue
                            val path = UriPathResolver.resolvePath(this, uri) ?: continue
                            if(!File(path).canRead()) {
                                shareImagePaths.clear()
                                handleAndroidDataShareUris(list)
                                return
                            }
                            shareImagePaths.add(path)
                        }

                        // Reached after the loop even when every URI was skipped, so Dart may be
                        // notified with nothing added.
                        EventDispatcher.notifyImagesShared()
                    }
                }
            } else {
                // Non-image multi-shares show a toast, while non-image single shares are ignored
                // without any message.
                Toast.makeText(this, R.string.shareimg_err_not_support_type, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Copies all URIs in order on the IO dispatcher, adds the resulting paths in one step and then
     * notifies Dart once.
     */
    private fun handleAndroidDataShareUris(uris : ArrayList<Uri>) {
        scope.launch {
            async(Dispatchers.IO) {
                return@async buildList {
                    for (uri in uris) {
                        add(ImageStore.copyToLocalFile(applicationContext, uri))
                    }
                }
            }.await().let { paths ->
                shareImagePaths.addAll(paths)
                EventDispatcher.notifyImagesShared()
            }
        }
    }

    /**
     * Checks only READ_MEDIA_IMAGES, which callers consult just on Android 13 and later.
     */
    private fun hasImagePermission(): Boolean = ContextCompat.checkSelfPermission(
        getContext(), Manifest.permission.READ_MEDIA_IMAGES
    ) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray,
    ) {
        // Only this activity's own request code is handled here; every other code goes to the base
        // class. Once granted, the share that the launch brought is handled.
        if (requestCode == permissionRequestCode) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED ) {
                Toast.makeText(this, "Please Enable Storage Access.", Toast.LENGTH_SHORT).show()
            } else {
                // Retries with the activity's current intent, with isLaunchFrom false so a second
                // denial is reported to Dart instead of prompting again.
                handleShareIntent(intent, false)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun setContentView(view: View) {
        // Later children of a FrameLayout draw on top, so the placeholder sits beneath the
        // full-size Flutter view and shows through where that view is transparent.
        placeholderView = ImageView(getContext())
        // Wrap the Flutter view in a layout with a placeholder image behind it.
        rootLayout = FrameLayout(this).also {
            it.setBackgroundColor(Color.WHITE)
            it.addView(placeholderView)
            it.addView(
                view, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
        super.setContentView(rootLayout)
    }

    override fun onFlutterSurfaceViewCreated(flutterSurfaceView: FlutterSurfaceView) {
        super.onFlutterSurfaceViewCreated(flutterSurfaceView)
        // Kept for onPause, which copies pixels from this surface into the placeholder.
        this.flutterSurfaceView = flutterSurfaceView
    }

    companion object {

        private fun removeSplashScreen(splashScreenView : SplashScreenView) =
            splashScreenView.remove()

        /**
         * Each branch answers result: payment and browser calls return false when the argument is
         * not a String, and callAliPay answers true at once while its outcome arrives later
         * through EventDispatcher.sendPayResult.
         */
        private fun onMethodCall(mainActivity : MainActivity, call : MethodCall, result : MethodChannel.Result) {
            when(call.method) {
                "callAliPay" -> (call.arguments as? String)?.let { orderInfo ->
                    mainActivity.callAlipay(orderInfo)
                    result.success(true)
                } ?: result.success(false)
                "callBrowser" -> (call.arguments as? String)?.let {
                    result.success(mainActivity.openUrl(mainActivity, it))
                } ?: result.success(false)
                "callWxPay" -> mainActivity.startWxPay(call, result)
                "saveImageToGallery" -> mainActivity.saveImage(call, result)
                "getImageShareData" -> {
                    // The paths are returned and the list is then emptied, so paths collected
                    // afterwards wait for the next call.
                    result.success(mainActivity.shareImagePaths)
                    mainActivity.shareImagePaths.clear()
                }
                else -> result.notImplemented()
            }
        }

        private fun onPixelCopyFinished(copyResult : Int) {
        }

        private fun clearPlaceholder(count : Int, mainActivity : MainActivity) {
            // Clears only when no pause happened since the resume that scheduled it.
            if (count == mainActivity.pauseCount) {
                mainActivity.placeholderView?.setImageDrawable(null)
            }
        }
    }

    private fun onStartAfterTrim() {

    }

    /**
     * WRITE_EXTERNAL_STORAGE is checked only by saveImage, and only on Android versions before Q.
     */
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun onTrimmed() {

    }

    /**
     * Launches the URL in a new task; any exception, such as no app handling the URI, yields false
     * instead of propagating.
     */
    private fun openUrl(context : Context, url : String) : Boolean =  try {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
        true
    } catch (e : Exception) {
        e.printStackTrace()
        false
    }

    /**
     * payV2 blocks until the payment ends, so it runs on the IO dispatcher; only the resultStatus
     * entry is forwarded to Dart, under the key errCode.
     */
    private fun callAlipay(orderInfo: String) = scope.launch {
        async(Dispatchers.IO) {
            PayTask(this@MainActivity).payV2(orderInfo, true)
        }.await().let { result ->
            EventDispatcher.sendPayResult(mapOf("errCode" to result["resultStatus"]))
        }
    }

    private fun startWxPay(call : MethodCall, result : MethodChannel.Result) {
        // Each argument goes through toString so numbers from Dart work too; a missing one becomes
        // an empty string rather than failing the call.
        val partnerId = call.argument<Any>("partnerid")?.toString() ?: ""
        val prepayId = call.argument<Any>("prepayid")?.toString() ?: ""
        val packageValue = call.argument<Any>("package")?.toString() ?: ""
        val nonceStr = call.argument<Any>("noncestr")?.toString() ?: ""
        val timeStamp = call.argument<Any>("timestamp")?.toString() ?: ""
        val sign = call.argument<Any>("sign")?.toString() ?: ""

        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")

        scope.launch {
            async(Dispatchers.IO) {
                PayReq().also {
                    it.appId = "YOUR_WECHAT_APP_ID"
                    it.partnerId = partnerId
                    it.prepayId = prepayId
                    it.packageValue = packageValue
                    it.nonceStr = nonceStr
                    it.timeStamp = timeStamp
                    it.sign = sign
                }.let(api::sendReq)
            }.await().let(result::success)
        }
    }

    private fun saveImage(call : MethodCall, result : MethodChannel.Result) {
        val path = call.argument<Any>("path")?.toString() ?: ""
        val albumName = call.argument<Any>("albumName")?.toString() ?: ""
        val toDcim = call.argument<Any>("toDcim") as Boolean

        // From Android Q on, no storage permission is checked before saving; on older versions a
        // missing one answers false.
        if(!hasStoragePermission() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            result.success(false)
            return
        }

        scope.launch {
            async(Dispatchers.IO) {
                ImageStore.saveToGallery(
                    applicationContext.contentResolver,
                    path, albumName, toDcim
                )
            }.await()

            // true is sent only after saveToGallery returns, whatever it returned.
            result.success(true)
        }
    }
}
