/*
 * Drives MainActivity through the seeded admin's phone sign-in and then through the dashboard's
 * reports, technician approval and price screens. Each test checks both what the UI shows and what
 * ends up in Firestore. A rule ordered before the compose rule resets the store to its seed and
 * signs out, so every test starts at the login screen with the same data. Each test enters through
 * signInAsAdminAndOpen, which types the code read from the log and then clicks the named dashboard
 * entry.
 */
package com.example.henri5.ui.screens

import com.example.henri5.TestSignIn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.henri5.MainActivity
import com.example.henri5.data.model.BankData
import com.example.henri5.data.model.Reference
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.UserRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The seeded admin signs in and works the dashboard's sections. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AdminFlowTest {

    /**
     * Order 0 makes this run before the order-1 rule launches the activity, so the app starts
     * against seed data and signed out.
     */
    @get:Rule(order = 0)
    val reset = object : ExternalResource() {
        override fun before() {
            FirebaseFirestore.resetToSeedForTests()
            FirebaseAuth.getInstance().signOut()
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits until at least one node shows exactly this text, and fails after 5,000 ms.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun signInAsAdminAndOpen(entry: String) {
        rule.onNodeWithText("Número de teléfono").performTextInput("+584120000000")
        rule.onNodeWithText("Enviar código").performClick()
        // The code is read from the log only after the code field appears, that is, after the send
        // has run.
        waitForText("Código de verificación")
        rule.onNodeWithText("Código de verificación").performTextInput(TestSignIn.lastCode())
        rule.onNodeWithText("Verificar código").performClick()
        waitForText("Panel de Administración")
        rule.onNodeWithText(entry).performClick()
    }

    @Test
    fun usersAndReportsShowTheStoresData() {
        signInAsAdminAndOpen("Reportes")
        // The seed holds seven services (seven service_prices documents) and the admin as the only
        // user.
        waitForText("Servicios activos: 7")
        rule.onNodeWithText("Usuarios: 1").assertExists()
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.onNodeWithText("Usuarios").performClick()
        waitForText("Administrador")
    }

    @Test
    fun approvingAPendingTechnicianLetsThemIn() {
        val technician = User(
            name = "Pedro Técnico", phone = "+584125559999", userType = "TECNICO", specialties = listOf("Plomería"),
            bankData = BankData("Banesco", "Corriente", "01340000000000000000", "Pedro"),
            references = listOf(Reference("Ana", "04125550000", "Amiga", 3))
        )
        // Written straight to the store before sign-in; the approval screen must list it as
        // pending.
        val id = runBlocking { UserRepository().saveUser(technician) }!!
        signInAsAdminAndOpen("Aprobar técnicos")
        waitForText("Pedro Técnico")
        rule.onNodeWithText("Aprobar").performClick()
        // This second Aprobar is the confirming button inside the dialog; the first click only
        // opened that dialog.
        rule.onNode(hasText("Aprobar") and hasAnyAncestor(isDialog())).performClick()
        waitForText("No hay técnicos pendientes de aprobación")
        assertTrue(runBlocking { UserRepository().getUserById(id)!!.approved })
    }

    @Test
    fun pricesAreEditedAndAdjustedForInflation() {
        signInAsAdminAndOpen("Precios")
        waitForText("7200")
        // A price of 0 must be refused with a message before anything is saved.
        rule.onNodeWithText("7200").performTextReplacement("0")
        savePlomeria()
        waitForText("El precio debe ser mayor a 0")

        // The field now holds 0, so it is found by that text.
        rule.onNodeWithText("0").performTextReplacement("9000")
        savePlomeria()
        waitForText("Precio actualizado exitosamente")
        assertEquals(9000.0, price("plomeria_reparacion"), 0.0)

        rule.onNodeWithText("Ajustar por inflación (5.0%)").performClick()
        waitForText("Precios ajustados automáticamente por inflación")
        // The 5% adjustment applies to every price: 9000 × 1.05 = 9450, and limpieza_general
        // reading 4725 means it stood at 4500 before.
        assertEquals(9450.0, price("plomeria_reparacion"), 0.001)
        assertEquals(4725.0, price("limpieza_general"), 0.001)
    }

    /**
     * Each price row has its own Guardar button, so this picks the one whose sibling text contains
     * (Plomería).
     */
    private fun savePlomeria() =
        rule.onNode(hasText("Guardar") and hasAnySibling(hasText("(Plomería)", substring = true))).performClick()

    /**
     * Reads basePrice straight from the stored document and blocks until the read finishes.
     */
    private fun price(id: String) = runBlocking {
        FirebaseFirestore.getInstance().collection("service_prices").document(id).get().await().getDouble("basePrice")!!
    }
}
