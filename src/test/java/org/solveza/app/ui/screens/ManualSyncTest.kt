/*
 * Before each test, seeded order 1 is marked unsynced and the admin logs in. Each test then
 * presses Sincronizar under a chosen connection state and checks both the message shown and how
 * many orders remain unsynced. The ProgrammeServer is started only where a request should get
 * through, and the @After hook stops it.
 */
package org.solveza.app.ui.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.solveza.app.FreshDatabase
import org.solveza.app.MainActivity
import org.solveza.app.R
import org.solveza.app.app
import org.solveza.app.login
import org.solveza.app.postToServer
import org.solveza.app.setOnline
import org.solveza.app.waitForText
import org.solveza.server.ProgrammeServer

/** The home screen's sync button, logged in as admin with one order pending. */
@RunWith(AndroidJUnit4::class)
class ManualSyncTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val db = app.database
    private var server: ProgrammeServer? = null

    @Before
    fun oneOrderPending() {
        runBlocking { db.orderDao().run { update(getById(1)!!.copy(synced = false)) } }
        compose.login("admin", "123456")
        // Waiting for the pending count ensures the home screen has read the changed row before
        // any test clicks.
        compose.waitForText("1 item(ns) aguardando sincronização")
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun startServer() {
        server = ProgrammeServer(URL(app.getString(R.string.server_base_url)).port).start()
    }

    private fun pending() = runBlocking { db.orderDao().getUnsynced().size }

    @Test
    fun offlineShowsNoConnectionAndSendsNothing() {
        setOnline(false)
        compose.onNodeWithText("Sincronizar").performClick()
        compose.waitForText("Sem conexão com a internet")
        assertEquals(1, pending())
    }

    @Test
    fun onlineSyncSendsThePendingOrder() {
        startServer()
        setOnline(true)
        compose.onNodeWithText("Sincronizar").performClick()
        // The admin has no producer rows pending, only order 1, hence 0 producers and 1 order.
        compose.waitForText("✅ Sincronizado! 0 produtor(es), 1 pedido(s)")
        compose.waitForText("Dados sincronizados")
        compose.waitForText("Última sync: ", substring = true)
        assertEquals(0, pending())
    }

    @Test
    fun refusedLoginShowsTheError() {
        startServer()
        // The server now holds admin with another password. The app's sign-in there is refused
        // whether it logs in (401, credentials differ) or registers (400, name taken), so the
        // order stays pending.
        postToServer("auth/register", """{"username":"admin","password":"outra","name":"Outro"}""")
        setOnline(true)
        compose.onNodeWithText("Sincronizar").performClick()
        compose.waitForText("❌ Erro: ", substring = true)
        assertEquals(1, pending())
    }
}
