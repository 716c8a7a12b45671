/*
 * Calls Throwable.addSuppressed directly when the Android SDK level, read by reflection, is 19 or
 * above or unknown; otherwise it uses the base reflective path.
 */
package app.suppress.android

import app.suppress.SuppressionStrategy

internal class Api19SuppressionStrategy : SuppressionStrategy() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // An unknown SDK level counts as new enough
    private fun isAtLeastSdk(requiredSdkLevel: Int): Boolean =
        SdkVersion.sdkInt == null || SdkVersion.sdkInt >= requiredSdkLevel

    private object SdkVersion {
        /**
         * Any failure to read the field, a non-Int value or a value of zero or less leaves sdkInt
         * null.
         */
        val sdkInt = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (ignored: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
