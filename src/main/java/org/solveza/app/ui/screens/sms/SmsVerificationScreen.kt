/*
 * Shows a screen that texts a six-digit code to a phone number through Firebase phone
 * authentication and signs the user in with that code. All state lives in remembered Compose
 * values. `sendVerificationCode` starts verification when the screen opens and again on resend,
 * and its callbacks fill `verificationId` and `resendToken`. `verifyCode` combines that id with
 * the typed code into a credential and signs in. Effects keyed on state run the resend countdown,
 * verify automatically once six digits are typed, and focus the input when sending ends.
 * `onVerificationSuccess` runs after any successful sign-in, whether from automatic verification
 * or manual entry.
 */
package org.solveza.app.ui.screens.sms

import android.app.Activity
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

// Cores do Design System Agro
private val AgroGreenDark = Color(0xFF1B5E20)
/**
 * Shades shared by the header, code boxes, message cards and buttons below. `AgroGreenBg` also
 * fills boxes that already hold a digit.
 */
private val AgroGreen = Color(0xFF2E7D32)
private val AgroGreenLight = Color(0xFF4CAF50)
private val AgroGreenBg = Color(0xFFF1F8E9)

/**
 * The caller must host this composable in an `Activity` context. `phoneNumber` is shown to the
 * user exactly as given, and only the normalized `formattedPhone` is sent to Firebase.
 */
