// Stand-in for Firebase Authentication's phone verification API (not served here):
// PhoneAuthProvider, PhoneAuthOptions and PhoneAuthCredential over the in-process FirebaseAuth
// stand-in, which logs the code instead of sending an SMS. Callbacks come on the main thread.
// There is no automatic code retrieval, so onVerificationCompleted is never called.
package com.google.firebase.auth

import android.app.Activity
import com.google.firebase.FirebaseException
import java.util.concurrent.TimeUnit

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    companion object {
        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) = options.auth.verifyPhoneNumber(options)

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential =
            PhoneAuthCredential(verificationId, smsCode)
    }
}

class PhoneAuthCredential internal constructor(internal val verificationId: String, val smsCode: String?)

class PhoneAuthOptions private constructor(
    internal val auth: FirebaseAuth,
    internal val phoneNumber: String,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
) {
    class Builder internal constructor(private val auth: FirebaseAuth) {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String): Builder = apply { this.phoneNumber = phoneNumber }

        /** Accepted for the API's shape: with no automatic retrieval there is nothing to time out. */
        fun setTimeout(timeout: Long, unit: TimeUnit): Builder = this

        /** Accepted for the API's shape: no reCAPTCHA or app verification runs here. */
        fun setActivity(activity: Activity): Builder = this

        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks): Builder =
            apply { this.callbacks = callbacks }

        fun build(): PhoneAuthOptions = PhoneAuthOptions(
            auth,
            requireNotNull(phoneNumber) { "setPhoneNumber was not called" },
            requireNotNull(callbacks) { "setCallbacks was not called" }
        )
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth): Builder = Builder(auth)
    }
}
