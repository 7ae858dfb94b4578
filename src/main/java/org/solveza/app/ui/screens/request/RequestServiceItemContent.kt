/*
 * Adds one selectable card per service option to a lazy grid, with the selection held in a
 * MutableState owned by the caller. A tap writes the tapped option into that state, and every card
 * then compares its title with the stored selection to decide its highlight. Matching is by title
 * alone, so options sharing a title highlight together, and a null selection highlights none.
 */
package org.solveza.app.ui.screens.request

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.solveza.app.ui.theme.GovBrBlue05
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrBorder
import org.solveza.app.ui.theme.GovBrWhite

// One selectable card per service; the card whose title matches the selection is highlighted.
fun LazyGridScope.requestServiceItemContent(
    services: List<RequestServiceOption>,
    selectedServiceState: MutableState<RequestServiceOption?>
) {
    // Delegating through getValue/setValue means reads and the assignment in clickable go straight
    // to the caller's selectedServiceState.value.
    var selectedService by selectedServiceState
    items(services) { service ->
        val selected = selectedService?.title == service.title
        // Clipping to the same 12dp shape keeps the click ripple inside the rounded corners.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.9f)
                .clip(RoundedCornerShape(12.dp))
                .clickable { selectedService = service },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (selected) GovBrBlue05 else GovBrWhite
            ),
            border = BorderStroke(
                if (selected) 2.dp else 1.dp,
                if (selected) GovBrBlue70 else GovBrBorder
            )
        ) {
            // The selected flag is passed down so the inner content can style itself to match.
            RequestServiceCardContent(service, selected)
        }
    }
}
