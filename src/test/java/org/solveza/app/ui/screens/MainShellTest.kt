/*
 * Walks the bottom bar of the main shell as admin, pairing each item with the title its screen
 * shows in the top bar. It then uses the top bar's Sair action to return to the login form.
 */
package org.solveza.app.ui.screens

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.solveza.app.FreshDatabase
import org.solveza.app.MainActivity
import org.solveza.app.clickBottomItem
import org.solveza.app.login
import org.solveza.app.waitForText

@RunWith(AndroidJUnit4::class)
class MainShellTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun bottomItemsShowTheirScreensAndLogoutReturnsToLogin() {
        compose.login("admin", "123456")
        compose.waitForText("Olá, Administrador!")
        // Two items carry the same text as their screen's title and two do not, e.g. Perfil opens
        // Meu Cadastro.
        listOf("Serviços" to "Serviços", "Novo Pedido" to "Novo Pedido", "Pedidos" to "Meus Pedidos", "Perfil" to "Meu Cadastro")
            .forEach { (item, title) ->
                compose.clickBottomItem(item)
                compose.waitForIdle()
                // The top bar's title, not the bottom item's label.
                compose.onNode(hasText(title) and !hasClickAction()).assertIsDisplayed()
            }
        compose.onNodeWithContentDescription("Sair").performClick()
        compose.waitForText("Entrar")
    }
}
