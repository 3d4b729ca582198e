/*
 * Draws the booking form and keeps the small helpers it uses. BookingScreenContent takes all of
 * its state from the caller: it reads selectedDate and selectedTime and sets the picker and dialog
 * flags that the caller owns and acts on. The location card is built by BookingCardContent, which
 * receives the same address and coordinate states that getCurrentLocation writes. The payment card
 * reads the user through rememberUpdatedState. The confirm button checks required fields first and
 * the balance second, then hands the date, time and address to onNavigateToConfirmation.
 */
package com.example.henri5.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.henri5.data.LocationService
import com.example.henri5.data.model.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * The booking form: service, date and time, address, notes, wallet check and the confirm button.
 * The date is handed on as "dd/MM/yyyy" and the time as "HH:mm", the pattern submitJobRequest parses.
 */
@Composable
fun BookingScreenContent(
    currentUser: User?,
    priceValue: Double,
    userName: String,
    userPhone: String,
    onNavigateToConfirmation: (String, String, String) -> Unit,
    decodedServiceName: String,
    servicePrice: String,
    selectedDate: Date?,
    showDatePicker: MutableState<Boolean>,
    selectedTime: String,
    showTimePickerDialog: MutableState<Boolean>,
    serviceDescription: String,
    address: MutableState<String>,
    locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    scope: CoroutineScope,
    locationService: LocationService,
    onNavigateToMapPicker: () -> Unit,
    isGettingLocation: MutableState<Boolean>,
    locationPermissionGranted: MutableState<Boolean>,
    clientLatitude: MutableState<Double>,
    clientLongitude: MutableState<Double>,
    additionalNotes: MutableState<String>,
    showUserDataDialog: Boolean,
    showInsufficientBalanceDialog: MutableState<Boolean>,
    showError: MutableState<Boolean>,
    innerPadding: PaddingValues
) {
    // rememberUpdatedState keeps one State whose value is always the latest currentUser argument,
    // so the payment card reading userState.value sees a user that arrives after the first
    // composition.
    val userState = rememberUpdatedState(currentUser)
    val cardColors = CardDefaults.cardColors(containerColor = Color.White)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(decodedServiceName, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(serviceDescription, color = Color(0xFFB2EBF2), fontSize = 14.sp)
        Text("Cliente: $userName  $userPhone", color = Color.White, fontSize = 14.sp)

        // Fecha y hora: each row opens its picker; the picked values are shown by the row parts.
        Card(shape = RoundedCornerShape(16.dp), colors = cardColors, modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.fillMaxWidth().clickable { showDatePicker.value = true }) {
                if (selectedDate == null) {
                    Text("📅 Seleccionar fecha", modifier = Modifier.padding(16.dp), color = Color(0xFF1F2937))
                } else {
                    // The Date becomes a LocalDate in the device's time zone. For example, an
                    // instant at 02:00 UTC on the 5th falls on the 4th in a zone at UTC-5.
                    val day = selectedDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                    // remember(day) rebuilds the state only when the day changes, so the row is
                    // handed a MutableState that follows the picked date instead of keeping its
                    // first value.
                    DateRowContent(DateTimeFormatter.ofPattern("dd/MM/yyyy"), remember(day) { mutableStateOf(day) })
                }
            }
            // An empty selectedTime means no time has been picked, and the row then shows the
            // prompt instead of parsing.
            Column(modifier = Modifier.fillMaxWidth().clickable { showTimePickerDialog.value = true }) {
                if (selectedTime.isEmpty()) {
                    Text("🕐 Seleccionar hora", modifier = Modifier.padding(16.dp), color = Color(0xFF1F2937))
                } else {
                    // LocalTime.parse expects ISO text such as "09:00" or "14:30", and any other
                    // non-empty text throws here during composition.
                    val time = LocalTime.parse(selectedTime)
                    TimeRowContent(DateTimeFormatter.ofPattern("HH:mm"), remember(time) { mutableStateOf(time) })
                }
            }
        }

        Card(shape = RoundedCornerShape(16.dp), colors = cardColors, modifier = Modifier.fillMaxWidth()) {
            // BookingCardContent returns a lambda over the card's ColumnScope, and invoke(this)
            // runs it inside that scope; the payment card below does the same with call syntax.
            BookingCardContent(
                address, locationPermissionLauncher, scope, locationService, onNavigateToMapPicker,
                isGettingLocation, locationPermissionGranted, clientLatitude, clientLongitude
            ).invoke(this)
        }

        Card(shape = RoundedCornerShape(16.dp), colors = cardColors, modifier = Modifier.fillMaxWidth()) {
            AdditionalNotesContent(additionalNotes)
        }

        Card(shape = RoundedCornerShape(16.dp), colors = cardColors, modifier = Modifier.fillMaxWidth()) {
            BookingPaymentContent(priceValue, userState, servicePrice)(this)
        }

        // Missing date, time or address shows "Campos requeridos"; a balance below the price shows
        // "Saldo Insuficiente"; otherwise the booking goes on to the confirmation route.
        Button(
            onClick = {
                if (selectedDate == null || selectedTime.isEmpty() || address.value.isBlank()) {
                    // Required fields are checked first: with no date this flag is set even if the
                    // balance is also short.
                    showError.value = true
                } else if ((currentUser?.walletBalance ?: 0.0) < priceValue) {
                    // A null user counts as balance 0.0, so with price 30.0 and no user loaded
                    // this dialog opens. A balance equal to the price passes.
                    showInsufficientBalanceDialog.value = true
                } else {
                    // SimpleDateFormat uses the default time zone, the same zone used to display
                    // the row, so the text matches the day the user saw.
                    val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(selectedDate)
                    onNavigateToConfirmation(date, selectedTime, address.value)
                }
            },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF43A047))
        ) {
            Text("Confirmar Reserva", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        }
    }
}

