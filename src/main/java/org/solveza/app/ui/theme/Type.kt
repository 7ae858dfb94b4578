package org.solveza.app.ui.theme

import androidx.compose.material3.Typography

/**
 * The plain Material 3 type scale.
 */
val SolvezaTypography = Typography()
