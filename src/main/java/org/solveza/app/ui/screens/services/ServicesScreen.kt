/*
 * Shows the service catalogue as a horizontally scrolling row of category chips above a vertical
 * list of cards. The chosen chip is kept in remembered state and the visible list is recomputed
 * from the shared services list on each recomposition. A one-time effect flips a flag after a
 * short delay, and each card fades in from that flag. Tapping a card passes the service's title,
 * not its position, to the caller.
 */
package org.solveza.app.ui.screens.services

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.solveza.app.ui.theme.GovBrBlue05
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrTextBody
import org.solveza.app.ui.theme.GovBrWhite

/** The programme's services, as the list and the new-request screen show them. */
val services = listOf(
    ServiceItem("💧", "Caixa d'Água", "Cisternas e reservatórios para armazenamento", 3, "Água"),
    ServiceItem("💧", "Kit Irrigação", "Sistemas simplificados de irrigação", 2, "Água"),
    ServiceItem("🐟", "Alevinos", "Tilápia, Tambaqui e Carpa", 4, "Peixes"),
    ServiceItem("🐟", "Ração Inicial", "Ração para fase inicial de criação", 2, "Peixes"),
    ServiceItem("🚜", "Trator com Grade", "Preparo de solo para plantio", 1, "Trator"),
    ServiceItem("🚜", "Retroescavadeira", "Abertura e limpeza de açudes", 1, "Trator"),
    ServiceItem("🚜", "Motoniveladora", "Melhoria de estradas vicinais", 1, "Trator"),
    ServiceItem("🌾", "Pulverizador", "Pulverizadores costais", 3, "Equipamentos"),
    ServiceItem("🌾", "Ensiladeira", "Ensiladeiras móveis", 1, "Equipamentos")
)

@Composable
fun ServicesScreen(
    onServiceClick: (String) -> Unit
) {
    val categories = listOf("Todos", "💧 Água", "🐟 Peixes", "🚜 Trator", "🌾 Equipamentos")
    var selectedCategory by remember { mutableStateOf("Todos") }
    
    val filteredServices = if (selectedCategory == "Todos") {
        services
    } else {
        // Drops the emoji prefix: "🐟 Peixes" becomes "Peixes", which matches both fish services.
        val cat = selectedCategory.substringAfter(" ")
        services.filter { it.category == cat }
    }
    
    // Starts false so the first frame draws the cards fully transparent, giving them something to
    // fade from.
    var showItems by remember { mutableStateOf(false) }
    
    // The Unit key runs this only once while the screen stays in composition, so changing the
    // filter does not replay the delay.
    LaunchedEffect(Unit) {
        delay(100)
        showItems = true
    }
    
    Column(modifier = Modifier.fillMaxSize()) {
        // Category Filter Row
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            categories.forEach { category ->
                val isSelected = category == selectedCategory
                // Clicking the chip that is already selected sets the same value again, so the
                // filter stays as it is.
                FilterChip(
                    selected = isSelected,
                    onClick = { selectedCategory = category },
                    label = {
                        Text(
                            text = category,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                        )
                    },
                    shape = RoundedCornerShape(20.dp),
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = GovBrBlue05,
                        labelColor = GovBrTextBody,
                        selectedContainerColor = GovBrBlue70,
                        selectedLabelColor = GovBrWhite
                    )
                )
            }
        }
        
        // Only the items that pass the filter are laid out here, and the list scrolls on its own,
        // apart from the chip row.
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // animateFloatAsState starts at the target it sees first, so cards that appear after
            // the flag is true, such as after a filter change, show at full opacity with no fade.
            itemsIndexed(filteredServices) { _, service ->
                // Items fade in once the initial delay has passed
                val itemAlpha by animateFloatAsState(
                    targetValue = if (showItems) 1f else 0f,
                    label = "itemAlpha"
                )
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(itemAlpha)
                        .clickable { onServiceClick(service.title) }
                ) {
                    // Only the icon and the title are drawn; the description and other fields stay
                    // unused on this screen.
                    Text(
                        text = "${service.icon} ${service.title}",
                        modifier = Modifier.padding(16.dp)
                    )
                }
            }
        }
    }
}
