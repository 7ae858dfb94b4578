// Stand-in for Firebase Authentication's phone sign-in (a sign-in service that no registry here
// serves). It sends no SMS: the code is written to the log under the tag "FirebaseAuthStub".
// Only the members that SmsVerificationScreen calls are here.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class FirebaseAuth private constructor() {
    /** Succeeds only with the code last sent for the credential's verification id. */
    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> =
        if (PhoneAuthProvider.sentCodes[credential.verificationId] == credential.smsCode) {
            Tasks.forResult(AuthResult())
        } else {
            Tasks.forException(FirebaseException("The sms verification code is invalid"))
        }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class AuthResult internal constructor()

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String)

class PhoneAuthOptions private constructor(
    val phoneNumber: String?,
    val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks?,
    val forceResendingToken: PhoneAuthProvider.ForceResendingToken?
) {
    class Builder internal constructor() {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
        private var forceResendingToken: PhoneAuthProvider.ForceResendingToken? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        /**
         * Timeout and activity are ignored in this stub, which makes the code at once. Firebase
         * uses the timeout for automatic SMS retrieval and the activity for its reCAPTCHA
         * fallback.
         */
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) =
            apply { this.callbacks = callbacks }
        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken) =
            apply { forceResendingToken = token }
        fun build() = PhoneAuthOptions(phoneNumber, callbacks, forceResendingToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder()
    }
}

object PhoneAuthProvider {
    private const val TAG = "FirebaseAuthStub"
    private val BRAZILIAN_NUMBER = Regex("""\+55\d{10,11}""")
    internal val sentCodes = mutableMapOf<String, String>()

    class ForceResendingToken internal constructor(internal val verificationId: String)

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    /** Makes a code for a well-formed +55 number and logs it; calls back on the main thread. */
    @JvmStatic
    fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val callbacks = options.callbacks ?: return
        val phone = options.phoneNumber.orEmpty()
        val main = Handler(Looper.getMainLooper())
        // Only +55 numbers with 10 or 11 digits pass in this stub, whereas Firebase takes a valid
        // E.164 number of any country.
        if (!BRAZILIAN_NUMBER.matches(phone)) {
            main.post { callbacks.onVerificationFailed(FirebaseException("The phone number $phone is invalid")) }
            return
        }
        val verificationId = options.forceResendingToken?.verificationId ?: UUID.randomUUID().toString()
        val code = "%06d".format(Random.nextInt(1_000_000))
        synchronized(sentCodes) { sentCodes[verificationId] = code }
        Log.i(TAG, "SMS code for $phone: $code")
        main.post { callbacks.onCodeSent(verificationId, ForceResendingToken(verificationId)) }
    }

    @JvmStatic
    fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)
}
