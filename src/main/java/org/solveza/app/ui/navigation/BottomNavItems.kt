/*
 * Defines a fixed, read-only, top-level list of five bottom navigation entries. Each entry has a
 * route string, a label, and an outlined icon paired with the filled version of the same symbol
 * for the selected state.
 */
package org.solveza.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Assignment
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.automirrored.filled.Assignment

/**
 * Every route string in this list is distinct. The orders entry uses AutoMirrored icons, which
 * flip horizontally in right-to-left layouts. The other four entries use icons that do not flip.
 */
val bottomNavItems = listOf(
    BottomNavItem(
        route = "home",
        title = "Início",
        icon = Icons.Outlined.Home,
        selectedIcon = Icons.Filled.Home
    ),
    BottomNavItem(
        route = "services",
        title = "Serviços",
        icon = Icons.Outlined.Category,
        selectedIcon = Icons.Filled.Category
    ),
    BottomNavItem(
        route = "new_request",
        title = "Novo Pedido",
        icon = Icons.Outlined.AddCircle,
        selectedIcon = Icons.Filled.AddCircle
    ),
    BottomNavItem(
        route = "orders",
        title = "Pedidos",
        icon = Icons.AutoMirrored.Outlined.Assignment,
        selectedIcon = Icons.AutoMirrored.Filled.Assignment
    ),
    BottomNavItem(
        route = "profile",
        title = "Perfil",
        icon = Icons.Outlined.Person,
        selectedIcon = Icons.Filled.Person
    )
)
