/*
 * Maps each route string to its screen and hands the signed-in userId, possibly null, to every
 * screen that needs it. Shortcuts inside screens call navigate without popUpTo, so unlike the
 * bottom bar they push onto the back stack.
 */
package org.solveza.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import org.solveza.app.ui.screens.home.HomeScreen
import org.solveza.app.ui.screens.orders.OrdersScreen
import org.solveza.app.ui.screens.profile.ProfileScreen
import org.solveza.app.ui.screens.request.NewRequestScreen
import org.solveza.app.ui.screens.services.ServicesScreen

/** The five routes of bottomNavItems, starting at home. */
@Composable
fun NavGraph(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    userId: Long?,
    onLogout: () -> Unit
) {
    // The start destination must name one of the routes declared below.
    NavHost(navController = navController, startDestination = "home", modifier = modifier) {
        composable("home") {
            HomeScreen(
                userId = userId,
                onNavigateToServices = { navController.navigate("services") },
                onNavigateToNewRequest = { navController.navigate("new_request") },
                onNavigateToOrders = { navController.navigate("orders") }
            )
        }
        // Every service tap opens the new request form; which service was tapped is not passed
        // along.
        composable("services") {
            ServicesScreen(onServiceClick = { navController.navigate("new_request") })
        }
        composable("new_request") {
            NewRequestScreen(userId = userId, onNavigateToOrders = { navController.navigate("orders") })
        }
        composable("orders") { OrdersScreen(userId) }
        // Only the profile screen receives onLogout.
        composable("profile") { ProfileScreen(userId, onLogout) }
    }
}
