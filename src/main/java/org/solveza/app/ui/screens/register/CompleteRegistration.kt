package org.solveza.app.ui.screens.register

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.Producer
import org.solveza.app.data.model.User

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
    val alreadyExists = database.producerDao().getByCpf(cpfFormatted)
    if (alreadyExists != null) throw Exception("CPF já cadastrado no sistema")

    if (savedPhotoPathState.value == null) {
        savePhoto(photoUriState, context, cpfState)
    }

    val userId
            : Long = database.userDao().insert(
        User(
            username = cpfClean,
            password = passwordState.value,
            name = nameState.value.trim(),
            role = "producer",
        )
    )

    val producerId = database
        .producerDao()
        .insert(
            Producer(
                userId = userId,
                name = nameState.value.trim(),
                cpfOrCnpj = cpfFormatted,
                phone = formatPhone(phoneState.value),
                municipality = municipalityState.value.trim(),
                state = stateState.value.trim().uppercase()
            )
        )
    return producerId
}
