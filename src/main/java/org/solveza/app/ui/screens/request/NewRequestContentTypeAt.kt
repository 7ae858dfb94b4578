/*
 * Maps a list index to the content type of the item at that index.
 */
package org.solveza.app.ui.screens.request

private class NewRequestContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
