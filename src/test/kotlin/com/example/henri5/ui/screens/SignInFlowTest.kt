/*
 * Drives MainActivity through phone sign-in the way a user would: typing the number, reading the
 * logged verification code and typing it back. A number with no saved profile lands on the profile
 * form, and completing that form saves a client and opens home. The seeded admin number opens the
 * admin dashboard, and the registration form is checked on its own. The helpers build on each
 * other: requestCode sends the code, signIn verifies it, and signUpClient also fills in the
 * profile.
 */
package com.example.henri5.ui.screens

import com.example.henri5.TestSignIn
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.henri5.AppScreen
import com.example.henri5.MainActivity
import com.example.henri5.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Phone sign-in, new-user profile, home and log out, client registration form. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SignInFlowTest {

    // Runs around the activity: the AuthViewModel reads the sign-in state when it is created, and
    // the next test class in this JVM starts signed out.
    @get:Rule(order = 0)
    val reset = object : ExternalResource() {
        override fun before() {
            FirebaseFirestore.resetToSeedForTests()
            FirebaseAuth.getInstance().signOut()
        }

        override fun after() = FirebaseAuth.getInstance().signOut()
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits until at least one node shows exactly this text, and fails after 5,000 ms.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Sends a code to [phone] and returns the code the Auth stand-in logged. */
    private fun requestCode(phone: String): String {
        rule.onNodeWithText("Número de teléfono").performTextInput(phone)
        rule.onNodeWithText("Enviar código").performClick()
        waitForText("Código de verificación")
        // The code is read only after the code field shows, which follows the send.
        return TestSignIn.lastCode()
    }

    private fun signIn(phone: String) {
        // requestCode runs first as the argument, so the code field exists by the time text is
        // typed into it.
        rule.onNodeWithText("Código de verificación").performTextInput(requestCode(phone))
        rule.onNodeWithText("Verificar código").performClick()
    }

    private fun signUpClient(phone: String, name: String) {
        signIn(phone)
        waitForText("Completa tu perfil")
        rule.onNodeWithText("Nombre completo").performTextInput(name)
        rule.onNodeWithText("Continuar").performClick()
        waitForText("¡Bienvenido a Henri!")
    }

    @Test
    fun newPhoneSignsInAndOpensTheProfileForm() {
        // A dashed local number is accepted, and with no saved profile the profile form opens.
        signIn("0412-555-0001")
        waitForText("Completa tu perfil")
        rule.onNodeWithText("Tipo de cuenta").assertIsDisplayed()
        AppScreen.show(rule, rule.activity, "onboarding_profile")
    }

    @Test
    fun profileSavesAClientWhoLandsOnHome() {
        signUpClient("04125550002", "Ana Pérez")
        rule.onNodeWithText("Ana Pérez").assertIsDisplayed()
        AppScreen.show(rule, rule.activity, "home")
        val saved = savedUser()
        // The local number is stored in +58 form: 04125550002 becomes +584125550002.
        assertEquals(listOf("Ana Pérez", "CLIENTE", "+584125550002"), listOf(saved.name, saved.userType, saved.phone))
    }

    @Test
    fun homeTileOpensItsCategoryAndLogoutReturnsToALoginThatStays() {
        signUpClient("04125550003", "Luis")
        // The three tiles of a grid row share its width equally.
        val widths = listOf("Limpieza", "Plomería", "Electricidad").map { rule.onNodeWithContentDescription(it).fetchSemanticsNode().size.width }
        // Allows a difference of one pixel for rounding.
        assertTrue("$widths", widths.max() - widths.min() <= 1)
        rule.onNodeWithContentDescription("Limpieza").performScrollTo().performClick()
        waitForText("Servicios: Limpieza")
        rule.onNodeWithText("Limpieza general").assertIsDisplayed()

        // System back from the category screen returns to home.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("¡Bienvenido a Henri!")
        rule.onNodeWithContentDescription("Menú").performClick()
        rule.onNodeWithText("Cerrar Sesión").performClick()
        waitForText("Inicia sesión con tu teléfono")
        // Advances the clock 2,000 ms and checks the login form is still there afterwards.
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("Enviar código").assertIsDisplayed()
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun seededAdminPhoneReachesTheAdminDashboard() {
        signIn("+584120000000")
        waitForText("Panel de Administración")
        AppScreen.show(rule, rule.activity, "admin_after_login")
    }

    @Test
    fun wrongCodeShowsTheErrorUntilTheCodeIsRetyped() {
        val code = requestCode("04125550004")
        // Adds one modulo a million and pads to six digits: 123456 becomes 123457, and 999999
        // wraps to 000000.
        val wrong = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        rule.onNodeWithText("Código de verificación").performTextInput(wrong)
        rule.onNodeWithText("Verificar código").performClick()
        waitForText("Código incorrecto")
        AppScreen.show(rule, rule.activity, "login_wrong_code")
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Typing one more digit must clear the error.
        rule.onNodeWithText("Código de verificación").performTextInput("1")
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText("Código incorrecto").fetchSemanticsNodes().size)
    }

    @Test
    fun emptyNameIsRefusedAndTheProfileStaysUnsaved() {
        signIn("04125550005")
        waitForText("Completa tu perfil")
        rule.onNodeWithText("Continuar").performClick()
        rule.onNodeWithText("Por favor ingresa tu nombre").assertIsDisplayed()
        // A user record exists, but its name is still empty because the refused form saved no
        // name.
        assertEquals("", savedUser().name)
    }

    @Test
    fun registrationFormOpensTermsAndOnlyAValidFormReturnsToLogin() {
        rule.onNodeWithText("¿No tienes cuenta? Regístrate").performClick()
        waitForText("Registro de Cliente")
        rule.onNodeWithText("términos y condiciones").performScrollTo().performClick()
        waitForText("Términos para Clientes")
        // Back from the terms returns to the registration form.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Registro de Cliente")

        rule.onNodeWithText("Nombre completo").performTextInput("Ana")
        rule.onNodeWithText("Correo electrónico").performTextInput("ana@example.com")
        rule.onNodeWithText("Teléfono").performTextInput("04125550006")
        rule.onNodeWithText("Contraseña").performScrollTo().performTextInput("secreto")
        rule.onNodeWithText("Confirmar contraseña").performScrollTo().performTextInput("secreto")
        AppScreen.show(rule, rule.activity, "client_register")
        // Terms not accepted yet: the button does nothing.
        rule.onNodeWithText("Registrarse como Cliente").performScrollTo().performClick()
        rule.onNodeWithText("Registro de Cliente").assertIsDisplayed()

        // onNode needs exactly one match, so the terms checkbox must be the form's only toggleable
        // node.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("Registrarse como Cliente").performScrollTo().performClick()
        // Only with the form filled and the terms accepted does registering return to login.
        waitForText("Inicia sesión con tu teléfono")
    }

    /**
     * Reads the signed-in user's stored profile, failing through !! if no one is signed in or
     * nothing is stored.
     */
    private fun savedUser() = runBlocking { UserRepository().getUserById(FirebaseAuth.getInstance().currentUser!!.uid)!! }
}
