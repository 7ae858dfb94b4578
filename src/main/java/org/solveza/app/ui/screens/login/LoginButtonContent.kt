/*
 * Draws the login button's inner content from a loading flag shared with the caller: a small white
 * spinner while loading, otherwise the bold label. The flag is read during composition, so setting
 * it elsewhere swaps the two.
 */
package org.solveza.app.ui.screens.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LoginButtonContent(
    private val isLoading: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading value here subscribes this scope to the state, which triggers the recomposition.
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = "Entrar",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
