/*
 * Shows the app name on a full-screen blue box, waits, then calls the onFinished callback.
 */
package org.solveza.app.ui.screens.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.solveza.app.R
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrWhite

/** The app's name on the gov blue for a second and a half, then onFinished(). */
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // With Unit as the key, the timer starts once when the screen enters composition and is not
    // restarted by recomposition. If the screen leaves before 1500 ms, the coroutine is cancelled
    // and onFinished is never called.
    LaunchedEffect(Unit) {
        delay(1500)
        onFinished()
    }
    Box(Modifier.fillMaxSize().background(GovBrBlue70), contentAlignment = Alignment.Center) {
        // The name comes from the string resource app_name, drawn as white bold 40 sp text.
        Text(stringResource(R.string.app_name), color = GovBrWhite, fontSize = 40.sp, fontWeight = FontWeight.Bold)
    }
}
