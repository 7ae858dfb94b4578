/*
 * Stateless building blocks for the home list: a services banner, the recent-orders heading, an
 * empty state, an info card and the body of one order card. Only OrderCardContent reads data; it
 * takes an Order and a SimpleDateFormat from its caller, and RecentOrderItem wraps it in a
 * clickable card. The others take no parameters and show fixed text.
 */
package org.solveza.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import org.solveza.app.data.model.Order
import org.solveza.app.ui.components.StatusBadge
import org.solveza.app.ui.theme.GovBrBlue05
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrTextHeading
import org.solveza.app.ui.theme.GovBrTextSecondary
import org.solveza.app.ui.theme.GovBrWhite

/** Banner on the programme's services. */
@Composable
internal fun HeroSection() {
    // Full-width blue card with white text, so the banner stands apart from the white order cards.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = GovBrBlue70)
    ) {
        Column(Modifier.padding(16.dp)) {
            Text("Serviços do Programa", style = MaterialTheme.typography.titleMedium, color = GovBrWhite)
            Text(
                "Caixas d'água, alevinos, horas de trator e equipamentos para a agricultura familiar",
                style = MaterialTheme.typography.bodyMedium,
                color = GovBrWhite
            )
        }
    }
}

/** Heading of the recent orders. */
@Composable
internal fun QuickActionsSection() {
    Text(
        "Pedidos Recentes",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = GovBrTextHeading
    )
}

/**
 * A centred placeholder card with an icon and two lines of fixed text, and no tap action.
 */
@Composable
internal fun EmptyOrdersState() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = GovBrWhite)
    ) {
        // fillMaxWidth on the column as well as the card lets CenterHorizontally centre the texts
        // across the card's full width.
        Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("📋", fontSize = 32.sp)
            Text("Nenhum pedido ainda", style = MaterialTheme.typography.bodyLarge, color = GovBrTextHeading)
            Text("Faça seu primeiro pedido", style = MaterialTheme.typography.bodyMedium, color = GovBrTextSecondary)
        }
    }
}

/** How orders are followed. */
@Composable
internal fun InfoCard() {
    // The pale blue background separates this note from the white order cards.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = GovBrBlue05)
    ) {
        Text(
            "ℹ️ Seus pedidos ficam salvos no aparelho e são enviados ao programa quando houver " +
                "internet. Acompanhe o andamento em Meus Pedidos.",
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = GovBrTextSecondary
        )
    }
}

/** Icon, title, protocol, request date and status of one order. */
@Composable
internal fun OrderCardContent(order: Order, dateFormat: SimpleDateFormat) {
    // Three parts in a row: a round icon, the text column, and the status badge at the far end.
    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The service icon is a text glyph drawn inside a fixed 40dp circle.
        Box(Modifier.size(40.dp).background(GovBrBlue05, CircleShape), contentAlignment = Alignment.Center) {
            Text(order.serviceIcon, fontSize = 20.sp)
        }
        // weight(1f) gives the text column all the width the icon and badge leave, so long titles
        // wrap instead of pushing the badge off the row.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(order.serviceTitle, style = MaterialTheme.typography.bodyLarge, color = GovBrTextHeading)
            // requestDate is epoch milliseconds wrapped in a Date and formatted with the caller's
            // pattern, then joined to the protocol with a middle dot.
            Text(
                "${order.protocol} · ${dateFormat.format(Date(order.requestDate))}",
                style = MaterialTheme.typography.labelMedium,
                color = GovBrTextSecondary
            )
        }
        // StatusBadge receives the raw status string unchanged.
        StatusBadge(order.status)
    }
}
