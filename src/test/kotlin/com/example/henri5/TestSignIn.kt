package com.example.henri5

import android.app.Activity
import com.example.henri5.data.repository.FirebaseAuthRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLog

/** Sign-in for tests, through the app's own FirebaseAuthRepository and the code the Auth stand-in logs. */
object TestSignIn {
    /** The last verification code the Auth stand-in wrote to the log. */
    fun lastCode(): String = ShadowLog.getLogsForTag("FirebaseAuthEmulator").last().msg.takeLast(6)

    /** Signs [phone] in and returns its uid. */
    fun signIn(phone: String, activity: Activity): String = runBlocking {
        val auth = FirebaseAuthRepository()
        var verificationId = ""
        auth.sendVerificationCode(phone, activity, { verificationId = it }, { throw it })
        check(auth.verifyCode(verificationId, lastCode()))
        auth.getCurrentUser()!!.uid
    }
}
