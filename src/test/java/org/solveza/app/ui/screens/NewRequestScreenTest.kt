/*
 * Covers the new-request flow: filtering services by category, and submitting a request as a newly
 * registered producer, along with what that stores and schedules. It also checks that the send
 * button stays disabled until a service is chosen. scrollTo needs exactly one scrollable node and
 * scrolls it until a node with the text exists, since form fields lie below the fold.
 */
package org.solveza.app.ui.screens

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.solveza.app.FreshDatabase
import org.solveza.app.MainActivity
import org.solveza.app.app
import org.solveza.app.clickBottomItem
import org.solveza.app.login
import org.solveza.app.registerProducer
import org.solveza.app.waitForText

@RunWith(AndroidJUnit4::class)
class NewRequestScreenTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun fishChipLeavesOnlyTheFishServices() {
        compose.login("admin", "123456")
        compose.waitForText("Olá, Administrador!")
        compose.clickBottomItem("Serviços")
        compose.onNodeWithText("🐟 Peixes").performClick()
        compose.waitForIdle()
        // Only clickable nodes under a lazy container, one exposing scroll-to-index, are counted.
        // With the fish filter on, two are expected: the two checked below.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())).assertCountEquals(2)
        compose.onNodeWithText("🐟 Alevinos").assertExists()
        compose.onNodeWithText("🐟 Ração Inicial").assertExists()
    }

    @Test
    fun producersRequestIsStoredSyncIsAskedAndItIsListed() {
        val producerId = registerProducer(withOrder = false)
        compose.login("98765432100", "senha1")
        compose.waitForText("Olá, Maria!")
        compose.clickBottomItem("Novo Pedido")
        compose.waitForText("Alevinos")
        compose.onNodeWithText("Alevinos").performClick()
        scrollTo("Quantidade")
        compose.onNodeWithText("Quantidade").performTextInput("500 alevinos")
        scrollTo("Enviar Pedido")
        compose.onNodeWithText("Enviar Pedido").performClick()
        compose.waitForText("✅ Pedido enviado!")

        val order = runBlocking { app.database.orderDao().getAll().first().first() }
        // getAll lists the newest order first, so first() is the order just sent.
        assertEquals("#2026-0048", order.protocol)
        assertEquals("Aguardando Análise", order.status)
        assertEquals(producerId, order.producerId)
        assertEquals("Peixes", order.serviceCategory)
        // Exactly one work entry under the unique name solveza_one_shot_sync shows that the screen
        // asked for a sync after storing the order.
        assertFalse(order.synced)
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("solveza_one_shot_sync").get().size)

        // The list marks the new order as saved only on the device, matching its synced = false.
        compose.onNodeWithText("Ver Meus Pedidos").performClick()
        compose.waitForText("🟡 Salvo no aparelho")
        compose.onNodeWithText("Protocolo: #2026-0048").assertExists()
    }

    @Test
    fun nothingCanBeSentWithoutAService() {
        compose.login("admin", "123456")
        compose.waitForText("Olá, Administrador!")
        compose.clickBottomItem("Novo Pedido")
        compose.waitForText("Escolha o serviço")
        scrollTo("Enviar Pedido")
        // With no service chosen, the send button is disabled instead of allowing a submission.
        compose.onNodeWithText("Enviar Pedido").assertIsNotEnabled()
    }
}
