/*
 * Lays out one service option inside a card: a large text icon, the title and a short description,
 * stacked and centred in a column.
 */
package org.solveza.app.ui.screens.request

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrTextHeading
import org.solveza.app.ui.theme.GovBrTextSecondary

/**
 * Body of one service option card; selection changes only the title colour.
 */
@Composable
internal fun RequestServiceCardContent(
    option: RequestServiceOption,
    isSelected: Boolean,
) {
    // fillMaxSize takes the whole cell the caller gives. Arrangement.Center then places short
    // content in the middle of that cell rather than at its top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The icon is a text string, so it is sized as a large glyph with fontSize.
        Text(
            text = option.icon,
            fontSize = 40.sp
        )
        // A 12 dp gap separates the icon from the text below it.
        Spacer(modifier = Modifier.height(12.dp))
        // The title is centred because long titles may wrap inside the card width.
        Text(
            text = option.title,
            style = MaterialTheme.typography.titleMedium,
            color = if (isSelected) GovBrBlue70 else GovBrTextHeading,
            textAlign = TextAlign.Center
        )
        // Smaller gap than above, keeping title and description visually grouped.
        Spacer(modifier = Modifier.height(4.dp))
        // labelMedium and the secondary grey make the description read as lighter than the title.
        // It is centred for the same wrapping reason as the title.
        Text(
            text = option.description,
            style = MaterialTheme.typography.labelMedium,
            color = GovBrTextSecondary,
            textAlign = TextAlign.Center
        )
    }
}
