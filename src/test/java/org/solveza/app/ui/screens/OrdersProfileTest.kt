/*
 * Checks the orders list and the profile screen on a 1400dp-high screen. The admin's tabs split
 * the five sample orders by status, and a producer sees only its own orders. A verified producer's
 * profile shows the masked CPF and the verified badge, and it can log out.
 */
package org.solveza.app.ui.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.solveza.app.FreshDatabase
import org.solveza.app.MainActivity
import org.solveza.app.app
import org.solveza.app.clickBottomItem
import org.solveza.app.login
import org.solveza.app.registerProducer
import org.solveza.app.waitForText

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class OrdersProfileTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * shows waits only for the first text, then checks that each text exists, not that it is
     * visible. It uses onFirst because a text may sit on several nodes. Absent texts must have no
     * node at all.
     */
    private fun shows(vararg present: String, absent: List<String> = emptyList()) {
        compose.waitForText(present.first())
        present.forEach { compose.onAllNodesWithText(it).onFirst().assertExists() }
        absent.forEach { compose.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun adminTabsSplitTheSampleOrdersByStatus() {
        compose.login("admin", "123456")
        compose.waitForText("Olá, Administrador!")
        compose.clickBottomItem("Pedidos")
        // The default tab lists only orders still in progress, so two completed samples are named
        // as absent.
        shows("Caixa d'Água 5.000L", "Hora-Máquina Trator", "📍 Previsão: Terça-feira, manhã",
            absent = listOf("Alevinos Tilápia x500", "Kit Irrigação"))
        compose.onNodeWithText("Concluídos").performClick()
        shows("Alevinos Tilápia x500", "Pulverizador Costal", "Kit Irrigação", "Motivo: Área inferior ao mínimo exigido",
            absent = listOf("Caixa d'Água 5.000L"))
        compose.onNodeWithText("Todos").performClick()
        shows("Caixa d'Água 5.000L", "Hora-Máquina Trator", "Alevinos Tilápia x500", "Pulverizador Costal", "Kit Irrigação")
    }

    @Test
    fun producerSeesOnlyItsOwnOrdersUnsyncedOnesMarked() {
        registerProducer()
        compose.login("98765432100", "senha1")
        compose.waitForText("Olá, Maria!")
        compose.clickBottomItem("Pedidos")
        shows("Protocolo: #2026-0048", "🟡 Salvo no aparelho", absent = listOf("Caixa d'Água 5.000L", "Hora-Máquina Trator"))
    }

    @Test
    fun verifiedProducersProfileAndLogout() {
        registerProducer()
        // Marking the phone verified directly keeps login from sending the producer to SMS
        // verification, and it makes the profile show the verified badge.
        runBlocking { app.database.userDao().run { update(getByUsername("98765432100")!!.copy(isPhoneVerified = true)) } }
        compose.login("98765432100", "senha1")
        compose.waitForText("Olá, Maria!")
        compose.clickBottomItem("Perfil")
        // The CPF is shown masked, keeping only its middle digits.
        shows("Maria Souza", "CPF: ***.654.321-**", "(86) 99999-1234", "Picos", "PI", "Produtor", "Conta Verificada ✅")
        compose.onNodeWithText("Sair da conta").performClick()
        compose.waitForText("Entrar")
    }
}
