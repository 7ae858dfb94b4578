/*
 * Declares the app's colour constants as opaque ARGB values; the leading 0xFF on each is full
 * alpha.
 */
package org.solveza.app.ui.theme

import androidx.compose.ui.graphics.Color

// ===== gov.br Blue Palette =====
val GovBrBlue90 = Color(0xFF071D41)
/**
 * Blue90, the line above, is the status bar colour and onPrimaryContainer in the theme.
 */
val GovBrBlue80 = Color(0xFF0C326F)
/**
 * Used as the theme primary and as the selected card border.
 */
val GovBrBlue70 = Color(0xFF1351B4)
val GovBrBlue60 = Color(0xFF155BCB)
val GovBrBlue50 = Color(0xFF2670E8)
val GovBrBlue40 = Color(0xFF5992ED)
val GovBrBlue20 = Color(0xFFADCDFF)
val GovBrBlue10 = Color(0xFFD4E5FF)
/**
 * Lightest blue, used for selected card fill, primaryContainer and surfaceVariant.
 */
val GovBrBlue05 = Color(0xFFEDF5FF)

// ===== gov.br Green Palette =====
val GovBrGreen = Color(0xFF168821)
/**
 * Used as secondaryContainer in the colour scheme.
 */
val GovBrGreenLight = Color(0xFFE3F5E1)

// ===== gov.br Yellow Palette =====
val GovBrYellow = Color(0xFFFFCD07)
/**
 * Used as onTertiary, so content on the yellow tertiary is dark rather than white.
 */
val GovBrYellowDark = Color(0xFFA05D00)
/**
 * Used as tertiaryContainer, behind content that sits on the yellow family.
 */
val GovBrYellowLight = Color(0xFFFFF5C2)

// ===== gov.br Red Palette =====
val GovBrRed = Color(0xFFE52207)
/**
 * Used as errorContainer in the colour scheme.
 */
val GovBrRedLight = Color(0xFFF9EEEE)
val GovBrRedDark = Color(0xFFB21A05)

// ===== gov.br Neutral Colors =====
val GovBrWhite = Color(0xFFFFFFFF)
/**
 * Both the scheme background and the explicit background of the new-order screen.
 */
val GovBrBackground = Color(0xFFF8F8F8)
val GovBrSurface = Color(0xFFFFFFFF)
/**
 * Used as the scheme's outline colour.
 */
val GovBrBorder = Color(0xFFCCCCCC)

// ===== Text Colors =====
val GovBrTextBody = Color(0xFF333333)
/**
 * Used as onSurface and as the title colour of an unselected service card.
 */
val GovBrTextHeading = Color(0xFF111111)
val GovBrTextSecondary = Color(0xFF555555)

// ===== Utility =====
val GovBrDivider = Color(0xFFE6E6E6)
