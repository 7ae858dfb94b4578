/*
 * Runs SyncWorker through WorkManager's test builder and checks how many producers and orders stay
 * unsynced afterwards. A test that needs the in-memory ProgrammeServer starts it itself, and the
 * @After hook stops whatever was started. A test without startServer therefore meets a refused
 * connection.
 */
package org.solveza.app.data.remote

import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.solveza.app.R
import org.solveza.app.addOrder
import org.solveza.app.FreshDatabase
import org.solveza.app.app
import org.solveza.app.postToServer
import org.solveza.app.registerProducer
import org.solveza.server.ProgrammeServer

/** SyncWorker as WorkManager runs it, against the replacement server at the app's server setting. */
@RunWith(AndroidJUnit4::class)
class SyncWorkerTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    private val baseUrl = app.getString(R.string.server_base_url)
    private val db = app.database
    private var server: ProgrammeServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun startServer() {
        server = ProgrammeServer(URL(baseUrl).port).start()
    }

    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }

    private fun unsyncedCount() = runBlocking { db.producerDao().getUnsynced().size + db.orderDao().getUnsynced().size }

    @Test
    fun nothingPendingSucceedsWithoutAnyRequest() {
        // No server runs: any request would fail and make the worker retry.
        assertEquals(Result.success(), runWorker())
    }

    @Test
    fun pushesPendingProducerAndOrderByRegisteringTheUser() {
        startServer()
        registerProducer()
        assertEquals(Result.success(), runWorker())
        assertEquals(0, unsyncedCount())
        // The operator route answers with the stored order JSON. Finding #2026-0048 in it shows
        // that the pushed order got server id 1 on this fresh server.
        val held = postToServer("operator/orders/1", """{"status":"Em Vistoria"}""")
        assertTrue(held, held.contains("\"protocol\":\"#2026-0048\""))
    }

    @Test
    fun logsInAgainWhenTheServerLostItsTokens() {
        startServer()
        val producerId = registerProducer()
        runWorker()
        // The restarted ProgrammeServer has empty user and token maps, so the token from the first
        // run is refused. The worker must get a new one before #2026-0049 can be pushed.
        server!!.stop()
        startServer()
        addOrder(producerId, "#2026-0049")
        assertEquals(Result.success(), runWorker())
        assertEquals(0, unsyncedCount())
    }

    @Test
    fun pullsTheStatusThatTheOperatorSet() {
        startServer()
        val producerId = registerProducer()
        runWorker()
        // Without a pending row the worker sends no request at all, so #2026-0049 is added to make
        // the second run talk to the server. That run is expected to bring the operator's status
        // and prediction back into local row 6, the order pushed as server id 1.
        postToServer("operator/orders/1", """{"status":"Aprovado","prediction":"📍 Previsão: sexta-feira"}""")
        addOrder(producerId, "#2026-0049")
        assertEquals(Result.success(), runWorker())
        // Id 6 is the first order after the five sample orders.
        val order = runBlocking { db.orderDao().getById(6)!! }
        assertEquals("Aprovado", order.status)
        assertEquals("📍 Previsão: sexta-feira", order.prediction)
    }

    @Test
    fun retriesWhenTheServerIsDown() {
        registerProducer()
        // No server is started, so the connection fails. The worker asks for a retry, and both the
        // producer and its order stay unsynced.
        assertEquals(Result.retry(), runWorker())
        assertEquals(2, unsyncedCount())
    }
}
