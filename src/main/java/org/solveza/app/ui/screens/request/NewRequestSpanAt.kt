/*
 * Adapts an item-based span function for a lazy grid into an index-based one by reading the item
 * from the list first.
 */
package org.solveza.app.ui.screens.request

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class NewRequestSpanAt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside the list throws IndexOutOfBoundsException.
        val item = items[index]
        return span(scope, item)
    }
}
