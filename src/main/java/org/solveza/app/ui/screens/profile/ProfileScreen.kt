/*
 * Shows the profile of one user in a scrolling list: a colored header with avatar, name, masked
 * CPF and verification badge, then cards for personal data, location and account, and a logout
 * button. ProfileScreen loads the User and Producer records for the given id from the application
 * database into remembered state, and every displayed value is derived from those two nullable
 * records with fallbacks. ProfileSection renders each card from a list of icon, label and value
 * triples.
 */
package org.solveza.app.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.solveza.app.SolvezaApplication
import org.solveza.app.data.model.Producer
import org.solveza.app.data.model.User
import org.solveza.app.ui.theme.GovBrBackground
import org.solveza.app.ui.theme.GovBrDivider
import org.solveza.app.ui.theme.GovBrRed
import org.solveza.app.ui.theme.GovBrTextHeading
import org.solveza.app.ui.theme.GovBrTextSecondary
import org.solveza.app.ui.theme.GovBrWhite

/**
 * Shared accent color for the header card background, the avatar icon and every row icon in
 * ProfileSection.
 */
private val AgroGreen = Color(0xFF2E7D32)

/**
 * Tela de perfil com design gov.br.
 */
@Composable
fun ProfileScreen(userId: Long? = null, onLogout: () -> Unit = {}) {
    val context = LocalContext.current
    // This cast throws if the application class is not SolvezaApplication.
    val db = (context.applicationContext as SolvezaApplication).database

    // Both records start as null, so the first frames render with the fallback values below until
    // the load finishes.
    var user by remember { mutableStateOf<User?>(null) }
    var producer by remember { mutableStateOf<Producer?>(null) }

    // Keyed on userId, so the load runs again whenever a different id is passed. A null id skips
    // the query and leaves the fallbacks in place.
    LaunchedEffect(userId) {
        if (userId != null) {
            // The DAO queries run on the IO dispatcher. Assigning the state variables from there
            // triggers a recomposition with the loaded data.
            withContext(Dispatchers.IO) {
                user = db.userDao().getById(userId)
                producer = db.producerDao().getByUserId(userId)
            }
        }
    }

    val displayName = user?.name ?: "Usuário"
    // Producer CPF wins, then the username, then an empty string.
    val cpf = producer?.cpf ?: user?.username ?: ""
    // Strings shorter than 11 characters are shown as they are, including the empty fallback.
    // Example: "123.456.789-01" drops 4 characters and keeps the next 7, giving "***.456.789-**".
    val maskedCpf = if (cpf.length >= 11)
        "***.${cpf.drop(4).take(7)}-**"
    else cpf
    // Producer phone is preferred over the user's phone. A blank result hides the phone row and
    // the pending badge.
    val phone = producer?.phone ?: user?.phone ?: ""
    val municipio = producer?.municipality ?: ""
    val estado = producer?.state ?: ""
    // With no user loaded this is false, so the green badge needs a loaded, verified user.
    val isVerified = user?.isPhoneVerified ?: false

    LazyColumn(modifier = Modifier.fillMaxSize().background(GovBrBackground)) {
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp),
                colors = CardDefaults.cardColors(containerColor = AgroGreen)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier.size(80.dp)
                            .background(Color.White, shape = CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Outlined.Person, null, modifier = Modifier.size(40.dp), tint = AgroGreen)
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(displayName, color = Color.White, style = MaterialTheme.typography.headlineSmall)
                    Text("CPF: $maskedCpf", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
                    Spacer(modifier = Modifier.height(8.dp))
                    // Three outcomes: verified shows the green badge, unverified with a phone
                    // shows the orange pending badge, and no phone shows no badge at all.
                    if (isVerified) {
                        Surface(shape = RoundedCornerShape(16.dp), color = Color(0xFF4CAF50)) {
                            Text("Conta Verificada ✅", modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                                color = Color.White, style = MaterialTheme.typography.labelSmall)
                        }
                    } else if (phone.isNotBlank()) {
                        Surface(shape = RoundedCornerShape(16.dp), color = Color(0xFFFF9800)) {
                            Text("Aguardando Verificação", modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                                color = Color.White, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }

        item {
            Spacer(modifier = Modifier.height(16.dp))
            // Each value is nullable here so that blank CPF or phone rows can be dropped.
            // mapNotNull filters them out and narrows the type to the non-null triples
            // ProfileSection expects. The name row always stays because displayName falls back to
            // "Usuário".
            ProfileSection("Dados Pessoais", listOf(
                Triple(Icons.Outlined.Person, "Nome", displayName),
                Triple(Icons.Outlined.Badge, "CPF", if (cpf.isNotBlank()) cpf else null),
                Triple(Icons.Outlined.Phone, "Telefone", if (phone.isNotBlank()) phone else null),
            ).mapNotNull { (icon, label, value) ->
                if (value != null) Triple(icon, label, value) else null
            })
        }

        // The whole location card is skipped when both fields are blank. Otherwise listOfNotNull
        // keeps only the non-blank rows.
        if (municipio.isNotBlank() || estado.isNotBlank()) {
            item { ProfileSection("Localização", listOfNotNull(
                if (municipio.isNotBlank()) Triple(Icons.Outlined.LocationOn, "Município", municipio) else null,
                if (estado.isNotBlank()) Triple(Icons.Outlined.Map, "Estado", estado) else null
            )) }
        }

        // The comparisons with == true treat a missing user as false, so before loading this card
        // reads "Produtor" and "Inativo".
        item { ProfileSection("Conta", listOf(
            Triple(Icons.Outlined.AccountCircle, "Tipo", if (user?.isAdmin == true) "Administrador" else "Produtor"),
            Triple(Icons.Outlined.Info, "Status", if (user?.isActive == true) "Ativo ✅" else "Inativo")
        )) }

        item {
            // The default onLogout does nothing, so callers must supply it for the button to have
            // an effect.
            OutlinedButton(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 16.dp, bottom = 32.dp).height(52.dp),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, GovBrRed),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = GovBrRed)
            ) {
                Text("Sair da conta")
            }
        }
    }
}

/**
 * Renders one titled card with a row per triple, taking the icon, label and value from each. An
 * empty list gives a card with only the title and spacer.
 */
@Composable
private fun ProfileSection(title: String, items: List<Triple<ImageVector, String, String>>) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        colors = CardDefaults.cardColors(containerColor = GovBrWhite)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, color = GovBrTextHeading, style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(12.dp))
            items.forEachIndexed { index, (icon, label, value) ->
                Row(modifier = Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(icon, null, modifier = Modifier.size(20.dp), tint = AgroGreen)
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text(label, color = GovBrTextSecondary, style = MaterialTheme.typography.labelMedium)
                        Text(value, color = GovBrTextHeading, style = MaterialTheme.typography.bodyLarge)
                    }
                }
                // Dividers go only between rows, never after the last one. The 32dp start inset
                // equals the 20dp icon plus the 12dp spacer, so each divider lines up with the
                // label text.
                if (index < items.lastIndex) HorizontalDivider(modifier = Modifier.padding(start = 32.dp), color = GovBrDivider)
            }
        }
    }
}
