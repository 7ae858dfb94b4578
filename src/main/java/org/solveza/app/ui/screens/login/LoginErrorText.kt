/*
 * Shows the current login error as centered red text, reading the message from a state held by the
 * caller.
 */
package org.solveza.app.ui.screens.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.solveza.app.ui.theme.GovBrRed

internal class LoginErrorText(
    private val errorMessage: MutableState<String?>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Invoke this only while errorMessage holds a non-null string, since the forced unwrap
        // throws on null.
        Text(
            text = errorMessage.value!!,
            modifier = Modifier.padding(12.dp),
            color = GovBrRed,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
