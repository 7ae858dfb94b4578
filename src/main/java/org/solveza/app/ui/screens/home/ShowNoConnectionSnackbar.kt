/*
 * Shows a snackbar about having no internet connection; the call suspends until the snackbar is
 * dismissed.
 */
package org.solveza.app.ui.screens.home

import androidx.compose.material3.SnackbarHostState

internal suspend fun showNoConnectionSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Sem conexão com a internet")
}
