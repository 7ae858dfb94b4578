/*
 * Builds one fixed light Material 3 colour scheme from the palette and wraps the content in
 * MaterialTheme with it and the default type scale. Outside preview edit mode, it also colours the
 * window's status and navigation bars. It sets whether their icons are drawn light or dark to
 * match those colours.
 */
package org.solveza.app.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Light scheme only: SolvezaTheme always applies it, whatever the system dark mode.
 */
private val SolvezaColorScheme = lightColorScheme(
    // gov.br Primary: Blue #1351B4
    primary = GovBrBlue70,
    onPrimary = GovBrWhite,
    primaryContainer = GovBrBlue05,
    onPrimaryContainer = GovBrBlue90,

    // gov.br Secondary: Green #168821
    secondary = GovBrGreen,
    onSecondary = GovBrWhite,
    secondaryContainer = GovBrGreenLight,

    // gov.br Tertiary: Yellow #FFCD07
    tertiary = GovBrYellow,
    onTertiary = GovBrYellowDark,
    tertiaryContainer = GovBrYellowLight,

    // Background & Surface
    background = GovBrBackground,
    onBackground = GovBrTextBody,
    surface = GovBrSurface,
    onSurface = GovBrTextHeading,

    // Surface Variants
    surfaceVariant = GovBrBlue05,
    onSurfaceVariant = GovBrTextSecondary,

    // Error: Red #E52207
    error = GovBrRed,
    onError = GovBrWhite,
    errorContainer = GovBrRedLight,

    // Outline
    outline = GovBrBorder,
    outlineVariant = GovBrDivider,
)

/**
 * Wraps content in the app theme. The system bar colours are set as a side effect, and the scheme
 * and typography are passed to MaterialTheme for the content to inherit.
 */
@Composable
fun SolvezaTheme(
    content: @Composable () -> Unit
) {
    // The current View gives both the edit-mode check and, through its context, the window.
    val view = LocalView.current
    // Previews run in edit mode without an Activity context, where the cast below would fail.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so window colors are reapplied each
        // time.
        SideEffect {
            // Throws ClassCastException if the view's context is not an Activity.
            val window = (view.context as Activity).window
            // gov.br header color: Graphite Blue #071D41
            window.statusBarColor = GovBrBlue90.toArgb()
            // The navigation bar is white, which is why its icons are set to dark just below.
            window.navigationBarColor = GovBrWhite.toArgb()
            // Light status bar content (white text/icons on dark header)
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
            // The navigation bar is white, so its icons must be dark.
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = true
        }
    }

    // Content reads these values through MaterialTheme.colorScheme and MaterialTheme.typography.
    MaterialTheme(
        colorScheme = SolvezaColorScheme,
        typography = SolvezaTypography,
        content = content
    )
}
