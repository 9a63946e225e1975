package de.vallador.app.ui.home

/**
 * Maps a list index to a key by passing the index and the item at that index to the supplied key
 * function.
 */
class HistoryKeyLambda(
    private val key: Function2<Int, Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index is outside items.
        return key.invoke(index, items.get(index))
    }
}
