/*
 * Renders an icon button that flips a shared show-password flag, with its icon and accessibility
 * label chosen from the flag's current value.
 */
package org.solveza.app.ui.screens.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.solveza.app.ui.theme.GovBrTextSecondary

internal class PasswordVisibilityToggle(
    private val showPassword: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = remember { { showPassword.value = !showPassword.value } },
            content = {
                Icon(
                    imageVector = if (showPassword.value)
                        Icons.Filled.Visibility
                    else
                        Icons.Filled.VisibilityOff,
                    contentDescription = if (showPassword.value)
                        "Ocultar senha"
                    else
                        "Mostrar senha",
                    tint = GovBrTextSecondary
                )
            }
        )
    }
}
