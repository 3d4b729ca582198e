/*
 * Walks one signed-in client through MainActivity: the profile, then settings with help, terms and
 * the network diagnostic, then logout and the client terms on the registration form. Before the
 * activity starts, the order-0 rule resets the store, signs the phone in through the app's own
 * auth repository and saves the client profile. After the test, that rule signs out. Small helpers
 * click by exact text, assert substrings, and press the Volver button.
 */
package com.example.henri5.ui.screens

import com.example.henri5.TestSignIn
import android.app.Activity
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.henri5.MainActivity
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.FirebaseAuthRepository
import com.example.henri5.data.repository.UserRepository
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * A signed-in client opens the profile from the home bottom bar, goes through settings to help,
 * terms and the network diagnostic, logs out, and accepts the client terms from the register form.
 */
@RunWith(AndroidJUnit4::class)
class ProfileSettingsFlowTest {

    @get:Rule(order = 0)
    val signedInClient = object : ExternalResource() {
        // Runs before the order-1 rule launches the activity, so the app opens already signed in
        // with this profile.
        override fun before() = runBlocking {
            FirebaseFirestore.resetToSeedForTests()
            // A bare Activity is passed to sendVerificationCode because the app's own activity
            // does not exist yet.
            val activity = Robolectric.buildActivity(Activity::class.java).create().get()
            val user = User(
                id = TestSignIn.signIn("+584121234567", activity), name = "Ana Pérez", email = "ana@correo.com",
                phone = "+584121234567", userType = "CLIENTE", walletBalance = 125.5
            )
            // Stops setup at once if saveUser returns null instead of an id.
            check(UserRepository().saveUser(user) != null)
        }

        // Signs out so later test classes in the same JVM do not start signed in.
        override fun after() = FirebaseAuthRepository().signOut()
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it, substring = true).assertExists() }
    private fun back() = rule.onNodeWithContentDescription("Volver").performClick()

    @Test
    fun profileSettingsHelpTermsDiagnosticLogoutAndClientTerms() {
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Perfil").fetchSemanticsNodes().isNotEmpty() }
        // Several nodes read Perfil; onLast picks the last match.
        rule.onAllNodesWithText("Perfil").onLast().performClick()
        // The 125.5 balance is shown with two decimals as Bs. 125.50.
        shows("Ana Pérez", "+584121234567", "ana@correo.com", "CLIENTE", "Bs. 125.50")

        click("Configuración")
        click("Ayuda")
        shows("Elige una categoría de servicio")
        back()
        click("Términos y Condiciones")
        shows("Al usar la aplicación aceptas estos términos")
        back()
        click("Diagnóstico de Red")
        shows(
            "Firebase App: ✅", "App Check: ✅ App Check disponible", "Auth: ✅ Firebase Auth disponible",
            "Firestore: ✅ Firestore disponible", "General: ✅ Configuración correcta"
        )
        // The first back leaves the diagnostic and the second leaves settings, returning to the
        // profile where Cerrar Sesión is.
        back()
        back()

        rule.onNodeWithText("Cerrar Sesión").performScrollTo().performClick()
        click("¿No tienes cuenta? Regístrate")
        // Scrolls the form's scrollable container until the terms link is in view.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("términos y condiciones"))
        click("términos y condiciones")
        shows("Estos son los términos para clientes de Henri")
        click("Aceptar")
        // After Aceptar the dialog closes and the form with its terms link shows again.
        rule.onNodeWithText("términos y condiciones").assertExists()
    }
}
