/*
 * A function object that ignores its argument and always returns null.
 */
package org.solveza.app.ui.screens.request

private object NewRequestNullLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
