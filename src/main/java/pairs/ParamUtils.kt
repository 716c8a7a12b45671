package pairs

object ParamUtils {
    @JvmStatic
    fun <A, B> pairOf(first: A, second: B): Pair<A, B> = first to second
}
