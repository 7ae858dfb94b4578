/*
 * Hosts the whole Compose UI in one activity and drives it with a small state machine in
 * SolvezaApp: appState picks which screen is composed, and each screen's callbacks move it on.
 * Login reads the user from the Room database on the IO dispatcher, then either goes straight to
 * the main area or detours through SMS verification. Registration always passes through SMS
 * verification and then returns to the register screen with phoneVerified set. pendingUserId tells
 * the two routes into VERIFY_SMS apart: when it is non-null an existing user is only updated, and
 * otherwise a new user and producer are inserted from pendingRegistration. In MAIN, MainContent
 * wraps a navigation graph in a scaffold whose top bar title follows the current route.
 */
package org.solveza.app

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.solveza.app.data.model.Producer
import org.solveza.app.data.model.User
import org.solveza.app.ui.components.GovBottomBar
import org.solveza.app.ui.components.GovTopBar
import org.solveza.app.ui.navigation.NavGraph
import org.solveza.app.ui.screens.login.LoginScreen
import org.solveza.app.ui.screens.register.RegisterScreen
import org.solveza.app.ui.screens.sms.SmsVerificationScreen
import org.solveza.app.ui.screens.splash.SplashScreen
import org.solveza.app.ui.theme.SolvezaTheme
import org.solveza.app.util.NetworkUtil

/**
 * Activity principal do app
 */
