/*
 * Drives the producer sign-up form and the SMS verification screen. register fills every field and
 * submits the form. Online sign-up must pass verification before anything is stored, while offline
 * sign-up stores an unverified user at once. An unverified user who logs in online is sent to
 * verification, which can be completed or skipped.
 */
package org.solveza.app.ui.screens

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.solveza.app.FreshDatabase
import org.solveza.app.MainActivity
import org.solveza.app.app
import org.solveza.app.data.model.User
import org.solveza.app.login
import org.solveza.app.setOnline
import org.solveza.app.waitForText

@RunWith(AndroidJUnit4::class)
class RegisterScreenTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val db = app.database

    private fun register(cpf: String) {
        compose.waitForText("Entrar")
        compose.onNodeWithText("Não tem cadastro? Cadastre-se").performClick()
        compose.waitForText("Cadastro de Produtor")
        // The CPF is typed with punctuation, the phone as bare digits and the state in lower case.
        // The first test expects them stored as 987.654.321-00, (86) 99999-1234 and PI.
        listOf(
            "Nome completo" to "Maria Souza", "CPF" to cpf, "Telefone (DDD + número)" to "86999991234",
            "Município" to "Picos", "Estado (UF)" to "pi", "Senha" to "senha1"
        ).forEach { (label, value) -> compose.onNodeWithText(label).performScrollTo().performTextInput(value) }
        compose.onNodeWithText("Verificar Telefone e Cadastrar").performScrollTo().performClick()
    }

    /** The code that the sign-in stand-in logged, typed into the code field. */
    private fun typeCode(wrong: Boolean = false) {
        compose.waitForText("Código enviado", substring = true)
        // The log line ends with the six-digit code, so takeLast(6) extracts it. last() takes the
        // most recent send.
        val sent = ShadowLog.getLogsForTag("FirebaseAuthStub").last().msg.takeLast(6)
        // A wrong code only has to differ from the sent one: 000000, or 111111 when 000000 was
        // sent.
        val code = if (!wrong) sent else if (sent == "000000") "111111" else "000000"
        // The verification screen is expected to hold exactly one text field, the code field.
        compose.onNode(hasSetTextAction()).performTextInput(code)
    }

    @Test
    fun onlineRegistrationIsVerifiedBySmsAndStored() {
        setOnline(true)
        register("987.654.321-00")
        typeCode()
        compose.waitForText("✅ Cadastro concluído!")
        runBlocking {
            val user = db.userDao().getByUsername("98765432100")!!
            assertTrue(user.isPhoneVerified)
            val producer = db.producerDao().getByUserId(user.id)!!
            assertEquals("987.654.321-00", producer.cpf)
            assertEquals("(86) 99999-1234", producer.phone)
            assertEquals("PI", producer.state)
        }
        compose.onNodeWithText("Ir para o login").performClick()
        compose.waitForText("Entrar")
    }

    @Test
    fun wrongCodeIsRefusedAndStoresNothing() {
        setOnline(true)
        register("987.654.321-00")
        typeCode(wrong = true)
        compose.waitForText("Código incorreto ou expirado", substring = true)
        // The test expects no user row after a wrong code.
        runBlocking { assertNull(db.userDao().getByUsername("98765432100")) }
    }

    @Test
    fun registeredCpfIsRefused() {
        setOnline(true)
        register("123.456.789-00")
        // 123.456.789-00 already belongs to a producer in the fresh database, so the form refuses
        // it.
        compose.waitForText("CPF já cadastrado no sistema")
    }

    @Test
    fun offlineRegistrationIsStoredWithoutSms() {
        setOnline(false)
        register("987.654.321-00")
        compose.waitForText("Entrar")
        // Offline, no code is sent. The form returns to login, and a toast says the sign-up is
        // kept on the device.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cadastro salvo no aparelho"))
        runBlocking {
            val user = db.userDao().getByUsername("98765432100")!!
            assertFalse(user.isPhoneVerified)
            assertEquals("Maria Souza", db.producerDao().getByUserId(user.id)!!.name)
        }
    }

    private fun unverifiedUserLogsIn(phone: String = "(86) 98888-7777"): Long {
        val id = runBlocking {
            // isPhoneVerified is left at its default, which the tests below treat as unverified.
            // The id is returned so the row can be read back.
            db.userDao().insert(User(username = "11122233344", password = "senha1", name = "Ana Lima", role = "producer", phone = phone))
        }
        // Online, this login is expected to lead to SMS verification.
        setOnline(true)
        compose.login("11122233344", "senha1")
        return id
    }

    @Test
    fun unverifiedUserIsSentToVerificationThenToTheMainScreen() {
        val id = unverifiedUserLogsIn()
        typeCode()
        compose.waitForText("Olá, Ana!")
        runBlocking { assertTrue(db.userDao().getById(id)!!.isPhoneVerified) }
    }

    @Test
    fun areaCode55GetsTheCountryCode() {
        unverifiedUserLogsIn("(55) 98888-7777")
        compose.waitForText("Código enviado", substring = true)
        // The stored phone (55) 98888-7777 becomes +55 followed by all its digits, so area code 55
        // still gets the country prefix: +5555988887777.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuthStub").last().msg.startsWith("SMS code for +5555988887777:"))
    }

    @Test
    fun skippingVerificationReachesTheMainScreenUnverified() {
        val id = unverifiedUserLogsIn()
        compose.waitForText("Verificação por SMS")
        // The back arrow skips verification. The user reaches the main screen but stays
        // unverified.
        compose.onNodeWithText("←").performClick()
        compose.waitForText("Olá, Ana!")
        runBlocking { assertFalse(db.userDao().getById(id)!!.isPhoneVerified) }
    }
}
