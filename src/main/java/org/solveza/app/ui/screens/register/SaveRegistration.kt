package org.solveza.app.ui.screens.register

import androidx.compose.runtime.MutableState
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.Producer
import org.solveza.app.data.model.User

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
    val phoneFormatted = formatPhone(phoneState.value)

    val userId
            : Long = database.userDao().insert(
        User(
            username        = cpfClean,
            password        = passwordState.value,
            name            = nameState.value.trim(),
            role            = "producer",
            phone           = phoneFormatted
        )
    )
    val producerId : Long = database.producerDao().insert(
        Producer(
            userId          = userId,
            name            = nameState.value.trim(),
            cpfOrCnpj       = cpfFormatted,
            phone           = phoneFormatted,
            municipality    = municipalityState.value.trim(),
            state           = stateState.value.trim().uppercase()
        )
    )
    return producerId
}
