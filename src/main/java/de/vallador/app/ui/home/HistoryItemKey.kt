/*
 * Wraps an index-and-item key function as a key lookup by index alone.
 */
package de.vallador.app.ui.home

class HistoryItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
