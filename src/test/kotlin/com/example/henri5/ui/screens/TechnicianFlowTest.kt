/*
 * Tests the technician side of the app: registration through the view model, the onboarding form,
 * the pending and approved status screen, the accept, start and complete flow through NavGraph,
 * and rejecting a request. Each test starts from a reset store with a signed-in phone. It seeds
 * users and requests through the same repositories the screens read, and does so before composing.
 * It then drives the UI by its visible Spanish texts and reads the stored documents back to check
 * what the UI wrote.
 */
package com.example.henri5.ui.screens

import com.example.henri5.TestSignIn
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.henri5.data.model.BankData
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.model.Reference
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.FirebaseAuthRepository
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.data.repository.UserRepository
import com.example.henri5.navigation.NavGraph
import com.example.henri5.ui.viewmodels.TechnicianRegisterViewModel
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TechnicianFlowTest {

    /**
     * The annotation targets the getter so JUnit can find the rule. The activity it launches is
     * the one handed to TestSignIn.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Both repositories work on the store reset in signIn. They seed data before a screen loads
     * and read the result back after it acts.
     */
    private val users = UserRepository()
    private val jobs = JobRequestRepository()
    /**
     * Only known once signIn has run. It is the id used for the user document, so the app's
     * signed-in account finds the seeded "Pedro".
     */
    private lateinit var uid: String

    /** Store at its seed; a technician phone signed in through the app's sign-in, code read from the log. */
    @Before
    fun signIn() {
        // The reset must come before sign-in and seeding, so that requests or users left by an
        // earlier test cannot show up in lists such as "Solicitudes disponibles".
        FirebaseFirestore.resetToSeedForTests()
        uid = TestSignIn.signIn("+584125550101", rule.activity)
    }

    /**
     * Clears the current user so the next test's sign-in starts with nobody signed in.
     */
    @After
    fun signOut() = FirebaseAuthRepository().signOut()

    /**
     * Defaults give an unapproved client. Only a "TECNICO" gets the service "Plomería"; any other
     * type gets an empty list. Bank data and one reference are always filled, so the profile is
     * complete.
     */
    private fun saveUser(type: String = "CLIENTE", approved: Boolean = false) = runBlocking {
        users.saveUser(
            User(
                id = uid, name = "Pedro", phone = "+584125550101", userType = type, approved = approved,
                services = if (type == "TECNICO") listOf("Plomería") else emptyList(),
                bankData = BankData("Banesco", "Corriente", "0134", "Pedro"), references = listOf(Reference("Ana", "0412"))
            )
        )
    }

    /**
     * A request from client "c1" for 7200.0. The !! fails the test if creation returns null, and
     * the returned id is what stored() later reads.
     */
    private fun plumbingRequest() = runBlocking {
        jobs.createJobRequest(JobRequest(clientId = "c1", clientName = "María", serviceType = "Plomería", serviceName = "Reparación de tuberías", amount = 7200.0))!!
    }

    /**
     * Reads the current stored state of a request. The !! fails the test if it no longer exists.
     */
    private fun stored(id: String) = runBlocking { jobs.getJobRequestById(id)!! }

    /**
     * Polls for up to 5 000 ms for a node whose text equals the argument exactly, since substring
     * matching is off. It throws if the text never appears.
     */
    private fun waitForText(text: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun registerMakesTheClientAPendingTechnicianOfTheSpecialty() {
        // Seeds a plain client, so the test shows registration changing the type rather than
        // finding it already set.
        saveUser()
        val vm = TechnicianRegisterViewModel()
        // Registration completes asynchronously, so its effect is only checked after isSuccess
        // turns true.
        vm.registerTechnician(uid, "Pedro", "p@x.com", "+584125550101", "12345678", "", BankData("Banesco"), "Plomería", listOf(Reference("Ana")))
        rule.waitUntil(5_000) { vm.isSuccess.value }
        val user = runBlocking { users.getUserById(uid)!! }
        // Two checks in one assertion: the type became "TECNICO", and single() also fails unless
        // there is exactly one service.
        assertEquals(listOf("TECNICO", "Plomería"), listOf(user.userType, user.services.single()))
        // A newly registered technician is stored as not yet approved.
        assertFalse(user.approved)
    }

    @Test
    fun onboardingRefusesAnIncompleteFormThenSavesTheTechnicianAndOpensStatus() {
        saveUser(type = "TECNICO")
        // A minimal NavHost stands in for the app. Reaching "technician_status" shows the plain
        // text "STATUS", which marks a successful submit.
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, "technician_onboarding") {
                composable("technician_onboarding") { TechnicianOnboardingScreen(nav) {} }
                composable("technician_status") { Text("STATUS") }
            }
        }
        // Submitting the empty form first checks that validation blocks it and shows the message.
        rule.onNodeWithText("Enviar solicitud").performScrollTo().performClick()
        rule.onNodeWithText("Por favor completa todos los campos obligatorios").assertExists()

        // Each picker is opened by its label, then its option is clicked. The option only exists
        // while that picker is open.
        for ((picker, option) in listOf("Especialidad" to "Plomería", "Banco" to "Banesco", "Tipo de cuenta" to "Ahorro")) {
            rule.onNodeWithText(picker).performScrollTo().performClick()
            rule.onNodeWithText(option).performClick()
        }
        rule.onNodeWithText("Número de cuenta").performTextReplacement("01340000")
        rule.onNodeWithText("Titular de la cuenta").performTextReplacement("Pedro")
        rule.onNodeWithText("Cédula").performTextReplacement("12345678")
        // Index 0 picks the first "Comentario" field when several exist. Its text is checked below
        // as the first reference's relationship.
        rule.onAllNodesWithText("Comentario")[0].performScrollTo().performTextReplacement("Vecino")
        rule.onNodeWithText("Enviar solicitud").performScrollTo().performClick()
        // The STATUS text appears only after the form saved and navigated, so the stored user can
        // be read right after.
        waitForText("STATUS")
        val user = runBlocking { users.getUserById(uid)!! }
        assertEquals(listOf("Plomería"), user.services)
        assertEquals("Banesco", user.bankData?.bankName)
        assertEquals("Vecino", user.references.first().relationship)
    }

    @Test
    fun pendingTechnicianSeesPendingAndApprovalOpensTheDashboard() {
        // Held in mutableStateOf so assigning a new user recomposes the status screen without
        // restarting it.
        val user = mutableStateOf<User?>(User(userType = "TECNICO"))
        // Counts calls to the screen's refresh lambda.
        var refreshes = 0
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, "technician_status") {
                composable("technician_status") { TechnicianStatusScreen(nav, user.value) { refreshes++ } }
                composable("technician_dashboard") { Text("DASHBOARD") }
            }
        }
        rule.onNodeWithText("Tu solicitud está pendiente de aprobación").assertExists()
        rule.onNodeWithText("Actualizar estado").performClick()
        // One click leaves the counter at 2, so the screen calls the refresh lambda once more
        // besides the button press.
        assertEquals(2, refreshes)
        // Switching to an approved user is expected to move the screen to the dashboard route.
        user.value = User(userType = "TECNICO", approved = true)
        waitForText("DASHBOARD")
    }

    /** The app as it runs (NavGraph): dashboard -> requests -> accept -> start -> complete -> history. */
    @Test
    fun approvedTechnicianAcceptsStartsAndCompletesAPlumbingRequest() {
        // Seeded approved before NavGraph starts, so the app opens the technician dashboard for
        // this user.
        saveUser(type = "TECNICO", approved = true)
        val id = plumbingRequest()
        rule.setContent { NavGraph(rememberNavController()) }
        waitForText("Solicitudes disponibles")
        rule.onNodeWithText("Solicitudes disponibles").performScrollTo().performClick()
        waitForText("Reparación de tuberías")
        rule.onNodeWithText("Aceptar").performScrollTo().performClick()
        waitForText("Iniciar trabajo")
        // Status and technicianId are paired so one assertion checks both: ACCEPTED, and assigned
        // to the signed-in uid.
        assertEquals(JobStatus.ACCEPTED to uid, stored(id).let { it.status to it.technicianId })

        // "Iniciar trabajo" opens a confirmation, and "Iniciar" confirms it. "Completar" works the
        // same way below.
        rule.onNodeWithText("Iniciar trabajo").performScrollTo().performClick()
        rule.onNodeWithText("Iniciar").performClick()
        waitForText("Completar trabajo")
        assertEquals(JobStatus.IN_PROGRESS, stored(id).status)
        rule.onNodeWithText("Completar trabajo").performScrollTo().performClick()
        rule.onNodeWithText("Completar").performClick()
        waitForText("COMPLETED")
        assertEquals(JobStatus.COMPLETED, stored(id).status)

        // The first "Volver" returns to the dashboard, identified by the greeting built from the
        // name "Pedro".
        rule.onNodeWithContentDescription("Volver").performClick()
        waitForText("Hola, Pedro")
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.onNodeWithText("Historial de trabajos").performScrollTo().performClick()
        // The history entry shows the amount with two decimals: 7200.0 becomes "Bs. 7200.00",
        // followed by the status.
        waitForText("Bs. 7200.00 · COMPLETED")
    }

    @Test
    fun rejectedRequestStoresItsReasonAndLeavesTheList() {
        // No user is saved here. The screen gets uid, name and specialty as arguments and lists
        // the seeded plumbing request.
        val id = plumbingRequest()
        rule.setContent { TechnicianJobRequestsScreen(uid, "Pedro", "Plomería") }
        waitForText("Reparación de tuberías")
        rule.onNodeWithText("Rechazar").performClick()
        rule.onNodeWithText("Motivo del rechazo").performTextReplacement("Fuera de mi zona")
        // Two "Rechazar" nodes exist, the card's button and the dialog's. The ancestor filter
        // picks the dialog's confirm button.
        rule.onNode(hasText("Rechazar") and hasAnyAncestor(isDialog())).performClick()
        waitForText("No hay solicitudes disponibles")
        // The request becomes CANCELLED with the typed reason stored, and the empty-list text
        // confirms it left the list.
        assertEquals(JobStatus.CANCELLED to "Fuera de mi zona", stored(id).let { it.status to it.cancellationReason })
    }
}
