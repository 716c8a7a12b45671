/*
 * Checks both payment paths from Dart's side. callAliPay must report its result on the channel as
 * onPayResult. callWxPay must build a PayReq from the map and later forward the answer that
 * WXPayEntryActivity receives. Answers of another type must be dropped.
 */
package com.prilevex.wxapi

import android.content.Intent
import com.ai.image.callFromDart
import com.ai.image.sentToDart
import com.ai.image.startMain
import com.ai.image.waitFor
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aliPayHandsDartThePayResult() {
        val main = startMain()
        main.callFromDart("callAliPay", "order=1")
        // The pay call completes asynchronously, so the test polls until the app has sent
        // something.
        waitFor { main.sentToDart().isNotEmpty() }
        val result = main.sentToDart().single()
        assertEquals("onPayResult", result.method)
        // On this path the errCode arrives as a string, unlike the integer on the callWxPay path.
        assertEquals(mapOf("errCode" to "6001"), result.arguments)
    }

    @Test
    fun weChatPayAnswersThroughTheEntryActivity() {
        val main = startMain()
        main.callFromDart("callWxPay", mapOf("partnerid" to "p1", "prepayid" to "pp2", "package" to "Sign=WXPay",
            "noncestr" to "n3", "timestamp" to 1700000000, "sign" to "s4"))
        // Sending the request leads to an activity start, which is awaited before the recorded
        // lastReq is read.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val req = WXAPIFactory.lastReq as PayReq
        // Every field is carried as a string, so the integer timestamp arrives as "1700000000".
        assertEquals(listOf("YOUR_WECHAT_APP_ID", "p1", "pp2", "Sign=WXPay", "n3", "1700000000", "s4"),
            listOf(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign))

        val answer = shadowOf(app).nextStartedActivity
        // Building the entry activity from the intent the pay call started delivers the answer to
        // the app.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup().get()
        assertEquals(listOf(mapOf("errCode" to -2)), main.sentToDart().map { it.arguments })
        assertTrue(entry.isFinishing)
    }

    @Test
    fun aResponseThatIsNotAPaymentIsNotHandedOn() {
        val main = startMain()
        val answer = Intent(app, WXPayEntryActivity::class.java)
            .putExtra(WXAPIFactory.EXTRA_RESP_TYPE, 1).putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, 0)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup().get()
        assertEquals(emptyList<Any>(), main.sentToDart())
        assertTrue(entry.isFinishing)
    }
}
