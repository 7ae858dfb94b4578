/*
 * Shared helpers for the Robolectric tests: reaching the application, resetting the database
 * singleton, and waiting for and clicking Compose nodes by text. Other helpers type a login, fake
 * connectivity, insert a producer and orders directly, and post JSON to the configured server.
 * Data helpers write through the app's own DAOs, so screens see the rows as if the app had stored
 * them.
 */
package org.solveza.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import org.solveza.app.data.local.AppDatabase
import org.solveza.app.data.model.Order
import org.solveza.app.data.model.Producer
import org.solveza.app.data.model.User
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The getter casts the test application context. It fails if the application is not
 * SolvezaApplication.
 */
val app: SolvezaApplication get() = ApplicationProvider.getApplicationContext()

/**
 * AppDatabase keeps its instance in a static field, which outlives each test's application under
 * Robolectric: after each test, clear the field, so the next test opens a fresh one. The old one
 * stays open, since the app's own coroutines (onCreate's first query, flows, the sync worker) may
 * still reach it after the test.
 */
class FreshDatabase : ExternalResource() {
    // Runs after each test using this rule, even when the test fails.
    override fun after() = forgetDatabase()
}

/** Clears AppDatabase's static instance, so that the next getInstance opens the file again. */
fun forgetDatabase() =
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)

/**
 * Polls for up to 10 000 ms and throws on timeout. With substring false, only nodes whose text
 * equals the argument count.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** A bottom bar item, or a button of the screen's scrolling content, by its text. */
fun ComposeTestRule.clickInContent(text: String) =
    onNode(hasText(text) and hasClickAction() and hasAnyAncestor(hasScrollAction())).performClick()

/**
 * Keeps clickable nodes with no scrollable ancestor, such as bottom bar items. onNode requires
 * exactly one match, so duplicate texts make the click fail.
 */
fun ComposeTestRule.clickBottomItem(text: String) =
    onNode(hasText(text) and hasClickAction() and !hasAnyAncestor(hasScrollAction())).performClick()

/** From the login screen, as a user types it. */
fun ComposeTestRule.login(username: String, password: String) {
    // Waits first, so this can be called right after the activity starts.
    waitForText("Entrar")
    onNodeWithText("Usuário ou CPF").performTextInput(username)
    onNodeWithText("Senha").performTextInput(password)
    // Only the click is performed; the caller must wait for whatever screen follows.
    onNodeWithText("Entrar").performClick()
}

/** Whether the active network has internet, as NetworkUtil reads it. */
fun setOnline(online: Boolean) {
    // Robolectric's shadow of the real ConnectivityManager is what NetworkUtil.isOnline reads.
    val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    // Offline is an active network whose capabilities lack INTERNET, so isOnline returns false.
    if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/** A producer registered on the device (user + producer, not synced), with one pending order; its id. */
fun registerProducer(cpf: String = "98765432100", password: String = "senha1", withOrder: Boolean = true): Long =
    runBlocking {
        val db = app.database
        // The user's login name is the raw CPF digits, while the producer row stores the formatted
        // CPF.
        val userId = db.userDao().insert(User(username = cpf, password = password, name = "Maria Souza", role = "producer"))
        // Formats the CPF digits, for example "98765432100" becomes "987.654.321-00". Fewer than
        // nine characters make substring(6, 9) throw.
        val producerId = db.producerDao().insert(
            Producer(userId = userId, name = "Maria Souza", cpf = "${cpf.take(3)}.${cpf.substring(3, 6)}.${cpf.substring(6, 9)}-${cpf.takeLast(2)}", phone = "(86) 99999-1234", municipality = "Picos", state = "PI")
        )
        // The order gets the fixed protocol "#2026-0048".
        if (withOrder) addOrder(producerId, "#2026-0048")
        producerId
    }

/**
 * Inserts one "Aguardando Análise" order with fixed service fields and returns the value of
 * orderDao().insert.
 */
fun addOrder(producerId: Long, protocol: String): Long = runBlocking {
    app.database.orderDao().insert(
        Order(producerId = producerId, serviceIcon = "🐟", serviceTitle = "Alevinos", serviceCategory = "Peixes",
            protocol = protocol, quantity = "500", description = "", status = "Aguardando Análise")
    )
}

/** A POST to the server at the app's setting, as the programme's agents would send it; the body. */
fun postToServer(path: String, json: String): String {
    // The URL is the string resource followed by path, joined without adding a separator.
    val request = Request.Builder()
        .url(app.getString(R.string.server_base_url) + path)
        .post(json.toRequestBody("application/json".toMediaType()))
        .build()
    // The call is synchronous on a new client. HTTP error codes still return their body, a null
    // body throws, and use closes the response.
    return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
}
