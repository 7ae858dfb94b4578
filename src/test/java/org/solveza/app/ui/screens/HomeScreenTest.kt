/*
 * Drives MainActivity's home screen through Compose, logged in as the seeded admin or as a newly
 * registered producer. It checks the greeting, the recent-orders list, the sync status line and
 * where the buttons lead. The 1400dp-high screen qualifier gives room for the whole home screen,
 * so lower items can be asserted as displayed.
 */
package org.solveza.app.ui.screens

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.solveza.app.FreshDatabase
import org.solveza.app.MainActivity
import org.solveza.app.app
import org.solveza.app.clickBottomItem
import org.solveza.app.clickInContent
import org.solveza.app.login
import org.solveza.app.registerProducer
import org.solveza.app.waitForText

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class HomeScreenTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun adminSeesGreetingThreeNewestOrdersAndSyncedData() {
        compose.login("admin", "123456")
        compose.waitForText("Olá, Administrador!")
        // The home list is cut to three orders, so a sample order outside those three must have no
        // node at all, not merely sit off-screen.
        listOf("Caixa d'Água 5.000L", "Hora-Máquina Trator", "Alevinos Tilápia x500", "Dados sincronizados")
            .forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        assertEquals(0, compose.onAllNodesWithText("Pulverizador Costal").fetchSemanticsNodes().size)
    }

    @Test
    fun anUnsyncedOrderIsCountedAsPending() {
        // Clearing synced on seeded order 1 before login is what makes the home screen count one
        // pending item.
        runBlocking { app.database.orderDao().run { update(getById(1)!!.copy(synced = false)) } }
        compose.login("admin", "123456")
        compose.waitForText("1 item(ns) aguardando sincronização")
    }

    @Test
    fun producerWithoutOrdersSeesTheEmptyState() {
        registerProducer(withOrder = false)
        compose.login("98765432100", "senha1")
        compose.waitForText("Olá, Maria!")
        compose.waitForText("Nenhum pedido ainda")
    }

    @Test
    fun headerButtonsAndServiceTilesOpenTheirScreens() {
        compose.login("admin", "123456")
        compose.waitForText("Olá, Administrador!")
        // clickInContent is used because "Novo Pedido" is also a bottom-bar label. Each step
        // returns home through the bottom bar before pressing the next button.
        compose.clickInContent("Novo Pedido")
        compose.waitForText("Escolha o serviço")
        compose.clickBottomItem("Início")
        compose.waitForText("Ver Pedidos")
        compose.clickInContent("Ver Pedidos")
        compose.waitForText("Em Andamento")
        compose.clickBottomItem("Início")
        compose.waitForText("Peixes")
        compose.onNodeWithText("Peixes").performClick()
        // The Peixes tile opens the service screen with the fish chip, "🐟 Peixes", already shown.
        compose.waitForText("🐟 Peixes")
    }
}
