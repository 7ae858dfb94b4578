/*
 * Checks the login form of MainActivity. The seeded admin credentials reach the main screen. A
 * wrong password shows the invalid-credentials message and leaves the Entrar button on screen. An
 * empty password gets its own message.
 */
package org.solveza.app.ui.screens

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.solveza.app.FreshDatabase
import org.solveza.app.MainActivity
import org.solveza.app.login
import org.solveza.app.waitForText

@RunWith(AndroidJUnit4::class)
class LoginScreenTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun adminReachesTheMainScreen() {
        compose.login("admin", "123456")
        compose.waitForText("Olá, Administrador!")
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStays() {
        compose.login("admin", "000000")
        compose.waitForText("Usuário ou senha inválidos")
        compose.onNodeWithText("Entrar").assertIsDisplayed()
    }

    @Test
    fun emptyPasswordShowsItsError() {
        // Waiting for Entrar makes sure the form is composed before typing. The password field
        // stays empty, which is the case under test.
        compose.waitForText("Entrar")
        compose.onNodeWithText("Usuário ou CPF").performTextInput("admin")
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForText("Preencha usuário e senha")
    }
}
