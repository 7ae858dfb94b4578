/*
 * Shared app bars for the signed-in screens: a blue top bar whose only action calls back for
 * logout, and a white bottom bar built from the bottomNavItems list. The bottom bar owns no state;
 * the caller passes the current route, and a tap drives the NavHostController directly.
 */
package org.solveza.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import org.solveza.app.ui.navigation.bottomNavItems
import org.solveza.app.ui.theme.GovBrBlue05
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrTextSecondary
import org.solveza.app.ui.theme.GovBrWhite

/** Top bar in the gov blue, with the screen title and the logout action. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GovTopBar(title: String, onLogout: () -> Unit) {
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        actions = {
            IconButton(onClick = onLogout) {
                // The content description gives screen readers the logout label, since the icon
                // carries no text of its own.
                Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Sair")
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = GovBrBlue70,
            titleContentColor = GovBrWhite,
            actionIconContentColor = GovBrWhite
        )
    )
}

/** Bottom bar over bottomNavItems; a tap goes to the item's route, keeping one copy of each. */
@Composable
fun GovBottomBar(navController: NavHostController, currentRoute: String?) {
    NavigationBar(containerColor = GovBrWhite) {
        // An item is selected only when its route equals currentRoute exactly, so a null route
        // selects none.
        bottomNavItems.forEach { item ->
            val selected = currentRoute == item.route
            // The filled icon marks the selected tab and the outlined one the rest.
            NavigationBarItem(
                selected = selected,
                onClick = {
                    navController.navigate(item.route) {
                        // Pops everything above the graph's start destination, so switching tabs
                        // never stacks screens and Back from any tab returns to the start.
                        popUpTo(navController.graph.findStartDestination().id)
                        // Tapping the tab already on top does not push a second copy of it.
                        launchSingleTop = true
                    }
                },
                icon = { Icon(if (selected) item.selectedIcon else item.icon, contentDescription = null) },
                label = { Text(item.title) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = GovBrBlue70,
                    selectedTextColor = GovBrBlue70,
                    indicatorColor = GovBrBlue05,
                    unselectedIconColor = GovBrTextSecondary,
                    unselectedTextColor = GovBrTextSecondary
                )
            )
        }
    }
}
