/*
 * Shows the sign-in form and checks the entered username and password against the local database
 * off the main thread. Field values, the loading flag and the error message live in remembered
 * states, and editing either field clears the error. On a match the user's id goes to
 * onLoginSuccess; the screen itself never stores who is signed in.
 */
package org.solveza.app.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.solveza.app.SolvezaApplication
import org.solveza.app.ui.theme.GovBrBackground
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrTextSecondary

@Composable
fun LoginScreen(
    onLoginSuccess: (Long) -> Unit,
    onNavigateToRegister: () -> Unit
) {
    // The database is read from the application object, so the context's application must be that
    // class or the cast throws.
    val database = (LocalContext.current.applicationContext as SolvezaApplication).database
    // This scope is cancelled when the screen leaves composition, which stops a pending login.
    val scope = rememberCoroutineScope()
    // These states use remember, so they survive recomposition but not a configuration change such
    // as rotation.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().background(GovBrBackground).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
    ) {
        Text("Solveza", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold, color = GovBrBlue70)
        Text("Acesse sua conta", style = MaterialTheme.typography.bodyMedium, color = GovBrTextSecondary)
        OutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it; errorMessage.value = null },
            label = { Text("Usuário ou CPF") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it; errorMessage.value = null },
            label = { Text("Senha") },
            singleLine = true,
            visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { PasswordVisibilityToggle(showPassword)() },
            modifier = Modifier.fillMaxWidth()
        )
        // The error text is composed only while a message is set.
        if (errorMessage.value != null) {
            with(LoginErrorText(errorMessage)) { invoke() }
        }
        // Disabled while a login runs, so repeated taps cannot start overlapping queries.
        Button(
            onClick = {
                if (username.value.isBlank() || password.value.isBlank()) {
                    // Blank includes whitespace-only input, which is rejected before any database
                    // work.
                    errorMessage.value = "Preencha usuário e senha"
                    return@Button
                }
                isLoading.value = true
                scope.launch {
                    // The query runs on the IO dispatcher; the coroutine then resumes in the
                    // screen's scope to update state.
                    val user = withContext(Dispatchers.IO) { loginUser(database, username, password) }
                    // Loading is cleared before the result is examined, so the button is enabled
                    // again on both outcomes.
                    isLoading.value = false
                    if (user == null) {
                        errorMessage.value = "Usuário ou senha inválidos"
                    } else {
                        // Only the id is handed on; the caller decides where to go next.
                        onLoginSuccess(user.id)
                    }
                }
            },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = GovBrBlue70)
        ) {
            with(LoginButtonContent(isLoading)) { invoke() }
        }
        TextButton(onClick = onNavigateToRegister) {
            Text("Não tem cadastro? Cadastre-se", color = GovBrBlue70)
        }
    }
}
