/*
 * Collects a producer's registration, validates it and takes one of two paths. When NetworkUtil
 * reports online, it checks that the CPF is unused, copies the optional document photo and hands a
 * PendingRegistration to the caller for phone verification, writing nothing else. Offline, it
 * writes the User and Producer rows itself and returns to login. The CPF is normalised to the
 * dotted form before any lookup or write, so the same number typed with or without punctuation
 * matches. Helpers below format the phone, copy the photo and perform the database writes.
 */
package org.solveza.app.ui.screens.register

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.solveza.app.PendingRegistration
import org.solveza.app.SolvezaApplication
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.Producer
import org.solveza.app.data.model.User
import org.solveza.app.ui.theme.GovBrBackground
import org.solveza.app.ui.theme.GovBrBlue70
import org.solveza.app.ui.theme.GovBrGreen
import org.solveza.app.ui.theme.GovBrRed
import org.solveza.app.util.NetworkUtil

/**
 * phoneVerified switches the whole screen to a confirmation with a single login button.
 */
@Composable
fun RegisterScreen(
    onRegistrationComplete: (PendingRegistration) -> Unit,
    onLoginClick: () -> Unit,
    onBackClick: () -> Unit,
    phoneVerified: Boolean = false
) {
    // The composition's context is used for the network check, the photo copy and the toast.
    val context = LocalContext.current
    // The database comes from the application object, as on the login screen.
    val database = (context.applicationContext as SolvezaApplication).database
    val scope = rememberCoroutineScope()
    // All form state is remembered here and passed by reference to the helpers, which read the
    // current values when they run.
    val nameState = remember { mutableStateOf("") }
    val cpfState = remember { mutableStateOf("") }
    val phoneState = remember { mutableStateOf("") }
    val municipalityState = remember { mutableStateOf("") }
    val stateState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    // Content URI of the chosen document image; null means no photo.
    val photoUriState = remember { mutableStateOf<Uri?>(null) }
    // Read by completeRegistration to decide whether the photo still needs copying.
    val savedPhotoPathState = remember { mutableStateOf<String?>(null) }
    val isLoadingState = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // The picker returns null when cancelled, which clears an earlier choice.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        photoUriState.value = uri
    }

    // verticalScroll comes before padding, so the padding scrolls with the content and the whole
    // form stays reachable on short screens.
    Column(
        modifier = Modifier.fillMaxSize().background(GovBrBackground).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = GovBrBlue70)
            }
            Text("Cadastro de Produtor", style = MaterialTheme.typography.titleLarge, color = GovBrBlue70)
        }
        if (phoneVerified) {
            // Back from a verified SMS: SolvezaApp has stored the user and the producer.
            Text("✅ Cadastro concluído!", style = MaterialTheme.typography.headlineSmall, color = GovBrGreen)
            Text("Telefone verificado. Entre com seu CPF e senha.", style = MaterialTheme.typography.bodyMedium)
            Button(onClick = onLoginClick, modifier = Modifier.fillMaxWidth()) { Text("Ir para o login") }
            // Returning from the Column lambda stops the rest of the form from being composed.
            return@Column
        }
        // Five plain text fields share one loop; each label is paired with the state it edits, and
        // any edit clears the error.
        listOf(
            "Nome completo" to nameState,
            "CPF" to cpfState,
            "Telefone (DDD + número)" to phoneState,
            "Município" to municipalityState,
            "Estado (UF)" to stateState
        ).forEach { (label, state) ->
            OutlinedTextField(
                value = state.value,
                onValueChange = { state.value = it; errorMessage.value = null },
                label = { Text(label) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The password field stays out of the loop because it masks its input; its text is never
        // trimmed.
        OutlinedTextField(
            value = passwordState.value,
            onValueChange = { passwordState.value = it; errorMessage.value = null },
            label = { Text("Senha") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // Opens the system content picker filtered to images.
        OutlinedButton(onClick = { photoPicker.launch("image/*") }, modifier = Modifier.fillMaxWidth()) {
            Icon(Icons.Filled.PhotoCamera, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(if (photoUriState.value == null) "Foto do documento (opcional)" else "Documento selecionado ✅")
        }
        // Shown only while an error message is set.
        errorMessage.value?.let { Text(it, color = GovBrRed, style = MaterialTheme.typography.bodyMedium) }
        // Validation runs on the raw fields, and a whitespace-only field counts as empty. An
        // 11-digit CPF is rewritten with dots and a dash, so "12345678901" and "123.456.789-01"
        // both become "123.456.789-01"; any other length is kept as typed, trimmed.
        Button(
            onClick = {
                val cpfClean = cpfState.value.filter { it.isDigit() }
                if (listOf(nameState, cpfState, phoneState, municipalityState, stateState, passwordState)
                        .any { it.value.isBlank() }) {
                    errorMessage.value = "Preencha todos os campos obrigatórios"
                    return@Button
                }
                val cpfFormatted = if (cpfClean.length == 11)
                    "${cpfClean.substring(0, 3)}.${cpfClean.substring(3, 6)}.${cpfClean.substring(6, 9)}-${cpfClean.substring(9)}"
                else cpfState.value.trim()
                isLoadingState.value = true
                scope.launch {
                    // Any exception from either path, including the duplicate-CPF check, becomes
                    // the error message shown under the form.
                    try {
                        // This check alone chooses between phone verification and the local-only
                        // save.
                        if (NetworkUtil.isOnline(context)) {
                            // The CPF check runs before the photo copy, so a duplicate CPF leaves
                            // no file behind.
                            val photoPath = withContext(Dispatchers.IO) {
                                checkCpfNotRegistered(database, cpfFormatted)
                                savePhoto(photoUriState, context, cpfState)
                            }
                            // Values are normalised the same way the offline path stores them:
                            // trimmed name and municipality, formatted phone and upper-cased
                            // state.
                            onRegistrationComplete(
                                PendingRegistration(
                                    name = nameState.value.trim(),
                                    cpf = cpfFormatted,
                                    phone = formatPhone(phoneState.value),
                                    municipality = municipalityState.value.trim(),
                                    state = stateState.value.trim().uppercase(),
                                    password = passwordState.value,
                                    docType = "CPF",
                                    photoPath = photoPath
                                )
                            )
                        } else {
                            // Offline: stored on the device without SMS; the sync sends it later.
                            withContext(Dispatchers.IO) {
                                // Runs the CPF check again and writes both rows; the returned
                                // producer id is not used here.
                                completeRegistration(
                                    database, cpfFormatted, cpfClean, savedPhotoPathState, photoUriState, context,
                                    cpfState, passwordState, nameState, phoneState, municipalityState, stateState
                                )
                            }
                            // A toast needs the main thread, where this coroutine need not resume.
                            withContext(Dispatchers.Main) {
                                Toast.makeText(context, "Cadastro salvo no aparelho. Entre com seu CPF e senha.", Toast.LENGTH_LONG).show()
                                // Returns to the login screen once the toast is shown.
                                onLoginClick()
                            }
                        }
                    } catch (e: Exception) {
                        errorMessage.value = e.message
                    } finally {
                        // Runs on success and failure alike, so the button is re-enabled whatever
                        // happened.
                        isLoadingState.value = false
                    }
                }
            },
            enabled = !isLoadingState.value,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = GovBrBlue70)
        ) {
            // Shows a spinner in place of the label while loading.
            RegisterScreenButtonContent(isLoadingState)
        }
        // Centres this link alone; the rest of the column stays start-aligned.
        TextButton(onClick = onLoginClick, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text("Já tem cadastro? Entrar", color = GovBrBlue70)
        }
    }
}

/** Writes the phone's digits as "(DD) NNNNN-NNNN" ("(DD) NNNN-NNNN" for ten digits). */
internal fun formatPhone(phone: String): String {
    // Punctuation and spaces are dropped, and only digits are counted.
    val digits = phone.filter { it.isDigit() }
    // Under ten digits the input is returned trimmed but otherwise unformatted, e.g. "12345" stays
    // "12345".
    if (digits.length < 10) return phone.trim()
    // Two digits of area code, the last four, and everything between: "11987654321" gives "(11)
    // 98765-4321" and "1134567890" gives "(11) 3456-7890"; beyond eleven digits the middle part
    // grows.
    return "(${digits.take(2)}) ${digits.substring(2, digits.length - 4)}-${digits.takeLast(4)}"
}

/** Copies the chosen document photo into the app's own files; its path, or null without a photo. */
internal fun savePhoto(photoUriState: MutableState<Uri?>, context: Context, cpfState: MutableState<String>): String? {
    // Without a chosen URI nothing is copied.
    val uri = photoUriState.value ?: return null
    // The file is named from the CPF's digits, e.g. "123.456.789-01" gives doc_12345678901.jpg, so
    // saving again for the same CPF overwrites the earlier copy.
    val file = File(context.filesDir, "doc_${cpfState.value.filter { it.isDigit() }}.jpg")
    // Both streams are closed by use; if the resolver gives no stream, the function returns null
    // and no path is reported.
    context.contentResolver.openInputStream(uri)?.use { input ->
        file.outputStream().use { input.copyTo(it) }
    } ?: return null
    // An absolute path, usable later without the context.
    return file.absolutePath
}

/**
 * Has a RowScope receiver because it is called inside Button's row content; the spinner and the
 * label are alternatives, never shown together.
 */
@Composable
private fun RowScope.RegisterScreenButtonContent(isLoadingState: MutableState<Boolean>) {
    if (isLoadingState.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        // Icon, gap and label are laid out side by side by the button's row.
        Icon(Icons.Filled.Sms, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text("Verificar Telefone e Cadastrar", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** Throws if the CPF is already registered. */
private suspend fun checkCpfNotRegistered(
    database: AppDatabase,
    cpfFormatted: String,
) {
    // The lookup uses the dotted CPF, the form stored in producers, and checks only the producers
    // table.
    if (database.producerDao().getByCpf(cpfFormatted) != null) {
        // The message becomes the screen's error text through the caller's catch.
        throw Exception("CPF já cadastrado no sistema")
    }
}

/**
 * Saves the photo if it has not been saved yet,
 * then inserts User + Producer records into the local database.
 *
 * @return The inserted Producer id.
 * @throws Exception  if the CPF is already registered.
 */
private suspend fun completeRegistration(
    database: AppDatabase,
    cpfFormatted: String,
    cpfClean: String,
    savedPhotoPathState: MutableState<String?>,
    photoUriState: MutableState<Uri?>,
    context: Context,
    cpfState: MutableState<String>,
    passwordState: MutableState<String>,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    municipalityState: MutableState<String>,
    stateState: MutableState<String>,
): Long {
    // Re-check CPF uniqueness
    checkCpfNotRegistered(database, cpfFormatted)

    // Copies the photo only when savedPhotoPathState holds no saved path.
    if (savedPhotoPathState.value == null) {
        savePhoto(photoUriState, context, cpfState)
    }

    // The user row comes first because its generated id links the producer to it; the login name
    // is the CPF's digits only, e.g. 12345678901.
    val userId = database.userDao().insert(
        User(
            username = cpfClean,
            password = passwordState.value,
            name = nameState.value.trim(),
            role = "producer",
        )
    )

    // Inserts the producer with the formatted CPF, formatted phone and upper-cased state,
    // returning its row id.
    return database
        .producerDao()
        .insert(
            Producer(
                userId = userId,
                name = nameState.value.trim(),
                cpf = cpfFormatted,
                phone = formatPhone(phoneState.value),
                municipality = municipalityState.value.trim(),
                state = stateState.value.trim().uppercase()
            )
        )
}

/**
 * Persists a new User and Producer to the local database.
 */
private suspend fun saveRegistration(
    database: AppDatabase,
    cpfClean: String,
    cpfFormatted: String,
    phoneState: MutableState<String>,
    passwordState: MutableState<String>,
    nameState: MutableState<String>,
    municipalityState: MutableState<String>,
    stateState: MutableState<String>,
): Long {
    // Formatted once, so the user and producer rows hold the same phone text.
    val phoneFormatted = formatPhone(phoneState.value)

    // Unlike completeRegistration, this user row also gets the phone, and there is no CPF check or
    // photo copy.
    val userId = database.userDao().insert(
        User(
            username        = cpfClean,
            password        = passwordState.value,
            name            = nameState.value.trim(),
            role            = "producer",
            phone           = phoneFormatted
        )
    )
    // The producer is linked to the user by the id just returned.
    return database.producerDao().insert(
        Producer(
            userId          = userId,
            name            = nameState.value.trim(),
            cpf             = cpfFormatted,
            phone           = phoneFormatted,
            municipality    = municipalityState.value.trim(),
            state           = stateState.value.trim().uppercase()
        )
    )
}
