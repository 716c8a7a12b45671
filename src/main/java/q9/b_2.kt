package q9

object b_2 {
    /** The array's one element, or null when it has none or several. */
    @JvmStatic
    fun <T> p(array: Array<out T>): T? = array.singleOrNull()
}
