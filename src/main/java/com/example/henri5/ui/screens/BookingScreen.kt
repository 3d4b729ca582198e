/*
 * Builds a Compose booking form for one service: it parses the price text, decodes the service
 * name, collects the user and loading state from AuthViewModel, and keeps every form value in
 * remembered state. Values that BookingScreenContent has to change are handed to it as
 * MutableState holders, while this function reads the same holders through delegated vars, so a
 * write on either side recomposes both. On entering composition a LaunchedEffect asks for location
 * permission and fills a default description; a local helper can then fetch the position through
 * LocationService and store it as latitude, longitude and address text. The date picker, the time
 * picker, the loading overlay and three alert dialogs are each driven by a boolean flag: shown
 * while it is true, closed by setting it false.
 */
package com.example.henri5.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.LocationService
import com.example.henri5.ui.viewmodels.AuthViewModel
import kotlinx.coroutines.launch
import java.net.URLDecoder
import java.util.Date

/**
 * Takes the service name, possibly URL-encoded, and the price as display text;
 * onNavigateToConfirmation and onNavigateToMapPicker are passed through to BookingScreenContent
 * unchanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingScreen(
    serviceName: String,
    servicePrice: String,
    onNavigateBack: () -> Unit,
    onNavigateToConfirmation: (String, String, String) -> Unit,
    onNavigateToLocationPicker: () -> Unit = {},
    onNavigateToMapPicker: () -> Unit = {}
) {
    // The context is captured for LocationService further down, and remember keeps that one
    // LocationService across recompositions.
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions reuse one AuthViewModel rather than creating a new one each time.
    val authViewModel: AuthViewModel = viewModel()
    // Each collectAsState turns a view model flow into Compose state, so a new user or loading
    // value recomposes this screen.
    val currentUser by authViewModel.currentUser.collectAsState()
    val isLoading by authViewModel.isLoading.collectAsState()
    val error by authViewModel.error.collectAsState()
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()
    
    // Datos del usuario logeado
    val userName = currentUser?.name ?: "Usuario"
    // A missing user and a user with a null phone both give an empty phone; the name above falls
    // back the same way.
    val userPhone = currentUser?.phone ?: ""
    
    // Estados para diálogos
    var showUserDataDialog by remember { mutableStateOf(false) }
    // Flags the content must be able to set are kept as a MutableState object plus a delegated var
    // over that same object; the object is passed down and the var is read and written here, so
    // both sides see one value.
    val showInsufficientBalanceDialogState = remember { mutableStateOf(false) }
    var showInsufficientBalanceDialog by showInsufficientBalanceDialogState
    
    // Convertir el precio de string a double
    val priceValue = try {
        // Strips the currency prefix and thousands commas before parsing, so "Bs. 1,500" becomes "
        // 1500", then "1500" after trim, then 1500.0; "1,500.50" gives 1500.5.
        servicePrice.replace("Bs.", "").replace(",", "").trim().toDouble()
    } catch (e: Exception) {
        // Text that still fails to parse, such as "USD 20", throws NumberFormatException and falls
        // back to this fixed value instead of failing the screen.
        3000.0 // Precio por defecto
    }
    
    // Decodificar el nombre del servicio
    val decodedServiceName = try {
        // Turns percent escapes and plus signs from a route argument back into text, so
        // "Limpieza%20de+casa" becomes "Limpieza de casa"; a malformed escape such as a trailing
        // lone "%" throws, and the raw name is kept.
        URLDecoder.decode(serviceName, "UTF-8")
    } catch (e: Exception) {
        serviceName
    }
    
    // Estados para el formulario con valores predefinidos
    var selectedDate by remember { mutableStateOf<Date?>(null) }
    // An empty string means no time chosen yet; the time dialog's chip callback stores one of the
    // timeSlots strings here.
    var selectedTime by remember { mutableStateOf("") }
    // The address holder is passed down and also written by getCurrentLocation through the
    // delegate, so a location result shows up in whatever reads this holder.
    val addressState = remember { mutableStateOf("") }
    var address by addressState
    var serviceDescription by remember { mutableStateOf("") }
    // Only the holder is kept, with no delegate, because this function never reads or writes the
    // notes itself and just hands them down.
    val additionalNotes = remember { mutableStateOf("") }
    
    // Estados para DatePicker y TimePicker
    val showDatePickerState = remember { mutableStateOf(false) }
    var showDatePicker by showDatePickerState
    val showTimePickerDialogState = remember { mutableStateOf(false) }
    var showTimePickerDialog by showTimePickerDialogState
    var selectedHour by remember { mutableStateOf(9) }
    var selectedMinute by remember { mutableStateOf(0) }
    var showSuccess by remember { mutableStateOf(false) }
    
    // Estados para validación
    val showErrorState = remember { mutableStateOf(false) }
    var showError by showErrorState
    
    // Estados para ubicación del cliente
    val clientLatitude = remember { mutableStateOf(0.0) }
    // Both start at 0.0 and are overwritten only by a successful fetch; a null result or an
    // exception leaves earlier values in place.
    val clientLongitude = remember { mutableStateOf(0.0) }
    val locationPermissionGrantedState = remember { mutableStateOf(false) }
    // Starts false on every entry into composition and is set only by the launcher result above:
    // true when either fine or coarse location was granted; a permission missing from the result
    // map reads as null and counts as not granted.
    var locationPermissionGranted by locationPermissionGrantedState
    // True only while a fetch coroutine is running; its holder is passed down so the content can
    // reflect the fetch.
    val isGettingLocationState = remember { mutableStateOf(false) }
    var isGettingLocation by isGettingLocationState
    
    // Servicio de ubicación
    val locationService = remember { LocationService(context) }
    
    // Launcher para solicitar permisos de ubicación
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        locationPermissionGranted = permissions[android.Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                                  permissions[android.Manifest.permission.ACCESS_COARSE_LOCATION] == true
    }
    
    // Scope para corrutinas
    val scope = rememberCoroutineScope()
    
    // Pide permisos si faltan; si no, obtiene la ubicación actual y la guarda como dirección
    fun getCurrentLocation() {
        // Without permission the helper only starts the system request and returns; the result
        // callback updates the flag, and the helper has to be called again to actually fetch the
        // position.
        if (!locationPermissionGranted) {
            locationPermissionLauncher.launch(
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
            return
        }
        
        // Set before the coroutine starts so the in-progress state covers the whole fetch; the
        // finally block clears it after success, a null result and an exception alike.
        isGettingLocation = true
        // Runs in the composition-bound scope from rememberCoroutineScope, so the fetch is
        // cancelled if the screen leaves composition.
        scope.launch {
            try {
                // A null result means no position was available and is reported apart from a
                // thrown exception.
                val location = locationService.getCurrentLocation()
                if (location != null) {
                    clientLatitude.value = location.latitude
                    clientLongitude.value = location.longitude
                    // Example: latitude 1.5 and longitude 2.25 give "Ubicación actual: 1.5, 2.25";
                    // the numbers are printed with Double's own toString, with no rounding.
                    address = "Ubicación actual: ${location.latitude}, ${location.longitude}"
                } else {
                    address = "No se pudo obtener la ubicación"
                }
            } catch (e: Exception) {
                // The exception message is embedded in the address text; a null message appears as
                // the word "null".
                address = "Error obteniendo ubicación: ${e.message}"
            } finally {
                isGettingLocation = false
            }
        }
    }
    
    // Solicitar permisos de ubicación al cargar la pantalla
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once each time the screen enters composition and not on
        // recomposition; it asks for permissions and overwrites the description with the default,
        // e.g. "Limpieza" gives "Solicito servicio de Limpieza".
        locationPermissionLauncher.launch(
            arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
        // Descripción por defecto
        serviceDescription = "Solicito servicio de $decodedServiceName"
    }
    
    // Generar slots de tiempo (8:00 AM - 6:00 PM)
    val timeSlots = listOf(
        "08:00", "09:00", "10:00", "11:00", "12:00", "13:00",
        "14:00", "15:00", "16:00", "17:00", "18:00"
    )
    
    // Fondo con gradiente azul Henrri2
    val henrri2Gradient = Brush.verticalGradient(
        colorStops = arrayOf(
            0.0f to Color(0xFF1565C0), // Azul oscuro arriba
            0.8f to Color(0xFF1976D2), // Azul medio en el centro
            1.0f to Color(0xFF0D133D)  // Azul muy oscuro abajo
        ),
        startY = 0f,
        endY = 1200f
    )
    
    // The gradient spans only the first 1200 pixels; below that the last, darkest stop continues,
    // since a vertical gradient brush clamps at its end.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(henrri2Gradient)
    ) {
        // The transparent container lets the enclosing gradient show through, and innerPadding
        // from the top bar is passed to the content so it starts below the bar.
        Scaffold(
            topBar = {
                TopAppBar(
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color(0xFF1565C0),
                        titleContentColor = Color.White,
                        navigationIconContentColor = Color.White
                    ),
                    title = { },
                    navigationIcon = {
                        TextButton(onClick = onNavigateBack) {
                            Text(
                                "← Atrás",
                                color = Color.White,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                )
            },
            containerColor = Color.Transparent
        ) { innerPadding ->
            BookingScreenContent(
                currentUser = currentUser,
                priceValue = priceValue,
                userName = userName,
                userPhone = userPhone,
                onNavigateToConfirmation = onNavigateToConfirmation,
                decodedServiceName = decodedServiceName,
                servicePrice = servicePrice,
                selectedDate = selectedDate,
                showDatePicker = showDatePickerState,
                selectedTime = selectedTime,
                showTimePickerDialog = showTimePickerDialogState,
                serviceDescription = serviceDescription,
                address = addressState,
                locationPermissionLauncher = locationPermissionLauncher,
                scope = scope,
                locationService = locationService,
                onNavigateToMapPicker = onNavigateToMapPicker,
                isGettingLocation = isGettingLocationState,
                locationPermissionGranted = locationPermissionGrantedState,
                clientLatitude = clientLatitude,
                clientLongitude = clientLongitude,
                additionalNotes = additionalNotes,
                showUserDataDialog = showUserDataDialog,
                showInsufficientBalanceDialog = showInsufficientBalanceDialogState,
                showError = showErrorState,
                innerPadding = innerPadding
            )
        }
        // Drawn after the Scaffold inside the same Box, so the dimmed layer and spinner sit on top
        // of the form while the view model reports loading.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    color = Color.White
                )
            }
        }
    }
    
    // Alert con los datos del usuario
    if (showUserDataDialog) {
        // Both dismissing and confirming only clear showUserDataDialog; that flag reaches
        // BookingScreenContent as a plain Boolean, so the content can read it but cannot set it
        // through that argument.
        AlertDialog(
            onDismissRequest = { showUserDataDialog = false },
            title = {
                Text(
                    "Confirma tus datos",
                    color = Color(0xFF1F2937),
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp
                )
            },
            text = {
                Text(
                    "Por favor verifica que tus datos sean correctos para proceder con el pago:",
                    color = Color(0xFF6B7280),
                    fontSize = 14.sp
                )
            },
            confirmButton = {
                Button(onClick = { showUserDataDialog = false }) {
                    Text("Confirmar y Pagar")
                }
            }
        )
    }
    
    // Alert para saldo insuficiente
    if (showInsufficientBalanceDialog) {
        // The holder behind this flag is passed down, so the content can open the dialog by
        // writing it; the button and an outside dismissal only set it back to false.
        AlertDialog(
            onDismissRequest = { showInsufficientBalanceDialog = false },
            title = {
                Text(
                    "Saldo Insuficiente",
                    color = Color(0xFFEF4444),
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp
                )
            },
            text = {
                Column {
                    Text(
                        "No tienes suficiente saldo para realizar este pago.",
                        color = Color(0xFF6B7280),
                        fontSize = 14.sp
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        "Recarga tu saldo para continuar:",
                        color = Color(0xFF6B7280),
                        fontSize = 12.sp
                    )
                }
            },
            confirmButton = {
                Button(onClick = { showInsufficientBalanceDialog = false }) {
                    Text("Recargar Saldo")
                }
            }
        )
    }
    
    // Dialog para mostrar errores de validación
    if (showError) {
        // Opened through the showError holder passed to the content; the listed fields are fixed
        // text, not built from which fields are actually empty.
        AlertDialog(
            onDismissRequest = { showError = false },
            title = {
                Text(
                    "Campos requeridos",
                    color = Color(0xFFEF4444),
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Text("Por favor, completa todos los campos requeridos:\n" +
                        "• Fecha y hora\n" +
                        "• Dirección completa")
            },
            confirmButton = {
                Button(onClick = { showError = false }) {
                    Text("Entendido")
                }
            }
        )
    }
    
    // DatePicker Dialog
    if (showDatePicker) {
        // Created inside the if, so this picker state is remembered only while the dialog is shown
        // and each opening starts with no day selected.
        val datePickerState = rememberDatePickerState()
        
        // A full-size dimming Box sits under a centred Card; tapping the dim area closes the
        // dialog just like Cancel, without touching selectedDate.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Overlay oscuro
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable { showDatePicker = false }
            )
            // Card blanca en el centro
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White
                ),
                shape = RoundedCornerShape(16.dp)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp)
                ) {
                    Text(
                        text = "Seleccionar fecha",
                        fontSize = 18.sp,
                        color = Color(0xFF1F2937),
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    DatePicker(
                        state = datePickerState,
                        colors = DatePickerDefaults.colors(
                            containerColor = Color.White,
                            titleContentColor = Color(0xFF1F2937),
                            headlineContentColor = Color(0xFF1F2937),
                            weekdayContentColor = Color(0xFF374151),
                            subheadContentColor = Color(0xFF374151),
                            yearContentColor = Color(0xFF1F2937),
                            currentYearContentColor = Color(0xFF1976D2),
                            selectedYearContentColor = Color.White,
                            selectedYearContainerColor = Color(0xFF1976D2),
                            dayContentColor = Color(0xFF1F2937),
                            selectedDayContentColor = Color.White,
                            selectedDayContainerColor = Color(0xFF1976D2),
                            todayContentColor = Color(0xFF1976D2),
                            todayDateBorderColor = Color(0xFF1976D2)
                        )
                    )
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        TextButton(
                            onClick = { showDatePicker = false }
                        ) {
                            Text(
                                text = "Cancelar",
                                color = Color.Gray,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        // With no day picked, selectedDateMillis is null, the let block is skipped
                        // and the dialog simply closes, keeping any earlier date.
                        Button(
                            onClick = {
                                datePickerState.selectedDateMillis?.let { millis ->
                                    // The picker gives the chosen day's midnight in UTC, so the day
                                    // is read in UTC and set on a calendar in the device time zone.
                                    val pickedDay = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
                                    // Reading the millis on a UTC calendar recovers the exact day
                                    // the user tapped, whatever the device zone.
                                    pickedDay.timeInMillis = millis
                                    // getInstance starts at the current moment in the device zone,
                                    // which is why every time field below is reset after the date
                                    // is copied over.
                                    val calendar = java.util.Calendar.getInstance()
                                    // Example: in a zone four hours behind UTC, the picker's
                                    // midnight UTC for the 10th would read locally as 20:00 on the
                                    // 9th; copying the year, month and day taken in UTC keeps the
                                    // 10th.
                                    calendar.set(pickedDay.get(java.util.Calendar.YEAR), pickedDay.get(java.util.Calendar.MONTH), pickedDay.get(java.util.Calendar.DAY_OF_MONTH))
                                    // Noon leaves twelve hours on either side, so a later shift by
                                    // any zone offset of less than twelve hours still lands on the
                                    // same calendar day.
                                    calendar.set(java.util.Calendar.HOUR_OF_DAY, 12)
                                    calendar.set(java.util.Calendar.MINUTE, 0)
                                    calendar.set(java.util.Calendar.SECOND, 0)
                                    calendar.set(java.util.Calendar.MILLISECOND, 0)
                                    // selectedDate thus holds local noon of the chosen day, with
                                    // minutes, seconds and milliseconds zeroed.
                                    selectedDate = calendar.time
                                }
                                showDatePicker = false
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF1976D2)
                            )
                        ) {
                            Text(
                                text = "Aceptar",
                                color = Color.White,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }
    }
    
    // Custom Time Picker Dialog
    if (showTimePickerDialog) {
        // Same overlay pattern as the date dialog; tapping the dim area closes it and keeps
        // whatever time a chip has already stored.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Overlay oscuro
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable { showTimePickerDialog = false }
            )
            // Card blanca en el centro
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White
                ),
                shape = RoundedCornerShape(16.dp)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp)
                ) {
                    Text(
                        text = "Seleccionar hora",
                        fontSize = 18.sp,
                        color = Color(0xFF1F2937),
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // Horizontal time slots
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Eleven hourly slots from 08:00 to 18:00; each chip gets the current
                        // selection plus callbacks that write selectedTime and close this dialog,
                        // so a choice is stored as soon as the chip calls back.
                        items(timeSlots) { timeSlot ->
                            TimeSlotChip(
                                time = timeSlot,
                                selectedTime = selectedTime,
                                onTimeSelected = { selectedTime = it },
                                onDismiss = { showTimePickerDialog = false }
                            )
                        }
                    }
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        TextButton(
                            onClick = { showTimePickerDialog = false }
                        ) {
                            Text(
                                text = "Cancelar",
                                color = Color.Gray,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        // Accept only closes the dialog, exactly as Cancel does; the time was
                        // already stored by the chip callback, so neither button restores an
                        // earlier value.
                        Button(
                            onClick = {
                                showTimePickerDialog = false
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF1976D2)
                            )
                        ) {
                            Text(
                                text = "Aceptar",
                                color = Color.White,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }
    }
}
