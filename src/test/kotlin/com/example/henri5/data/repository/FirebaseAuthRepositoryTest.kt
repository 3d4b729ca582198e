/*
 * Checks the two auth repositories on their own, without any UI. FirebaseAuthRepository does phone
 * verification, with the code read from the log right after sendVerificationCode.
 * SimpleAuthRepository does email and password login, and the registered account can be read back
 * from the app's preferences through a Context.
 */
package com.example.henri5.data.repository

import com.example.henri5.TestSignIn
import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class FirebaseAuthRepositoryTest {

    @Test
    fun wrongCodeFailsAndTheLoggedCodeSignsInTheSeededAdmin() = runBlocking {
        val repository = FirebaseAuthRepository()
        // Signs out first so isUserLoggedIn below reflects only this test's verification, not a
        // session left by an earlier test.
        repository.signOut()
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        var verificationId: String? = null
        // verificationId is filled by the success callback; the !! further down relies on that
        // callback having run by the time sendVerificationCode returns.
        repository.sendVerificationCode("+584120000000", activity, { verificationId = it }, { throw it })
        val code = TestSignIn.lastCode()
        // Adds one modulo a million and pads to six digits, so the wrong code always differs but
        // keeps the same shape: 000041 becomes 000042, and 999999 wraps to 000000.
        val wrongCode = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

        assertFalse(repository.verifyCode(verificationId!!, wrongCode))
        assertFalse(repository.isUserLoggedIn())
        assertTrue(repository.verifyCode(verificationId!!, code))
        assertEquals("seedAdminUid", repository.getCurrentUser()?.uid)
        repository.signOut()
    }

    @Test
    fun simpleLoginNeedsTheRegisteredEmailAndPasswordAndKeepsTheAccount() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val repository = SimpleAuthRepository()
        // The same account must come back unchanged from a later correct login and from
        // preferences.
        val registered = repository.registerUser(context, "ana@correo.com", "secreto", "Ana", "04121234567").user!!

        assertFalse(repository.loginUser(context, "ana@correo.com", "otra").success)
        assertFalse(repository.loginUser(context, "luis@correo.com", "secreto").success)
        assertEquals(registered, repository.loginUser(context, "ana@correo.com", "secreto").user)
        assertEquals(registered, repository.getUserFromPreferences(context))
    }
}
