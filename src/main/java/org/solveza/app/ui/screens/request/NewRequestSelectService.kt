/*
 * Click handler that sets the given service option as the selected one in shared state.
 */
package org.solveza.app.ui.screens.request

import androidx.compose.runtime.MutableState

private class NewRequestSelectService(
    private val service: RequestServiceOption,
    private val selectedService: MutableState<RequestServiceOption?>,
) : () -> Unit {
    override fun invoke() {
        selectedService.value = service
    }
}
