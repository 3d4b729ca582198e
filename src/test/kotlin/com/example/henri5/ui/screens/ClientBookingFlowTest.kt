/*
 * Tests the client's booking path in two ways: through the full NavGraph, and by rendering single
 * screens directly. Every test starts from the seeded store and a freshly signed-in client, Carla,
 * with 10000 in her wallet. Bookings and requests made in the UI are checked afterwards by reading
 * the client's job requests from the store. The list screens are instead fed requests written
 * directly through JobRequestRepository. pickDateAndTime supplies the date and the 10:00 slot that
 * the booking form requires.
 */
package com.example.henri5.ui.screens

import com.example.henri5.TestSignIn
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.model.UrgencyLevel
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.JobRequestRepository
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
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/** Client booking: services, detail, booking, confirmation, request from a result, my services, history. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ClientBookingFlowTest {

    /**
     * A plain ComponentActivity, so each test sets its own content: either the whole NavGraph or a
     * single screen.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val jobs = JobRequestRepository()
    /**
     * Assigned in signIn before every test to the uid of the phone account that just signed in.
     */
    private lateinit var uid: String

    /** Store at its seed; a client with a balance signed in through the app's sign-in, code read from the log. */
    @Before
    fun signIn() = runBlocking<Unit> {
        // The reset comes first so that the sign-in and the profile saved below land in a fresh
        // store.
        FirebaseFirestore.resetToSeedForTests()
        uid = TestSignIn.signIn("+584125550201", rule.activity)
        // 10000 is more than the 7200 and 6300 prices used here, so funds block a booking only
        // where a test lowers the balance.
        UserRepository().saveUser(User(id = uid, name = "Carla", phone = "+584125550201", walletBalance = 10000.0))
    }

    private fun waitForText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun clientRequests() = runBlocking { jobs.getJobRequestsByClient(uid) }

    private fun request(name: String, status: JobStatus) = runBlocking {
        // Every helper request is a 6300 Pintura request owned by the signed-in client; only the
        // name and status vary.
        jobs.createJobRequest(JobRequest(clientId = uid, serviceName = name, serviceType = "Pintura", status = status, amount = 6300.0))!!
    }

    /** Picks today in the date dialog and the 10:00 slot. */
    private fun pickDateAndTime() {
        rule.onNodeWithText("📅 Seleccionar fecha").performClick()
        // Clicks the picker entry whose label contains Today.
        rule.onNodeWithText("Today", substring = true).performClick()
        rule.onNodeWithText("Aceptar").performClick()
        rule.onNodeWithText("🕐 Seleccionar hora").performClick()
        rule.onNodeWithText("10:00").performClick()
    }

    @Test
    fun plumbingBookingIsConfirmedIntoAPendingRequestShownInMyServices() {
        rule.setContent { NavGraph(rememberNavController()) }
        waitForText("¡Bienvenido a Henri!")
        rule.onNodeWithContentDescription("Plomería").performScrollTo().performClick()
        waitForText("Servicios: Plomería")
        rule.onNodeWithText("Reparación de tuberías y grifos").performClick()
        waitForText("7200 Bs.")
        rule.onNodeWithText("Reservar").performClick()
        waitForText("Confirmar Reserva")
        pickDateAndTime()
        rule.onNodeWithText("Ingresa la dirección").performTextInput("Av. Principal 12, Caracas")
        // Scrolls the button into view before clicking it.
        rule.onNodeWithText("Confirmar Reserva").performScrollTo().performClick()
        waitForText("Confirma tu reserva")
        rule.onNodeWithText("Confirmar Solicitud").performClick()
        waitForText("¡Solicitud enviada!")

        val created = clientRequests().single()
        assertEquals(listOf(uid, "Plomería", "Reparación de tuberías y grifos", "Av. Principal 12, Caracas"),
            listOf(created.clientId, created.serviceType, created.serviceName, created.address))
        // The chosen 10:00 slot must come back as hour 10 of scheduledDate, and a new booking
        // starts as PENDING.
        assertEquals(JobStatus.PENDING to 10, created.status to created.scheduledDate!!.hour)

        rule.onNodeWithText("Ir al inicio").performClick()
        waitForText("¡Bienvenido a Henri!")
        rule.onNodeWithText("Mis Servicios").performClick()
        waitForText("Pendiente")
        rule.onNodeWithText("Reparación de tuberías y grifos").assertExists()
    }

    @Test
    fun bookingNeedsDateTimeAndAddressThenEnoughBalance() = runBlocking<Unit> {
        // 100 is below the 6300 price, so once the form is complete, the balance is what stops the
        // booking.
        UserRepository().updateUser(uid, mapOf("walletBalance" to 100.0))
        var confirmed = false
        rule.setContent { BookingScreen("Pintura de interiores", "6300 Bs.", {}, { _, _, _ -> confirmed = true }) }
        pickDateAndTime()
        rule.onNodeWithText("Confirmar Reserva").performScrollTo().performClick()
        // Date and time are set but the address is empty, so the required-fields dialog appears.
        rule.onNodeWithText("Campos requeridos").assertExists()
        rule.onNodeWithText("Entendido").performClick()

        rule.onNodeWithText("Ingresa la dirección").performTextInput("Calle 5")
        // The low-balance notice shows as soon as the address is filled, before any click.
        waitForText("Saldo insuficiente")
        rule.onNodeWithText("Confirmar Reserva").performScrollTo().performClick()
        rule.onNodeWithText("Saldo Insuficiente").assertExists()
        // Neither attempt reached the confirm callback.
        assertTrue(!confirmed)
    }

    @Test
    fun chosenDayStaysTheSameWestOfUtcAndTheRemainderShowsInCents() = runBlocking<Unit> {
        // 10000.1 minus the 6300 price leaves 3700.1, which the screen must show with two
        // decimals.
        UserRepository().updateUser(uid, mapOf("walletBalance" to 10000.1))
        val zone = TimeZone.getDefault()
        // Sets the JVM-wide default zone to Caracas; the picked day must still be shown as today's
        // local date.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Caracas"))
        try {
            rule.setContent { BookingScreen("Pintura de interiores", "6300 Bs.", {}, { _, _, _ -> }) }
            waitForText("%.2f Bs".format(3700.1))
            pickDateAndTime()
            rule.onNodeWithText(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))).assertExists()
        } finally {
            // Restores the JVM-wide default so later tests do not run on Caracas time.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun unknownServiceShowsNoPriceAndCannotBeBooked() {
        // The booking callback throws, so a Reservar button that still booked would fail the test.
        rule.setContent { ServiceDetailScreen("Servicio inexistente", { _, _ -> error("booked") }, {}) }
        rule.onNodeWithText("Precio no disponible").assertExists()
        rule.onNodeWithText("Reservar").assertIsNotEnabled()
    }

    @Test
    fun everySeededServiceMapsToItsTechnicianSpecialty() {
        // Reads the task's result without awaiting it, so the query must already be complete when
        // get returns.
        val seeded = FirebaseFirestore.getInstance().collection("service_prices").get().result.documents
        assertEquals(7, seeded.size)
        // determineServiceType must turn every seeded serviceName into the category stored beside
        // it.
        seeded.forEach { assertEquals(it.getString("category"), determineServiceType(it.getString("serviceName")!!)) }
    }

    @Test
    fun requestFromAResultIsCreatedWithItsFieldsAndUrgency() {
        lateinit var nav: NavHostController
        // nav is captured during composition so the test can navigate straight to a route.
        rule.setContent { nav = rememberNavController(); NavGraph(nav) }
        waitForText("¡Bienvenido a Henri!")
        // The route carries category, service name and price; the 1500.0 segment becomes the
        // request's amount.
        rule.runOnUiThread { nav.navigate("create_job_request/Electricidad/Instalación de lámparas/1500.0") }
        waitForText("Nueva Solicitud")
        // Alta is the choice that must give UrgencyLevel.HIGH, checked below.
        rule.onNodeWithText("Alta").performScrollTo().performClick()
        rule.onNodeWithText("Enviar Solicitud").performScrollTo().performClick()
        waitForText("¡Éxito!")

        val created = clientRequests().single()
        assertEquals(listOf(uid, "Electricidad", "Instalación de lámparas", UrgencyLevel.HIGH, JobStatus.PENDING, 1500.0),
            listOf(created.clientId, created.serviceType, created.serviceName, created.urgencyLevel, created.status, created.amount))
        // After the success message, the flow returns to home.
        waitForText("¡Bienvenido a Henri!")
    }

    @Test
    fun myServicesFollowTheRequestsLiveAndRateACompletedOne() {
        // The completed request exists before the screen composes; the pending one is added
        // afterwards to show the list follows the store live.
        request("Pintura de interiores", JobStatus.COMPLETED)
        rule.setContent { PendingServicesScreen({}, {}, {}, {}) }
        waitForText("Completado")
        request("Fumigación residencial", JobStatus.PENDING)
        waitForText("Fumigación residencial")
        rule.onNodeWithText("Calificar servicio").performClick()
        // Sends the rating without changing any input in the dialog.
        rule.onNodeWithText("Enviar").performClick()
        waitForText("Tu calificación fue enviada.")
    }

    @Test
    fun historyShowsOnlyCompletedAndCancelledRequests() {
        request("Pintura de interiores", JobStatus.COMPLETED)
        request("Fumigación residencial", JobStatus.CANCELLED)
        request("Limpieza general", JobStatus.PENDING)
        rule.setContent { ServiceHistoryScreen(rememberNavController()) }
        // Waiting for the cancelled entry makes sure the list has loaded before checking what is
        // absent.
        waitForText("Cancelado")
        rule.onNodeWithText("Pintura de interiores").assertExists()
        // The pending request must not appear at all.
        assertEquals(0, rule.onAllNodesWithText("Limpieza general").fetchSemanticsNodes().size)
    }
}
