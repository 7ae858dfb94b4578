/*
 * Shows the service orders stored in the app's database, split into three tabs by status.
 * OrdersScreen gets the application's database and passes two state holders to loadProducer on the
 * IO dispatcher whenever userId changes. It then filters the collected orders by admin flag or
 * producer id, and the selected tab decides which of those OrderCard renders. The order list is
 * observed as state, so any database change recomposes the screen and reruns both filters.
 * OrderCard is stateless and draws one order from its fields, reusing the date formatter created
 * by the screen.
 */
package org.solveza.app.ui.screens.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.solveza.app.SolvezaApplication
import org.solveza.app.data.model.Order
import org.solveza.app.ui.components.StatusBadge
import org.solveza.app.ui.theme.GovBrBlue05
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrDivider
import org.solveza.app.ui.theme.GovBrRedDark
import org.solveza.app.ui.theme.GovBrRedLight
import org.solveza.app.ui.theme.GovBrTextHeading
import org.solveza.app.ui.theme.GovBrTextSecondary
import org.solveza.app.ui.theme.GovBrWhite
import org.solveza.app.ui.theme.GovBrYellowDark

@Composable
fun OrdersScreen(userId: Long? = null) {
    val ctx = LocalContext.current
    // The cast requires applicationContext to be a SolvezaApplication; any other application class
    // throws ClassCastException here.
    val db = (ctx.applicationContext as SolvezaApplication).database

    // Both holders are handed to loadProducer, and reading their values below makes the screen
    // recompose when they change.
    val producerId = remember { mutableStateOf<Long?>(null) }
    val isAdmin = remember { mutableStateOf(false) }

    // Keyed on userId, so the load reruns when it changes and is cancelled if the screen leaves
    // composition; with a null userId nothing is loaded and both holders keep their defaults.
    LaunchedEffect(userId) {
        if (userId != null) {
            withContext(Dispatchers.IO) {
                loadProducer(db, userId, isAdmin, producerId)
            }
        }
    }

    // Until the flow first emits, allOrders is the empty initial list, so the empty-state text
    // shows briefly.
    val allOrders by db.orderDao().getAll().collectAsState(initial = emptyList())
    // With the defaults (isAdmin false, producerId null) only orders whose producerId equals null
    // pass; once isAdmin is true every order passes.
    val orders = if (isAdmin.value) allOrders else allOrders.filter { it.producerId == producerId.value }

    // Remembered so the formatter is built once rather than on each recomposition, then shared by
    // every card in the list.
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")) }

    val tabs = listOf("Em Andamento", "Concluídos", "Todos")
    var selectedTab by remember { mutableIntStateOf(0) }

    // Matching is exact string equality, so a status in neither set, or spelled differently,
    // appears only under the third tab.
    val activeStatuses = setOf("Aprovado", "Em Rota", "Aguardando Análise", "Em Vistoria", "Rascunho")
    val doneStatuses = setOf("Concluído", "Não Deferido")

    // Indices 0 and 1 match the first two tab titles, and any other index keeps every order. For
    // example, an order in "Em Rota" shows under tabs 0 and 2, and one in "Concluído" under tabs 1
    // and 2.
    val filtered = when (selectedTab) {
        0 -> orders.filter { it.status in activeStatuses }
        1 -> orders.filter { it.status in doneStatuses }
        else -> orders
    }

    Column(Modifier.fillMaxSize()) {
        TabRow(
            selectedTabIndex = selectedTab,
            containerColor = GovBrWhite,
            contentColor = GovBrBlue70,
        ) {
            tabs.forEachIndexed { i, title ->
                Tab(
                    selected = selectedTab == i,
                    onClick = { selectedTab = i },
                    text = {
                        Text(
                            text = title,
                            fontWeight = if (selectedTab == i) FontWeight.SemiBold else FontWeight.Normal,
                            fontSize = 14.sp,
                            color = if (selectedTab == i) GovBrBlue70 else GovBrTextSecondary,
                            maxLines = 1,
                        )
                    },
                )
            }
        }

        // This covers both an empty database and a tab filter that leaves no orders.
        if (filtered.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Nenhum pedido encontrado", style = MaterialTheme.typography.bodyLarge, color = GovBrTextSecondary)
            }
        } else {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // No key is given, so items are identified by their position in the filtered list.
                items(filtered) { order ->
                    OrderCard(order, dateFormat)
                }
            }
        }
    }
}

/**
 * Renders one order as a card. The header holds the icon, title and status badge, followed by the
 * protocol and request date. The prediction, rejection reason and local-save notice each appear
 * only when their field calls for it.
 */
@Composable
private fun OrderCard(order: Order, dateFormat: SimpleDateFormat) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = GovBrWhite),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(16.dp)) {
            // Cabeçalho do card
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .background(GovBrBlue05, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(order.serviceIcon, fontSize = 20.sp)
                }
                Spacer(Modifier.width(12.dp))
                // The weight gives the title all the width left after the icon and badge, so a
                // long title wraps instead of pushing the badge out of the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        order.serviceTitle,
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = GovBrTextHeading,
                    )
                }
                StatusBadge(order.status)
            }

            Spacer(Modifier.height(12.dp))
            HorizontalDivider(color = GovBrDivider)
            Spacer(Modifier.height(12.dp))

            // Informações
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    "Protocolo: ${order.protocol}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = GovBrTextSecondary,
                )
                // The weighted spacer pushes the request date to the right edge of the row.
                Spacer(Modifier.weight(1f))
                // requestDate is treated as milliseconds since the epoch, as the Date(Long)
                // constructor expects, and formatted as day/month/year in the device's time zone.
                Text(
                    "Solicitado em: ${dateFormat.format(Date(order.requestDate))}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = GovBrTextSecondary,
                )
            }

            // This block is shown only when the order has a prediction text.
            order.prediction?.let { prediction ->
                Spacer(Modifier.height(8.dp))
                Text(
                    prediction,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = GovBrBlue70,
                )
            }

            // Motivo de rejeição
            if (order.rejectionReason != null) {
                // The red box depends only on whether a rejection reason is set, not on the
                // order's status.
                Spacer(Modifier.height(8.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = GovBrRedLight),
                ) {
                    Row(Modifier.padding(8.dp)) {
                        Text(
                            "Motivo: ${order.rejectionReason}",
                            style = MaterialTheme.typography.bodyMedium,
                            color = GovBrRedDark,
                        )
                    }
                }
            }

            // Status de sync
            if (!order.synced) {
                // The label is shown while the order's synced flag is false, telling the user the
                // order is saved on the device.
                Spacer(Modifier.height(8.dp))
                Text(
                    "🟡 Salvo no aparelho",
                    style = MaterialTheme.typography.labelMedium,
                    color = GovBrYellowDark,
                )
            }
        }
    }
}
