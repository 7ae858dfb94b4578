/*
 * Draws the greeting card at the top of the home list: the user's name, a welcome line and two
 * buttons that only invoke the callbacks they are given. The fade comes from a State<Float> owned
 * by the caller, so this card animates without holding any state of its own. Being an extension on
 * LazyItemScope, it can only be called from inside a lazy list item.
 */
package org.solveza.app.ui.screens.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Greeting card shown as the first item of the home list.
@Composable
internal fun LazyItemScope.HomeHeader(
    contentAlpha: State<Float>,
    userName: String,
    onNavigateToNewRequest: () -> Unit,
    onNavigateToOrders: () -> Unit
) {
    // contentAlpha.value is read during composition, so each change to that state recomposes this
    // card and the whole card fades together.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(contentAlpha.value),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = AgroGreen)
    ) {
        // 20dp inner padding keeps the texts and buttons clear of the card's rounded 16dp corners.
        Column(
            modifier = Modifier.padding(20.dp)
        ) {
            // The name is inserted as given; an empty name yields "Olá, !".
            Text(
                text = "Olá, $userName!",
                style = MaterialTheme.typography.headlineSmall,
                color = Color.White
            )
            // White at 80% opacity marks the subtitle as secondary to the greeting above.
            Text(
                text = "Bem-vindo ao Solveza",
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White.copy(alpha = 0.8f)
            )
            // Separates the two lines of text from the button row.
            Spacer(Modifier.height(16.dp))
            // Buttons sit 12dp apart and are top-aligned, so if one is taller they still line up
            // at the top instead of centring.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The primary action inverts the card colours: a white fill with AgroGreen text,
                // so it stands out on the green card.
                ElevatedButton(
                    onClick = onNavigateToNewRequest,
                    colors = ButtonDefaults.elevatedButtonColors(
                        containerColor = Color.White,
                        contentColor = AgroGreen
                    )
                ) { Text("Novo Pedido") }

                // The secondary action lets the green show through, with white text and a
                // half-opaque white border.
                OutlinedButton(
                    onClick = onNavigateToOrders,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                    border = BorderStroke(1.dp, Color.White.copy(alpha = 0.5f))
                ) { Text("Ver Pedidos") }
            }
        }
    }
}
