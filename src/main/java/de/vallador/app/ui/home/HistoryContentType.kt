/*
 * Reads the item at each list index, then reports a null content type.
 */
package de.vallador.app.ui.home

class HistoryContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
