/*
 * Checks that SuppressionStrategy and Api19SuppressionStrategy both attach the second exception to
 * the first as its only suppressed exception. It also checks that the base strategy's fallback is
 * a DefaultFallback.
 */
package app.suppress

import app.suppress.android.Api19SuppressionStrategy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuppressionStrategyTest {

    @Test
    fun bothStrategiesAddTheSuppressedException() {
        // Fresh exceptions on each pass keep one strategy's result out of the next check.
        for (strategy in listOf(SuppressionStrategy(), Api19SuppressionStrategy())) {
            val cause = IllegalStateException()
            val exception = RuntimeException()
            strategy.addSuppressed(cause, exception)
            assertArrayEquals(arrayOf<Throwable>(exception), cause.suppressed)
        }
        assertTrue(SuppressionStrategy().createFallback() is DefaultFallback)
    }
}