@Composable
fun SmsVerificationScreen(
    phoneNumber: String,
    onVerificationSuccess: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // This cast throws `ClassCastException` if the composition's context is not itself an
    // `Activity`. The activity is needed by `setActivity` and to scope the completion listeners to
    // its lifecycle.
    val activity = context as Activity
    // `remember` keeps one `FirebaseAuth` reference across recompositions instead of looking it up
    // on each one.
    val firebaseAuth = remember { FirebaseAuth.getInstance() }

    // Estado do OTP
    var otpCode by remember { mutableStateOf("") }
    // Stays null until `onCodeSent`. While it is null, both `verifyCode` and the auto-verify
    // effect do nothing.
    var verificationId by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    // Starts true so the spinner shows from the first frame, before the entry effect has even
    // called `sendVerificationCode`. The code field is not composed until a callback sets this to
    // false.
    var isSending by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var successMessage by remember { mutableStateOf<String?>(null) }

    // Timer de reenvio
    var resendTimer by remember { mutableIntStateOf(120) }
    // Becomes true only when the countdown reaches zero. It goes back to false in `onCodeSent`.
    var canResend by remember { mutableStateOf(false) }
    // Filled by `onCodeSent` and passed back to Firebase only on a forced resend.
    var resendToken by remember { mutableStateOf<PhoneAuthProvider.ForceResendingToken?>(null) }

    // Attached to the `BasicTextField` below. That field exists only while `isSending` is false.
    val focusRequester = remember { FocusRequester() }

    // Formatar número completo com DDI
    val formattedPhone = remember(phoneNumber) {
        // Only digits are kept, and "+55" is added unless they already start with 55 and are longer
        // than DDD + number (11 digits). For example, "(11) 98765-4321" becomes "+5511987654321",
        // "5511987654321" also becomes "+5511987654321", and "(55) 98765-4321" becomes
        // "+5555987654321".
        val cleanNumber = phoneNumber.filter { it.isDigit() }
        if (cleanNumber.startsWith("55") && cleanNumber.length > 11) "+$cleanNumber" else "+55$cleanNumber"
    }

    // Função para enviar o código
    fun sendVerificationCode(forceResend: Boolean = false) {
        isSending = true
        errorMessage = null
        successMessage = null

        val callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Called when Firebase verifies the number without the user typing anything, so the
            // callback signs in directly with the credential it supplies.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                // Verificação automática (em alguns dispositivos)
                Log.d("SmsVerification", "Auto-verification completed")
                isSending = false
                // Setting this disables the verify button and puts a spinner in it until the
                // sign-in task completes.
                isLoading = true
                firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(activity) { task ->
                        isLoading = false
                        if (task.isSuccessful) {
                            successMessage = "Verificado automaticamente!"
                            onVerificationSuccess()
                        } else {
                            errorMessage = "Erro na verificação automática"
                        }
                    }
            }

            // The exception message is matched by substring, in order, so a message containing
            // both "blocked" and "invalid" gets the "blocked" text. A null message matches none of
            // them and falls through to the generic text.
            override fun onVerificationFailed(e: FirebaseException) {
                Log.e("SmsVerification", "Verification failed", e)
                isSending = false
                errorMessage = when {
                    e.message?.contains("blocked") == true ->
                        "Muitas tentativas. Tente novamente mais tarde."
                    e.message?.contains("invalid") == true ->
                        "Número de telefone inválido. Verifique o DDD + número."
                    e.message?.contains("quota") == true ->
                        "Limite de SMS atingido. Tente mais tarde."
                    else -> "Erro ao enviar SMS: ${e.message}"
                }
            }

            // Stores the id and resend token and resets the countdown. Resetting `canResend` to
            // false and `resendTimer` to 120 changes the timer effect's keys, so the countdown
            // restarts after a resend.
            override fun onCodeSent(
                vId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                Log.d("SmsVerification", "Code sent to $formattedPhone")
                verificationId = vId
                resendToken = token
                isSending = false
                resendTimer = 120
                canResend = false
                successMessage = "Código enviado para $phoneNumber"
            }
        }

        // The 120-second timeout equals the resend countdown, so the resend option appears roughly
        // when Firebase stops waiting for automatic retrieval.
        val optionsBuilder = PhoneAuthOptions.newBuilder(firebaseAuth)
            .setPhoneNumber(formattedPhone)
            .setTimeout(120L, TimeUnit.SECONDS)
            .setActivity(activity)
            .setCallbacks(callbacks)

        // The token is attached only on an explicit resend. `resendToken` is a delegated local, so
        // Kotlin cannot smart-cast it after the null check, hence `!!`.
        if (forceResend && resendToken != null) {
            optionsBuilder.setForceResendingToken(resendToken!!)
        }

        // Returns immediately. Every outcome arrives later through the callbacks object above.
        PhoneAuthProvider.verifyPhoneNumber(optionsBuilder.build())
    }

    // Função para verificar o código OTP
    fun verifyCode() {
        val vId = verificationId ?: return
        if (otpCode.length != 6) {
            errorMessage = "Digite o código de 6 dígitos"
            return
        }

        isLoading = true
        errorMessage = null

        // Builds a credential locally from the stored id and the typed code. The code is checked
        // only when `signInWithCredential` runs.
        val credential = PhoneAuthProvider.getCredential(vId, otpCode)
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener(activity) { task ->
                isLoading = false
                if (task.isSuccessful) {
                    successMessage = "Número verificado com sucesso!"
                    onVerificationSuccess()
                } else {
                    errorMessage = "Código incorreto ou expirado. Tente novamente."
                    // Clearing the code empties all six boxes and changes the auto-verify key.
                    // With length 0 that effect does nothing, so a failed code is never retried on
                    // its own.
                    otpCode = ""
                }
            }
    }

    // Enviar código ao entrar na tela
    LaunchedEffect(Unit) {
        sendVerificationCode()
    }

    // Timer de reenvio
    LaunchedEffect(resendTimer, canResend) {
        if (!canResend && resendTimer > 0) {
            delay(1000L)
            resendTimer--
            if (resendTimer == 0) canResend = true
        }
    }

    // Auto-verificar quando OTP tem 6 dígitos
    LaunchedEffect(otpCode) {
        if (otpCode.length == 6 && verificationId != null) {
            verifyCode()
        }
    }

    // Auto-focus no campo OTP
    LaunchedEffect(isSending) {
        if (!isSending) {
            try {
                focusRequester.requestFocus()
            } catch (e: Exception) {
                // Ignore focus request failure
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Text("←", fontSize = 24.sp, color = AgroGreenDark)
                }
                Text(
                    "Verificação",
                    color = AgroGreenDark,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(40.dp))

            // Ícone
            Surface(
                modifier = Modifier.size(80.dp),
                shape = RoundedCornerShape(20.dp),
                color = AgroGreenBg
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text("💬", fontSize = 40.sp)
                }
            }

            Spacer(Modifier.height(24.dp))

            // Título
            Text(
                "Verificação por SMS",
                color = AgroGreenDark,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(8.dp))

            Text(
                "Enviamos um código de 6 dígitos para",
                color = Color.Gray,
                fontSize = 14.sp
            )

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Filled.Phone,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = AgroGreen
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    phoneNumber,
                    color = AgroGreenDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(40.dp))

            // Loading state
            if (isSending) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = AgroGreen
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    "Enviando SMS...",
                    color = Color.Gray,
                    fontSize = 14.sp
                )
            } else {
                // Campo OTP - 6 caixas
                BasicTextField(
                    value = otpCode,
                    onValueChange = { newValue ->
                        if (newValue.length <= 6 && newValue.all { it.isDigit() }) {
                            otpCode = newValue
                            errorMessage = null
                        }
                    },
                    modifier = Modifier.focusRequester(focusRequester),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    decorationBox = { _ ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Box i shows character i of the code. The highlighted box is the next
                            // empty one, at index `otpCode.length`. For "123", boxes 0 to 2 are
                            // filled and box 3 gets a 2dp border. With six digits, no box is
                            // highlighted.
                            for (i in 0 until 6) {
                                val char = otpCode.getOrNull(i)
                                val isFocused = otpCode.length == i
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(56.dp)
                                        .border(
                                            width = if (isFocused) 2.dp else 1.dp,
                                            color = when {
                                                // An error turns every border red, overriding both
                                                // the highlighted and filled colours.
                                                errorMessage != null -> Color(0xFFE53935)
                                                isFocused -> AgroGreen
                                                char != null -> AgroGreenLight
                                                else -> Color(0xFFE0E0E0)
                                            },
                                            shape = RoundedCornerShape(12.dp)
                                        )
                                        .background(
                                            color = if (char != null) AgroGreenBg else Color.White,
                                            shape = RoundedCornerShape(12.dp)
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        if (char != null) char.toString() else "",
                                        color = AgroGreenDark,
                                        fontSize = 24.sp,
                                        fontWeight = FontWeight.Bold,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }
                    }
                )

                Spacer(Modifier.height(24.dp))

                // Mensagem de erro
                errorMessage?.let { msg ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE))
                    ) {
                        Text(
                            msg,
                            modifier = Modifier.padding(12.dp),
                            color = Color(0xFFE53935),
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Mensagem de sucesso
                successMessage?.let { msg ->
                    if (errorMessage == null) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            colors = CardDefaults.cardColors(containerColor = AgroGreenBg)
                        ) {
                            Text(
                                msg,
                                modifier = Modifier.padding(12.dp),
                                color = AgroGreen,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                Spacer(Modifier.height(24.dp))

                // Botão verificar
                Button(
                    onClick = { verifyCode() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    enabled = otpCode.length == 6 && !isLoading,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AgroGreen)
                ) {
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text(
                            "Verificar Código",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Timer / Reenviar
                if (canResend) {
                    // Clears the typed code and resends with the stored token.
                    // `sendVerificationCode` then hides this section again until a callback
                    // arrives.
                    TextButton(
                        onClick = {
                            otpCode = ""
                            sendVerificationCode(forceResend = true)
                        }
                    ) {
                        Text("Reenviar Código", color = AgroGreen, fontSize = 14.sp)
                    }
                } else {
                    // Converts seconds left into the label. For example, 125 becomes "2:05", 60
                    // becomes "1:00", and 59 becomes "59s", since below a minute only seconds are
                    // shown.
                    val minutes = resendTimer / 60
                    val seconds = resendTimer % 60
                    val timerText = if (minutes > 0) "$minutes:${"%02d".format(seconds)}" else "${seconds}s"
                    Text(
                        "Reenviar em $timerText",
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
