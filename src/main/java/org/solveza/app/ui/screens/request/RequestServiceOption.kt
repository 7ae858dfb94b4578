/*
 * Display text, icon and category for one choosable request service.
 */
package org.solveza.app.ui.screens.request

data class RequestServiceOption(
    val icon: String,
    val title: String,
    val description: String,
    val category: String
)
