/*
 * Renders a status string as a small rounded pill: the text picks a background and text color pair
 * from the theme, and the same text is shown inside the pill. Unknown statuses still render, using
 * a neutral fallback pair.
 */
package org.solveza.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.solveza.app.ui.theme.GovBrBlue60
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrBorder
import org.solveza.app.ui.theme.GovBrGreen
import org.solveza.app.ui.theme.GovBrRed
import org.solveza.app.ui.theme.GovBrTextBody
import org.solveza.app.ui.theme.GovBrTextSecondary
import org.solveza.app.ui.theme.GovBrWhite
import org.solveza.app.ui.theme.GovBrYellow
import org.solveza.app.ui.theme.GovBrYellowDark

@Composable
fun StatusBadge(status: String, modifier: Modifier = Modifier) {
    // Matching is exact string equality, so a status that differs only in case, accents or spacing
    // falls to the else pair. For example, "Em Rota" gives GovBrYellow behind GovBrYellowDark
    // text, while "Concluído" and "Aprovado" share the same pair.
    val (bgColor, textColor) = when (status) {
        "Rascunho" -> GovBrTextSecondary to GovBrWhite
        "Aguardando Análise" -> GovBrBlue70 to GovBrWhite
        "Em Vistoria" -> GovBrBlue60 to GovBrWhite
        "Em Rota" -> GovBrYellow to GovBrYellowDark
        "Concluído" -> GovBrGreen to GovBrWhite
        "Não Deferido" -> GovBrRed to GovBrWhite
        "Aprovado" -> GovBrGreen to GovBrWhite
        else -> GovBrBorder to GovBrTextBody
    }

    // The caller's modifier goes on the Surface only, so it can size and place the pill but cannot
    // change the text padding inside it.
    Surface(
        modifier = modifier,
        color = bgColor,
        shape = RoundedCornerShape(16.dp)
    ) {
        Text(
            text = status,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
