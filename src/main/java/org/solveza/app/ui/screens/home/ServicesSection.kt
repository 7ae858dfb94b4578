/*
 * Draws a row of four service shortcut tiles on the home list, each an emoji in a tinted circle
 * over a caption. The tiles share one callback and keep no state. Each tile's modifiers run clip,
 * then clickable, then padding, so the press ripple is clipped to the rounded corners and the 8dp
 * padding is part of the tappable area.
 */
package org.solveza.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.solveza.app.ui.theme.GovBrBlue05
import org.solveza.app.ui.theme.GovBrTextBody

/**
 * All four tiles go to the same screen, and the tapped label is not passed to the callback.
 */
@Composable
internal fun LazyItemScope.ServicesSection(
    onNavigateToServices: () -> Unit
) {
    //Row de serviços rápidos
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Each pair is the icon text first, then the caption.
        listOf(
            "💧" to "Água",
            "🐟" to "Peixes",
            "🚜" to "Trator",
            "🌾" to "Equipamentos"
        ).forEach { (emoji, label) ->
            Column(
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClick = onNavigateToServices)
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A fixed 52dp circle keeps icons the same size whatever the emoji's glyph
                // width.
                Box(
                    Modifier
                        .size(52.dp)
                        .background(GovBrBlue05, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // 24sp text centred in the 52dp circle leaves a margin around the glyph.
                    Text(emoji, fontSize = 24.sp)
                }
                // A 6dp gap between the circle and its caption.
                Spacer(Modifier.height(6.dp))
                // Captions differ in length; the column's CenterHorizontally centres each under
                // its circle, and SpaceEvenly spreads the four columns by their measured widths.
                Text(
                    label,
                    style = MaterialTheme.typography.labelMedium,
                    color = GovBrTextBody
                )
            }
        }
    }
}
