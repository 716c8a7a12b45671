/*
 * Adds one throwable as suppressed to another through a Throwable.addSuppressed method found by
 * reflection, looked up once when the holder object is first used.
 */
package app.suppress

internal open class SuppressionStrategy {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If the lookup found nothing, the safe call skips the invoke, so nothing is recorded.
        ReflectionMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createFallback(): Fallback = DefaultFallback()

    private object ReflectionMethods {
        val addSuppressedMethod = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }

        val getSuppressedMethod = Throwable::class.java.methods.find {
            it.name == "getSuppressed"
        }
    }
}
