/*
 * One service entry with display text, icon, category and item count.
 */
package org.solveza.app.ui.screens.services

data class ServiceItem(
    val icon: String,
    val title: String,
    val description: String,
    val itemCount: Int,
    val category: String
)
