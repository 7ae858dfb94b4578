/*
 * Wraps one order's card content in a white, slightly raised card for the home list.
 */
package org.solveza.app.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import org.solveza.app.data.model.Order
import org.solveza.app.ui.theme.GovBrWhite

@Composable
internal fun LazyItemScope.RecentOrderItem(
    order: Order,
    onNavigateToOrders: () -> Unit,
    dateFormat: SimpleDateFormat
) {
    // The whole card is clickable, and every card calls the same onNavigateToOrders, so a tap
    // opens the order list rather than this order.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onNavigateToOrders),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = GovBrWhite
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // Layout and formatting are left to OrderCardContent.
        OrderCardContent(order = order, dateFormat = dateFormat)
    }
}
