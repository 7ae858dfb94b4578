/*
 * Holds one bottom navigation entry: route, label, and unselected and selected icons.
 */
package org.solveza.app.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val route: String,
    val title: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector
)
