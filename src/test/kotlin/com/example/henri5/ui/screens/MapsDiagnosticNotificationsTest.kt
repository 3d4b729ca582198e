/*
 * Covers three separate pieces. First, the location picker, which reads the device's last known
 * location. Second, the network diagnostic screen, which reports Firebase status before and after
 * FirebaseApp starts. Third, HenriNotificationManager, which posts notifications on its channels.
 * Location and notification checks go through Robolectric shadows of the system services, so they
 * read what the app handed to Android and not what is on screen. Picker results are gathered in a
 * list that the screen's confirm callback appends to.
 */
package com.example.henri5.ui.screens

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.henri5.data.HenriNotificationManager
import com.example.henri5.data.model.User
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MapsDiagnosticNotificationsTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Application context shared by the shadows used for permissions, location and notifications.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Renders the picker and returns the list its callback appends (lat, lng, address) to; the
     * list stays empty until a location is confirmed.
     */
    private fun showLocationPicker(): MutableList<Triple<Double, Double, String>> {
        val picked = mutableListOf<Triple<Double, Double, String>>()
        rule.setContent {
            LocationPickerScreen(rememberNavController()) { lat, lng, address -> picked += Triple(lat, lng, address) }
        }
        return picked
    }

    @Test
    fun locationPickerReturnsTheDeviceLocation() {
        // Grants both location permissions so the picker may read the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Gives the GPS provider a last known location of 10.5, -66.9 for the picker to read.
        shadowOf(locationManager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.5; longitude = -66.9; time = 1L }
        )
        val picked = showLocationPicker()

        // Nothing is picked yet, so confirming is disabled.
        rule.onNodeWithText("Confirmar ubicación").assertIsNotEnabled()
        rule.onNodeWithText("Usar mi ubicación actual").performClick()
        rule.onNodeWithText("Confirmar ubicación").performClick()

        // A single pick, with the address text built from the raw coordinates.
        assertEquals(listOf(Triple(10.5, -66.9, "Ubicación actual: 10.5, -66.9")), picked)
    }

    @Test
    fun locationPickerWithoutADeviceLocationSaysSoAndPicksNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // No last known location is set here, so the current-location button finds none.
        showLocationPicker()

        rule.onNodeWithText("Usar mi ubicación actual").performClick()
        rule.onNodeWithText("No se pudo obtener la ubicación").assertExists()
        rule.onNodeWithText("Confirmar ubicación").assertIsNotEnabled()
    }

    @Test
    fun diagnosticShowsFiveStatusesAndRunsAgainAfterFirebaseStarts() {
        // Removes every FirebaseApp so the first check reports Firebase as not initialized while
        // the other services still report available.
        FirebaseApp.clearInstancesForTest()
        rule.setContent { NetworkDiagnosticScreen(rememberNavController()) }
        listOf(
            "Firebase App: ❌ Firebase App no inicializado", "App Check: ✅ App Check disponible",
            "Auth: ✅ Firebase Auth disponible", "Firestore: ✅ Firestore disponible",
            "General: ⚠️ Problemas detectados: Firebase no inicializado"
        ).forEach { rule.onNodeWithText(it, substring = true).assertExists() }

        // Registers the default app with minimal options; the screen only shows the change after
        // Verificar de nuevo runs the checks again.
        FirebaseApp.initializeApp(
            app,
            FirebaseOptions.Builder().setApplicationId("1:0:android:0").setProjectId("test").setApiKey("test").build()
        )
        rule.onNodeWithText("Verificar de nuevo").performClick()
        rule.onNodeWithText("Firebase App: ✅ Firebase App inicializado: [DEFAULT]").assertExists()
        rule.onNodeWithText("General: ✅ Configuración correcta").assertExists()
    }

    @Test
    fun eachNotifyMethodPostsOnItsChannel() {
        val notifications = HenriNotificationManager(app)
        val user = User(name = "Ana")
        notifications.notifyServiceRequest(user, "Plomería")
        notifications.notifyPaymentReceived(user, 50.0)
        notifications.notifyServiceCompleted(user, "Plomería")
        notifications.notifyGeneralMessage("Aviso", "Hola")

        val shadow = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Returns the channel and body text of the notification posted under the given id.
        fun posted(id: Int) = shadow.getNotification(id).let { it.channelId to it.extras.getString(Notification.EXTRA_TEXT) }
        // Expected ids run from 1 to 4 in the order the notify methods were called.
        assertEquals(HenriNotificationManager.CHANNEL_ID_SERVICES to "Plomería ha sido solicitado por Ana", posted(1))
        assertEquals(HenriNotificationManager.CHANNEL_ID_PAYMENTS to "Se ha recibido un pago de 50.0 Bs. de Ana", posted(2))
        assertEquals(HenriNotificationManager.CHANNEL_ID_SERVICES to "El servicio Plomería ha sido completado por Ana", posted(3))
        assertEquals(HenriNotificationManager.CHANNEL_ID_GENERAL to "Hola", posted(4))
        // The four notifications used three channels: services, payments and general.
        assertEquals(3, shadow.notificationChannels.size)
    }
}