/**
 * One hourly slot of the time dialog. Tapping it stores the slot and closes the dialog.
 */
@Composable
fun TimeSlotChip(
    time: String,
    selectedTime: String,
    onTimeSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Slots are compared as plain strings, so "9:00" and "09:00" count as different.
    val selected = time == selectedTime
    Text(
        text = time,
        color = if (selected) Color.White else Color(0xFF1F2937),
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .background(if (selected) Color(0xFF1976D2) else Color(0xFFE5E7EB), RoundedCornerShape(16.dp))
            .clickable {
                // The time is stored before the dialog closes, so a tap on a chip always picks a
                // time before dismissing.
                onTimeSelected(time)
                onDismiss()
            }
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

/**
 * Label of the current-location button: a spinner while the location is being read.
 */
@Composable
fun BookingButtonLabel(isGettingLocation: MutableState<Boolean>) {
    if (isGettingLocation.value) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text("Usar mi ubicación", fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Asks for the location permission when it is missing; otherwise reads the device location and
 * writes it into the coordinates and the address text.
 */
fun getCurrentLocation(
    locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    scope: CoroutineScope,
    locationPermissionGranted: MutableState<Boolean>,
    isGettingLocation: MutableState<Boolean>,
    locationService: LocationService,
    clientLatitude: MutableState<Double>,
    clientLongitude: MutableState<Double>,
    address: MutableState<String>
) {
    // Without permission, only the request is launched and the function returns. What happens next
    // is up to the result callback the caller registered with the launcher.
    if (!locationPermissionGranted.value) {
        locationPermissionLauncher.launch(
            arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
        return
    }
    // This is set before the launch so the spinner shows at once. The finally block clears it
    // after a location, a null result or an exception.
    isGettingLocation.value = true
    scope.launch {
        try {
            val location = locationService.getCurrentLocation()
            if (location != null) {
                clientLatitude.value = location.latitude
                clientLongitude.value = location.longitude
                // The address field gets text made from the raw coordinates, for example
                // "Ubicación actual: 1.5, 2.25", and no address lookup happens here.
                address.value = "Ubicación actual: ${location.latitude}, ${location.longitude}"
            } else {
                // A null location and a caught exception both replace the typed address with a
                // message text.
                address.value = "No se pudo obtener la ubicación"
            }
        } catch (e: Exception) {
            address.value = "Error obteniendo ubicación: ${e.message}"
        } finally {
            isGettingLocation.value = false
        }
    }
}
