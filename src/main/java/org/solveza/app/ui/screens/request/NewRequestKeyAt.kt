/*
 * Maps a list index to the key computed for that item.
 */
package org.solveza.app.ui.screens.request

private class NewRequestKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
