/*
 * Shows the form for a new order and saves it on the device when sent. The screen keeps its own
 * state in remembered holders: the producer id, the chosen service, the quantity and description
 * texts, and the success flag. A LaunchedEffect looks up the producer for the given user off the
 * main thread. The Send button writes the order on the IO dispatcher, then asks SyncWorker for an
 * immediate sync. Once showSuccess holds true, the success view replaces the whole form.
 */
package org.solveza.app.ui.screens.request

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.solveza.app.SolvezaApplication
import org.solveza.app.data.remote.SyncWorker
import org.solveza.app.ui.screens.services.services
import org.solveza.app.ui.theme.GovBrBackground
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrGreen
import org.solveza.app.ui.theme.GovBrTextHeading

/**
 * New order: pick a service, give quantity and description, send. The order is stored on the
 * device first and a sync is asked for.
 */
@Composable
fun NewRequestScreen(userId: Long?, onNavigateToOrders: () -> Unit) {
    val context = LocalContext.current
    // The cast throws ClassCastException if the application object is not SolvezaApplication.
    val database = (context.applicationContext as SolvezaApplication).database
    val scope = rememberCoroutineScope()
    // remember has no keys, so the option list is built once from services and reused on every
    // recomposition.
    val options = remember { services.map { RequestServiceOption(it.icon, it.title, it.description, it.category) } }
    // Holds 0L until loadProducer runs. When userId is null the effect below skips the lookup, so
    // the value stays 0.
    val producerId = remember { mutableStateOf(0L) }
    val selectedService = remember { mutableStateOf<RequestServiceOption?>(null) }
    // Quantity is kept as the raw typed text and is not parsed or checked on this screen.
    val quantity = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val showSuccess = remember { mutableStateOf(false) }

    // Keyed on userId, so the lookup runs again if the caller passes a different user. It is
    // cancelled if the screen leaves composition first.
    LaunchedEffect(userId) {
        // The state holder itself is passed in, not its value, so loadProducer can write the id
        // back for the save step to read later.
        if (userId != null) withContext(Dispatchers.IO) { loadProducer(database, userId, producerId) }
    }

    // The return below ends the function here, so the grid is never composed while the success
    // view shows.
    if (showSuccess.value) {
        Column(
            Modifier.fillMaxSize().background(GovBrBackground).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
        ) {
            Text("✅ Pedido enviado!", style = MaterialTheme.typography.headlineSmall, color = GovBrGreen)
            Text("Acompanhe o andamento em Meus Pedidos.", style = MaterialTheme.typography.bodyMedium)
            // Leaving is up to the caller's onNavigateToOrders. Nothing on this screen resets
            // showSuccess.
            Button(onClick = onNavigateToOrders) { Text("Ver Meus Pedidos") }
        }
        return
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize().background(GovBrBackground),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // maxLineSpan makes the heading take the whole row across both fixed columns.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text("Escolha o serviço", style = MaterialTheme.typography.titleMedium, color = GovBrTextHeading)
        }
        // Adds one grid cell per option. Each cell receives selectedService, so picking a card
        // updates the shared selection.
        requestServiceItemContent(options, selectedService)
        item(span = { GridItemSpan(maxLineSpan) }) {
            // The fields and the button share one full-width item, so they sit below the
            // two-column cards.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = quantity.value,
                    onValueChange = { quantity.value = it },
                    label = { Text("Quantidade") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = description.value,
                    onValueChange = { description.value = it },
                    label = { Text("Descrição") },
                    modifier = Modifier.fillMaxWidth()
                )
                // The button is enabled only once a service is chosen. Quantity and description
                // may still be empty when it is pressed.
                Button(
                    onClick = {
                        scope.launch {
                            withContext(Dispatchers.IO) {
                                // saveOrder receives the holders, not their values, and
                                // showSuccess among them, so the save step can switch the screen
                                // to the success view.
                                saveOrder(database, producerId, selectedService, quantity, description, showSuccess)
                            }
                            // This runs only after withContext returns. The sync is requested
                            // after the order is written, and it is not requested if saveOrder
                            // throws.
                            SyncWorker.triggerImmediateSync(context)
                        }
                    },
                    enabled = selectedService.value != null,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GovBrBlue70)
                ) {
                    Text("Enviar Pedido")
                }
            }
        }
    }
}
