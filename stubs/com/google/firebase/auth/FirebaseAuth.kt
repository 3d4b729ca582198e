// Stand-in for Firebase Authentication (not served here): an in-process phone sign-in service
// behind FirebaseAuth.getInstance(). As Firebase's Auth emulator does instead of sending an SMS,
// each verification request makes up a 6-digit code and writes it to the log (tag
// "FirebaseAuthEmulator"). One phone number keeps one uid; the accounts in auth-seed.json (on the
// class path) are known from the start. Only the members the app calls.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.security.SecureRandom
import java.util.UUID

class FirebaseAuth private constructor() {

    /** The signed-in user, or null. */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** phone number -> account */
    private val accounts = HashMap<String, FirebaseUser>()

    /** verification id -> (phone number, code) */
    private val pendingCodes = HashMap<String, Pair<String, String>>()

    init {
        val text = FirebaseAuth::class.java.getResourceAsStream("/auth-seed.json")
            ?.bufferedReader()?.use { it.readText() }
            ?: throw IllegalStateException("auth-seed.json is not on the class path")
        for (user in Json.parseToJsonElement(text).jsonObject.getValue("users").jsonArray) {
            val fields = user.jsonObject.mapValues { it.value.jsonPrimitive.content }
            val phone = fields.getValue("phoneNumber")
            accounts[phone] = FirebaseUser(fields.getValue("uid"), phone, fields["displayName"])
        }
    }

    fun signOut() {
        currentUser = null
    }

    /** Signs in when the credential's code is the one logged for its verification id. */
    @Synchronized
    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val (phone, code) = pendingCodes[credential.verificationId]
            ?: return Tasks.forException(FirebaseException("The verification ID is invalid or has expired."))
        if (credential.smsCode != code) {
            return Tasks.forException(FirebaseException("The SMS verification code is invalid."))
        }
        pendingCodes.remove(credential.verificationId)
        val user = accounts.getOrPut(phone) { FirebaseUser(newUid(), phone, null) }
        currentUser = user
        return Tasks.forResult(SignInResult(user))
    }

    internal fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val phone = options.phoneNumber
        if (!Regex("\\+[1-9][0-9]{7,14}").matches(phone)) {
            onMainThread { options.callbacks.onVerificationFailed(FirebaseException("The format of the phone number provided is incorrect: $phone")) }
            return
        }
        val code = "%06d".format(random.nextInt(1_000_000))
        val verificationId = UUID.randomUUID().toString()
        synchronized(this) { pendingCodes[verificationId] = phone to code }
        Log.i(TAG, "Verification code for $phone: $code")
        onMainThread { options.callbacks.onCodeSent(verificationId, PhoneAuthProvider.ForceResendingToken()) }
    }

    private fun newUid(): String = (1..28).map { UID_CHARS[random.nextInt(UID_CHARS.length)] }.joinToString("")

    private fun onMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    private class SignInResult(override val user: FirebaseUser?) : AuthResult

    companion object {
        private const val TAG = "FirebaseAuthEmulator"
        private const val UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val random = SecureRandom()
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}

class FirebaseUser internal constructor(val uid: String, val phoneNumber: String?, val displayName: String?)

interface AuthResult {
    val user: FirebaseUser?
}