class MainActivity : ComponentActivity() {
    /**
     * Turns on edge-to-edge drawing and then composes the app tree inside the theme; the activity
     * holds no state of its own, so all flow state lives in SolvezaApp.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            SolvezaTheme { SolvezaApp() }
        }
    }
}

/**
 * All flow state is kept with remember, so it survives recomposition but not recreation of the
 * activity, which starts again at SPLASH.
 */
@Composable
fun SolvezaApp() {
    var appState by remember { mutableStateOf(AppState.SPLASH) }
    // Holds the form data from registration, or a minimal record built at login for an unverified
    // user; the VERIFY_SMS branch needs it to be non-null.
    var pendingRegistration by remember { mutableStateOf<PendingRegistration?>(null) }
    // Set once a new registrant's SMS check succeeds and passed on to RegisterScreen; the LOGIN
    // branch clears it.
    var phoneVerified by remember { mutableStateOf(false) }
    // Non-null only while an existing user who came from login is verifying their phone; it
    // decides whether VERIFY_SMS updates or inserts, and where success or back leads.
    var pendingUserId by remember { mutableStateOf<Long?>(null) }
    // The id handed to MainContent; logout sets it back to null.
    var loggedInUserId by remember { mutableStateOf<Long?>(null) }

    val context = LocalContext.current
    // The database is reached through the application object's lazy property; remember keeps the
    // cast and lookup from repeating on each recomposition.
    val database = remember { (context.applicationContext as SolvezaApplication).database }
    // Coroutines launched in this scope are cancelled when SolvezaApp leaves the composition.
    val scope = rememberCoroutineScope()

    when (appState) {
        AppState.SPLASH -> {
            // Splash always leads to LOGIN, and no transition ever sets SPLASH again.
            SplashScreen(onFinished = { appState = AppState.LOGIN })
        }

        AppState.LOGIN -> {
            // These assignments run on every composition of the LOGIN branch, so coming back to
            // login from any state drops leftover registration data and the verified flag.
            pendingRegistration = null
            phoneVerified = false
            LoginScreen(
                onLoginSuccess = { userId ->
                    scope.launch {
                        // The user row is read on the IO dispatcher; the state writes after
                        // withContext returns run back on the scope's own dispatcher.
                        val user = withContext(Dispatchers.IO) {
                            database.userDao().getById(userId)
                        }
                        // Users with an unverified phone must confirm it by SMS while online
                        if (user != null && !user.isPhoneVerified &&
                            user.phone.isNotBlank() && NetworkUtil.isOnline(context)) {
                            // Only name, cpf (taken from username) and phone matter here; the
                            // empty fields go unused because pendingUserId makes VERIFY_SMS update
                            // rather than insert. For example, an online user with a phone and
                            // isPhoneVerified false goes to VERIFY_SMS, while the same user
                            // offline goes straight to MAIN.
                            pendingRegistration = PendingRegistration(
                                name = user.name,
                                cpf = user.username,
                                phone = user.phone,
                                municipality = "",
                                state = "",
                                password = "",
                                docType = "",
                                photoPath = null
                            )
                            pendingUserId = userId
                            appState = AppState.VERIFY_SMS
                        } else {
                            // Reached when the user row is missing, is already verified or has a
                            // blank phone, or when the device is offline.
                            loggedInUserId = userId
                            appState = AppState.MAIN
                        }
                    }
                },
                onNavigateToRegister = { appState = AppState.REGISTER }
            )
        }

        // Finishing the form stores its data and moves to VERIFY_SMS; phoneVerified tells the form
        // whether that check has already passed.
        AppState.REGISTER -> {
            RegisterScreen(
                onRegistrationComplete = { registration ->
                    pendingRegistration = registration
                    appState = AppState.VERIFY_SMS
                },
                onLoginClick = { appState = AppState.LOGIN },
                onBackClick = { appState = AppState.LOGIN },
                phoneVerified = phoneVerified
            )
        }

        AppState.VERIFY_SMS -> {
            // Copied into a local val so that the non-null check holds inside the lambdas below;
            // the delegated var could not be smart-cast.
            val reg = pendingRegistration
            if (reg != null) {
                SmsVerificationScreen(
                    phoneNumber = reg.phone,
                    onVerificationSuccess = {
                        scope.launch {
                            try {
                                // Both the update path and the insert path run here on IO; an
                                // exception from any DAO call reaches the catch below.
                                withContext(Dispatchers.IO) {
                                    val uid = pendingUserId
                                    if (uid != null) {
                                        // Existing user: only mark the phone as verified
                                        val existingUser = database.userDao().getById(uid)
                                        if (existingUser != null) {
                                            database.userDao().update(existingUser.copy(isPhoneVerified = true))
                                        }
                                    } else {
                                        // Only the digits of the cpf become the username, so
                                        // "111.222.333-44" becomes "11122233344", while the
                                        // producer row keeps reg.cpf as it was entered.
                                        val cleanCpf = reg.cpf.filter { it.isDigit() }
                                        // The id that insert returns becomes the producer's
                                        // userId, which links the two rows.
                                        val newUserId = database.userDao().insert(
                                            User(
                                                0L,
                                                cleanCpf,
                                                reg.password,
                                                reg.name,
                                                "producer",
                                                false,
                                                isPhoneVerified = true,
                                                phone = reg.phone
                                            )
                                        )
                                        database.producerDao().insert(
                                            Producer(
                                                userId = newUserId,
                                                name = reg.name,
                                                cpf = reg.cpf,
                                                phone = reg.phone,
                                                municipality = reg.municipality,
                                                state = reg.state
                                            )
                                        )
                                    }
                                }
                                // An existing user goes on into the app, and a new registrant goes
                                // back to REGISTER with phoneVerified set instead.
                                if (pendingUserId != null) {
                                    loggedInUserId = pendingUserId
                                    pendingUserId = null
                                    appState = AppState.MAIN
                                } else {
                                    phoneVerified = true
                                    appState = AppState.REGISTER
                                }
                            } catch (e: Exception) {
                                // Errors are only logged; the state still leaves by the same
                                // pendingUserId test, but phoneVerified is not set and
                                // pendingUserId is not cleared.
                                Log.e("SolvezaApp", "Error saving", e)
                                appState = if (pendingUserId != null) AppState.MAIN else AppState.REGISTER
                            }
                        }
                    },
                    onBack = {
                        if (pendingUserId != null) {
                            // Going back lets an existing user into the app without verifying,
                            // while a registrant returns to the form with phoneVerified unchanged.
                            loggedInUserId = pendingUserId
                            pendingUserId = null
                            appState = AppState.MAIN
                        } else {
                            appState = AppState.REGISTER
                        }
                    }
                )
            } else {
                // With no pending data there is nothing to verify, so the state is redirected to
                // REGISTER during composition, which recomposes into that branch.
                appState = AppState.REGISTER
            }
        }

        AppState.MAIN -> {
            // On logout the id is cleared and the state returns to LOGIN, whose branch then resets
            // the registration state.
            MainContent(
                userId = loggedInUserId,
                onLogout = {
                    loggedInUserId = null
                    appState = AppState.LOGIN
                }
            )
        }
    }
}

/**
 * A new NavController is created on each entry into MAIN, because MainContent leaves the
 * composition whenever appState changes.
 */
@Composable
fun MainContent(
    userId: Long?,
    onLogout: () -> Unit
) {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null until the graph has a current destination; the title lookup then falls back to
    // "Solveza", as it does for any route missing from screenTitles.
    val currentRoute = navBackStackEntry?.destination?.route

    val screenTitles = mapOf(
        "home" to "Solveza",
        "services" to "Serviços",
        "new_request" to "Novo Pedido",
        "orders" to "Meus Pedidos",
        "profile" to "Meu Cadastro"
    )

    Scaffold(
        topBar = {
            GovTopBar(
                title = screenTitles[currentRoute] ?: "Solveza",
                onLogout = onLogout
            )
        },
        bottomBar = {
            GovBottomBar(
                navController = navController,
                currentRoute = currentRoute
            )
        }
    ) { innerPadding ->
        NavGraph(
            navController = navController,
            modifier = Modifier.padding(innerPadding),
            userId = userId,
            onLogout = onLogout
        )
    }
}
