/*
 * Tests the wallet features through the UI: the client wallet with pending deposits, the deposit
 * form and its reference check, admin confirmation and rejection of deposits, manual top-ups,
 * refunds, and the technician wallet. seedClient resets the store and signs up a client with a
 * balance of 100, so every balance check starts from that figure. Tests that reach admin screens
 * sign in another phone before startApp composes NavGraph. Helpers match nodes by text and take
 * the first match, and results are verified by reading TransactionRepository directly.
 */
package com.example.henri5.ui.screens

import com.example.henri5.TestSignIn
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.henri5.R
import com.example.henri5.data.model.BankData
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.model.PaymentStatus
import com.example.henri5.data.model.Reference
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.data.repository.TransactionRepository
import com.example.henri5.data.repository.UserRepository
import com.example.henri5.navigation.NavGraph
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Wallet, deposit request, admin deposits, top-up, refunds, technician wallet. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class WalletFlowTest {

    /**
     * The annotation targets the getter so JUnit sees the rule. Its activity is passed to
     * TestSignIn and supplies the string resources.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val transactions = TransactionRepository()
    private lateinit var clientId: String

    /** Store at its seed, with a client (balance 100) signed up through the app's sign-in. */
    @Before
    fun seedClient() = runBlocking {
        FirebaseFirestore.resetToSeedForTests()
        clientId = signIn("+584125550201")
        // The profile uses the signed-in uid as its id. The balance of 100.0 is the base for every
        // sum below, e.g. 100 + 500 = 600.
        UserRepository().saveUser(User(id = clientId, name = "Carla", phone = "+584125550201", walletBalance = 100.0))
        // @Before methods must return void, so the runBlocking body ends with Unit instead of
        // saveUser's result.
        Unit
    }

    /**
     * Returns the uid of the account for that phone, which becomes the current user.
     */
    private fun signIn(phone: String) = TestSignIn.signIn(phone, rule.activity)

    private fun startApp() = rule.setContent { NavGraph(rememberNavController()) }

    /**
     * Unlike an exact match, substring = true accepts longer labels: "Pendiente" matches any node
     * containing it.
     */
    private fun waitForText(text: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Several nodes can share a text, such as a field label and a menu option. The first match is
     * clicked, and the call fails if none exists.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text).onFirst().performClick()

    private fun balanceOf(uid: String) = runBlocking { transactions.getUserBalance(uid) }

    private fun storedDeposits() = runBlocking { transactions.getPendingTransactions() }

    /**
     * Fills the deposit form in order. The amount is always 500, and the date and time pickers are
     * accepted with their initial values.
     */
    private fun fillDeposit(reference: String) {
        click("Banco")
        click("Banesco")
        rule.onNodeWithText("Monto ($)").performTextInput("500")
        click("Fecha de Pago")
        click("Aceptar")
        click("Hora del Pago")
        click("Aceptar")
        rule.onNodeWithText("Referencia del Pago").performTextInput(reference)
        rule.onNodeWithText("Teléfono Celular").performTextInput("04125550201")
        // The submit button can sit below the visible area, so the scrollable container is
        // scrolled to it before clicking.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Enviar Solicitud"))
        click("Enviar Solicitud")
    }

    private fun openWalletFromHome() {
        startApp()
        waitForText("¡Bienvenido a Henri!")
        click("Billetera")
        waitForText("Mi Billetera")
    }

    @Test
    fun walletShowsTheBalanceThePendingDepositAndThePaymentMethods() {
        // A 300 deposit created before the app starts must appear as pending without changing the
        // 100 balance.
        runBlocking { transactions.createDepositTransaction(clientId, 300.0, "Banesco", "4321", "Pago móvil") }
        openWalletFromHome()
        waitForText("Pendiente")
        // The balance is shown with one decimal, as "100.0 Bs".
        rule.onNodeWithText("100.0 Bs").assertExists()
        rule.onNodeWithText("Ref. 4321", substring = true).assertExists()
        click("Métodos de Pago")
        rule.onNodeWithText("Saldo de la billetera").assertExists()
    }

    @Test
    fun depositOf500IsSentPendingAndTheSuccessDialogShows() {
        openWalletFromHome()
        click("Solicitar Recarga")
        waitForText("Enviar Solicitud")
        fillDeposit("1234")
        // The success text is read from resources, so the check follows the app's string rather
        // than a copy.
        waitForText(rule.activity.getString(R.string.deposit_request_sent))
        // single() also proves exactly one pending deposit was stored.
        val deposit = storedDeposits().single()
        assertEquals(listOf(clientId, 500.0, "Banesco", "1234"), listOf(deposit.userId, deposit.amount, deposit.paymentMethod, deposit.reference))
        click(rule.activity.getString(R.string.ok_button))
        // System back leaves the form for the wallet, where the new deposit now appears as
        // pending.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Pendiente")
    }

    @Test
    fun threeDigitReferenceIsRefused() {
        // Only the form is composed, with no-op callbacks, so the check is limited to the form's
        // own validation.
        rule.setContent { ModernDepositScreen(onDepositRequested = {}, onBackPressed = {}) }
        waitForText("Enviar Solicitud")
        // "123" has three digits, one short of the required four.
        fillDeposit("123")
        waitForText("la referencia de 4 dígitos")
        // The refused form stores nothing.
        assertTrue(storedDeposits().isEmpty())
    }

    // At the class's xhdpi size, Robolectric never gets idle once an AlertDialog holds a text field.
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    @Test
    fun adminRejectKeepsTheBalanceAndConfirmCreditsIt() {
        // Two pending deposits: 200 (ref 1111) to be rejected and 500 (ref 2222) to be confirmed.
        runBlocking { transactions.createDepositTransaction(clientId, 200.0, "Banesco", "1111", "Pago móvil") }
        runBlocking { transactions.createDepositTransaction(clientId, 500.0, "Banesco", "2222", "Pago móvil") }
        signIn("+584120000000")
        startApp()
        waitForText("Depósitos")
        click("Depósitos")
        waitForText("Ref. 2222")
        // Both deposits may carry the same time, so their order is not fixed: reject the 200 one by its reference,
        // scrolled into view in case it is the second card.
        rule.onNode(hasText("Rechazar") and hasAnySibling(hasText("Ref. 1111", substring = true))).performScrollTo().performClick()
        rule.onNodeWithText("Motivo").performTextInput("Referencia no encontrada")
        rule.onNode(hasText("Rechazar") and hasAnyAncestor(isDialog())).performClick()
        // Waits until the rejected card is gone, so the only "Confirmar" left belongs to the 2222
        // deposit.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Ref. 1111", substring = true).fetchSemanticsNodes().isEmpty() }
        // The reload after the rejection keeps the buttons off until it ends.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Confirmar") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("Confirmar")
        waitForText("No hay depósitos pendientes")
        // 100 + 500 = 600; the rejected 200 is never added.
        assertEquals(600.0, balanceOf(clientId), 0.0)
    }

    @Test
    fun adminTopUpCreditsTheUserFound() {
        signIn("+584120000000")
        startApp()
        waitForText("Recargar billetera")
        click("Recargar billetera")
        rule.onNodeWithText("Buscar usuario (nombre o teléfono)").performTextInput("Carla")
        // The search field also holds the typed "Carla", so the last match is taken as the result
        // row.
        rule.onAllNodesWithText("Carla").onLast().performClick()
        waitForText("Carla · Saldo: 100.0 Bs")
        rule.onNodeWithText("Monto a recargar (Bs)").performTextInput("250")
        click("Recargar")
        // 100 + 250 = 350, shown in the label and stored.
        waitForText("Carla · Saldo: 350.0 Bs")
        assertEquals(350.0, balanceOf(clientId), 0.0)
    }

    @Test
    fun adminRefundsOnlyAPaidCancelledRequestToTheClientWallet() {
        val jobs = JobRequestRepository()
        // A cancelled, paid request for 6300. This one must be listed and refunded.
        val paid = runBlocking {
            jobs.createJobRequest(JobRequest(clientId = clientId, clientName = "Carla", serviceName = "Pintura de interiores", amount = 6300.0, status = JobStatus.CANCELLED, paymentStatus = PaymentStatus.PAID))!!
        }
        // Cancelled but not paid, so it must not appear among the refunds.
        runBlocking { jobs.createJobRequest(JobRequest(clientId = clientId, serviceName = "Sin pagar", status = JobStatus.CANCELLED)) }
        signIn("+584120000000")
        startApp()
        waitForText("Reembolsos")
        click("Reembolsos")
        waitForText("Pintura de interiores")
        assertTrue(rule.onAllNodesWithText("Sin pagar").fetchSemanticsNodes().isEmpty())
        click("Reembolsar")
        waitForText("No hay reembolsos pendientes")
        // The refund goes to the client's wallet: 100 + 6300 = 6400.
        assertEquals(6400.0, balanceOf(clientId), 0.0)
        assertEquals(PaymentStatus.REFUNDED, runBlocking { jobs.getJobRequestById(paid)!!.paymentStatus })
    }

    @Test
    fun technicianWalletShowsTheBalanceAndTransactions() {
        // Signing in this phone makes the technician the current user for the app.
        val uid = signIn("+584125550301")
        runBlocking {
            UserRepository().saveUser(
                User(
                    id = uid, name = "Pedro", phone = "+584125550301", userType = "TECNICO", approved = true, walletBalance = 900.0,
                    services = listOf("Plomería"), bankData = BankData("Banesco"), references = listOf(Reference("Ana"))
                )
            )
            // A transaction with the label "Pago de servicio" that the technician wallet is
            // expected to list.
            transactions.createDepositTransaction(uid, 150.0, "Banesco", "5555", "Pago de servicio")
        }
        startApp()
        waitForText("Billetera")
        click("Billetera")
        waitForText("Ganancias disponibles")
        // Shows the seeded walletBalance of 900.0.
        rule.onNodeWithText("900.0 Bs").assertExists()
        waitForText("Pago de servicio")
    }
}
