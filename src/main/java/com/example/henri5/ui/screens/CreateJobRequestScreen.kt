/*
 * Builds a Compose form where a signed-in user asks for a service, then sends it as a pending job
 * request through JobRequestRepository. CreateJobRequestScreen owns all the form state and passes
 * values and change callbacks down to the stateless ServiceSummary, UrgencyLevelSection and
 * RequestDetailsSection, so each edit flows back up into its remembered state. On first
 * composition an effect fills the address and description from the current user and assigns fixed
 * coordinates. Submitting checks the user and the address, then builds a JobRequest on a
 * coroutine. The result opens either a success dialog, which calls onRequestCreated after a delay,
 * or an error dialog, while the date and time overlays open and close through two flags that the
 * form's fields set.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.model.UrgencyLevel
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.ui.viewmodels.AuthViewModel
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stateful entry point of the screen. serviceName and servicePrice come from the caller and are
 * only read. onNavigateBack is wired to the top bar's back icon, and onRequestCreated runs only
 * from the success effect. The Material 3 opt-in covers TopAppBar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateJobRequestScreen(
    serviceName: String,
    servicePrice: Double,
    onNavigateBack: () -> Unit,
    onRequestCreated: () -> Unit,
    authViewModel: AuthViewModel = viewModel()
) {
    // collectAsState recomposes the screen whenever the view model emits a new user. The value may
    // be null, and both the first effect and the submit handler check for that.
    val currentUser by authViewModel.currentUser.collectAsState()
    val context = LocalContext.current
    // The scope is tied to this composition, so a submit still running when the screen leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // The gradient spans a fixed 0 to 1200 px through three stops. Past 1200 px the last color is
    // held, because the default tile mode clamps.
    val gradientBackground = Brush.verticalGradient(
        0.0f to Color(0xFF1E3A8A),
        0.5f to Color(0xFF3B82F6),
        1.0f to Color(0xFF1E40AF),
        startY = 0f,
        endY = 1200f
    )

    // Estados del formulario
    var description by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    // Starts at today's date and 09:00. On submit these two values are combined into
    // scheduledDate, so an untouched form schedules the request for today at 09:00.
    var selectedDate by remember { mutableStateOf(LocalDate.now()) }
    var selectedTime by remember { mutableStateOf(LocalTime.of(9, 0)) }
    var selectedUrgency by remember { mutableStateOf(UrgencyLevel.NORMAL) }
    var additionalNotes by remember { mutableStateOf("") }

    // These flags show the date and time overlays. The form's fields set them to true, and each
    // overlay's onDismiss sets its flag back to false.
    var showDatePicker by remember { mutableStateOf(false) }
    var showAnalogClock by remember { mutableStateOf(false) }
    var clockHour by remember { mutableStateOf(9) }
    var clockMinute by remember { mutableStateOf(0) }
    // The coordinates stay null until the first effect assigns them. On submit, a null here falls
    // back to 0.0.
    var clientLatitude by remember { mutableStateOf<Double?>(null) }
    var clientLongitude by remember { mutableStateOf<Double?>(null) }
    var locationPermissionGranted by remember { mutableStateOf(false) }
    // True from the tap until the repository answers. While true, the button is disabled and shows
    // a spinner instead of its label.
    var isSubmitting by remember { mutableStateOf(false) }
    var showSuccessDialog by remember { mutableStateOf(false) }
    // Any non-null message opens the error dialog, and setting it back to null closes the dialog.
    var error by remember { mutableStateOf<String?>(null) }

    // Formats the date as the Spanish day name, a two-digit day, the literal "de" and the month
    // name. The quotes keep the d and e of "de" from being read as pattern letters.
    val dateFormatter = DateTimeFormatter.ofPattern("EEEE, dd 'de' MMMM", Locale("es", "ES"))
    // HH is the 24-hour clock with two digits, so nine in the morning shows as "09:00" and three
    // in the afternoon as "15:00".
    val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    // Each level maps to a Triple of label, accent color and symbol string. The list order is the
    // order in which UrgencyLevelSection draws the cards.
    val urgencyLevels = listOf(
        UrgencyLevel.LOW to Triple("Baja", Color(0xFF10B981), "\uD83D\uDFE2"),
        UrgencyLevel.NORMAL to Triple("Normal", Color(0xFF3B82F6), "\uD83D\uDD35"),
        UrgencyLevel.HIGH to Triple("Alta", Color(0xFFF59E0B), "\uD83D\uDFE1"),
        UrgencyLevel.URGENT to Triple("Urgente", Color(0xFFEF4444), "\uD83D\uDD34")
    )

    // Keyed on Unit, so it runs once, when the screen enters composition. It reads currentUser as
    // it is at that moment, and a user that arrives later does not refill the fields.
    LaunchedEffect(Unit) {
        // An empty profile address is replaced by a default city text. The description is
        // prefilled as "Solicito servicio de" followed by serviceName.
        currentUser?.let { user ->
            address = if (user.address.isEmpty()) "Caracas, Venezuela" else user.address
            description = "Solicito servicio de $serviceName"
        }
        // These values are assigned whether or not a user is present, and
        // locationPermissionGranted is set to true in the same step.
        clientLatitude = 10.4806
        clientLongitude = -66.9036
        locationPermissionGranted = true
    }

    // Keyed on the flag, so the effect restarts each time the flag changes, and only the true case
    // waits and then navigates.
    LaunchedEffect(showSuccessDialog) {
        if (showSuccessDialog) {
            // If Aceptar is pressed before the 2000 ms pass, the flag turns false and this effect
            // is cancelled mid-delay. In that case onRequestCreated is not reached from here.
            delay(2000)
            onRequestCreated()
        }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Nueva Solicitud", color = Color.White, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = onNavigateBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
    }) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().background(gradientBackground)) {
            // The Scaffold padding keeps the form below the top bar. verticalScroll lets the whole
            // form scroll when it is taller than the screen.
            Column(
                modifier = Modifier.fillMaxSize().padding(paddingValues).padding(24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Shows only what the caller passed in. Nothing in the summary changes with the
                // form.
                ServiceSummary(servicePrice = servicePrice, serviceName = serviceName)
                Card(
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.95f))
                ) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Selecting a level only updates selectedUrgency. The highlight moves on
                        // the recomposition that follows.
                        UrgencyLevelSection(
                            selectedUrgency = selectedUrgency,
                            onUrgencySelected = { selectedUrgency = it },
                            urgencyLevels = urgencyLevels
                        )
                        // Receives every value together with a setter lambda. The date and time
                        // entries do not edit values; they only flip the overlay flags.
                        RequestDetailsSection(
                            description = description, onDescriptionChange = { description = it },
                            address = address, onAddressChange = { address = it },
                            selectedDate = selectedDate, selectedTime = selectedTime,
                            clockHour = clockHour, clockMinute = clockMinute,
                            onDatePicker = { showDatePicker = true },
                            onClockPicker = { showAnalogClock = true },
                            additionalNotes = additionalNotes, onNotesChange = { additionalNotes = it },
                            dateFormatter = dateFormatter, timeFormatter = timeFormatter
                        )
                    }
                }
                // Creates the request from the form's fields; the success dialog then leads on.
                Button(
                    onClick = {
                        val user = currentUser
                        if (user == null || address.isBlank()) {
                            // A missing user is checked before a blank address. With no user and
                            // an address of only spaces, the message is about authentication.
                            // isBlank treats whitespace-only input as empty.
                            error = if (user == null) "Usuario no autenticado" else "Ingresa la dirección del servicio"
                            return@Button
                        }
                        isSubmitting = true
                        scope.launch {
                            // A new repository is created for each submit. The two text fields are
                            // merged: blank ones are dropped and the rest are joined by a newline.
                            // So a description with empty notes stays one line, and a description
                            // with notes "Portón azul" becomes two lines. Status always starts as
                            // PENDING, and estimatedDuration is always 60.
                            val id = JobRequestRepository().createJobRequest(
                                JobRequest(
                                    clientId = user.id, clientName = user.name, clientPhone = user.phone,
                                    serviceType = determineServiceType(serviceName), serviceName = serviceName,
                                    description = listOf(description, additionalNotes).filter { it.isNotBlank() }.joinToString("\n"),
                                    address = address, latitude = clientLatitude ?: 0.0, longitude = clientLongitude ?: 0.0,
                                    amount = servicePrice, urgencyLevel = selectedUrgency, status = JobStatus.PENDING,
                                    scheduledDate = LocalDateTime.of(selectedDate, selectedTime), estimatedDuration = 60
                                )
                            )
                            // Reset before branching, so the button is enabled again both after
                            // success and after a null id.
                            isSubmitting = false
                            // A non-null id counts as created and opens the success dialog. A null
                            // id sets the generic error message instead.
                            if (id != null) showSuccessDialog = true else error = "Error al crear la solicitud"
                        }
                    },
                    enabled = !isSubmitting,
                    modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                ) {
                    // Reading isSubmitting here makes the button content switch between the
                    // spinner and the label on each change.
                    if (isSubmitting) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text("Enviar Solicitud", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Composed after the form inside the Scaffold content, so when shown it is laid over the
        // form.
        DatePickerDialog(
            showDatePicker = showDatePicker, onDismiss = { showDatePicker = false }
        )

        // Receives the clock and time values along with its visibility flag and the callback that
        // clears the flag.
        TimePickerDialog(
            showAnalogClock = showAnalogClock, clockHour = clockHour,
            clockMinute = clockMinute, selectedTime = selectedTime,
            onDismiss = { showAnalogClock = false }
        )

        // Dialogo de éxito
        if (showSuccessDialog) {
            // onDismissRequest does nothing, so a back press or a tap outside leaves the dialog
            // open. Only Aceptar or the timed effect moves on.
            AlertDialog(
                onDismissRequest = { },
                confirmButton = { TextButton(onClick = { showSuccessDialog = false }) { Text("Aceptar") } },
                title = { Text(text = "¡Éxito!", style = MaterialTheme.typography.headlineSmall, color = Color(0xFF1E293B)) },
                text = { Text(text = "Tu solicitud ha sido enviada correctamente. Los proveedores serán notificados y recibirán una alerta.", style = MaterialTheme.typography.bodyLarge, color = Color(0xFF64748B)) }
            )
        }

        // Dialogo de error
        if (error != null) {
            // Both ways of dismissing clear error. The fallback to an empty string is needed
            // because a delegated var is not smart-cast inside the lambda.
            AlertDialog(
                onDismissRequest = { error = null },
                confirmButton = { TextButton(onClick = { error = null }) { Text("Aceptar") } },
                title = { Text(text = "Error", style = MaterialTheme.typography.headlineSmall, color = Color(0xFF1E293B)) },
                text = { Text(text = error ?: "", style = MaterialTheme.typography.bodyLarge, color = Color(0xFF64748B)) }
            )
        }
    }
}

// Subcomponentes

@Composable
private fun ServiceSummary(servicePrice: Double, serviceName: String) {
    // Stateless card that shows the price on the left and the service name on a gradient badge on
    // the right.
    val serviceBackground = Brush.horizontalGradient(listOf (Color(0xFF6AA5B5), Color(0xFF8BC1C6)))
    Card(
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.95f))
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("Precio del servicio", color = Color(0xFF64748B), fontSize = 16.sp)
                Spacer(modifier = Modifier.height(4.dp))
                // The first $ is literal, and ${servicePrice} inserts the Double's text form. So
                // 25.0 shows as "$25.0" and 25.5 as "$25.5".
                Text("$${servicePrice}", fontSize = 26.sp, fontWeight = FontWeight.Bold, color = Color(0xFF0F172A))
            }
            Box(
                modifier = Modifier.background(serviceBackground, RoundedCornerShape(12.dp)).padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text(serviceName, color = Color.White, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/**
 * Draws one clickable card per entry in urgencyLevels. It holds no state and reports taps through
 * onUrgencySelected, so the highlight follows whatever selectedUrgency the caller passes back.
 */
@Composable
private fun UrgencyLevelSection(
    selectedUrgency: UrgencyLevel, onUrgencySelected: (UrgencyLevel) -> Unit,
    urgencyLevels: List<Pair<UrgencyLevel, Triple<String, Color, String>>>
) {
    Column {
        Text(text = "Nivel de Urgencia", fontSize = 20.sp, color = Color(0xFF0F172A))
        Text(text = "Selecciona qué tan urgente es tu solicitud", color = Color(0xFF64748B), fontSize = 18.sp)
        Spacer(modifier = Modifier.height(16.dp))

        // Destructures each Pair into the level and its Triple, then the Triple into label, color
        // and symbol.
        urgencyLevels.forEach { (level, details) ->
            val (title, color, emoji) = details
            val isSelected = selectedUrgency == level
            // The selected card gets the level color at 20% alpha, a 2 dp border in that color, a
            // colored semibold label and a check mark. All other cards use a neutral grey with no
            // border.
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onUrgencySelected(level) },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) color.copy(alpha = 0.2f) else Color(0xFFF1F5F9)
                ),
                border = if (isSelected) BorderStroke(2.dp, color) else null
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(emoji, fontSize = 20.sp)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(title, color = if (isSelected) color else Color(0xFF475569), fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal)
                    }
                    if (isSelected) Text("✓", color = color, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Stateless group of five fields. Description, address and notes are editable and report changes
 * upward. Date and time are read-only displays that open the overlays through onDatePicker and
 * onClockPicker.
 */
@Composable
private fun RequestDetailsSection(
    description: String, onDescriptionChange: (String) -> Unit,
    address: String, onAddressChange: (String) -> Unit,
    selectedDate: LocalDate, selectedTime: LocalTime,
    clockHour: Int, clockMinute: Int,
    onDatePicker: () -> Unit,
    onClockPicker: () -> Unit,
    additionalNotes: String, onNotesChange: (String) -> Unit,
    dateFormatter: DateTimeFormatter, timeFormatter: DateTimeFormatter
) {
    // One color set is shared by all five fields so that they look the same.
    val textFieldColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = Color(0xFF3B82F6), unfocusedBorderColor = Color(0xFFE2E8F0),
        focusedTextColor = Color(0xFF1E293B), unfocusedTextColor = Color(0xFF1E293B),
        cursorColor = Color(0xFF3B82F6), focusedContainerColor = Color(0xFFF8FAFC), unfocusedContainerColor = Color(0xFFF8FAFC)
    )

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(text = "Detalles de la Solicitud", fontSize = 20.sp, color = Color(0xFF0F172A))

        // At least 100 dp tall and capped at three visible lines. Longer text scrolls inside the
        // field.
        OutlinedTextField(
            value = description,
            onValueChange = onDescriptionChange,
            label = {
                Text(
                    "Descripción",
                    color = Color(0xFF1E293B),
                    fontSize = 17.sp
                )
            },
            placeholder = {
                Text(
                    "Describe el servicio que necesitas...",
                    color = Color(0xFF64748B)
                )
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp),
            maxLines = 3, shape = RoundedCornerShape(12.dp), colors = textFieldColors
        )

        OutlinedTextField(
            value = address,
            onValueChange = onAddressChange,
            label = {
                Text(
                    "Dirección del servicio",
                    color = Color(0xFF1E293B),
                    fontSize = 17.sp
                )
            },
            placeholder = {
                Text(
                    "Ingresa dirección completa",
                    color = Color(0xFF64748B)
                )
            },
            prefix = { Text(text = "📍 ", fontSize = 16.sp) },
            modifier = Modifier.fillMaxWidth(), maxLines = 2,
            shape = RoundedCornerShape(12.dp), colors = textFieldColors
        )

        // The shown text is selectedDate formatted on each recomposition. With readOnly set and an
        // empty onValueChange, the text changes only when selectedDate changes upstream. Both the
        // trailing icon and the field's clickable call onDatePicker.
        OutlinedTextField(
            value = selectedDate.format(dateFormatter),
            onValueChange = {},
            readOnly = true,
            label = {
                Text(
                    "Fecha del servicio",
                    color = Color(0xFF1E293B),
                    fontSize = 17.sp
                )
            },
            leadingIcon = { Text(text = "📅 ", fontSize = 16.sp) },
            trailingIcon = { IconButton(onClick = onDatePicker) { Text(text = "📅") } },
            modifier = Modifier.fillMaxWidth().clickable(onClick = onDatePicker),
            shape = RoundedCornerShape(12.dp), colors = textFieldColors
        )

        // Works like the date field: the text comes from selectedTime through timeFormatter, and
        // both the icon and the field call onClockPicker.
        OutlinedTextField(
            value = selectedTime.format(timeFormatter),
            onValueChange = {},
            readOnly = true,
            label = {
                Text(
                    "Hora del servicio",
                    color = Color(0xFF1E293B),
                    fontSize = 17.sp
                )
            },
            leadingIcon = { Text(text = "🕐", fontSize = 16.sp) },
            trailingIcon = { IconButton(onClick = onClockPicker) { Text(text = "🕐") } },
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClockPicker),
            shape = RoundedCornerShape(12.dp), colors = textFieldColors
        )

        // At least 80 dp tall with two visible lines. On submit, blank notes are left out of the
        // merged description.
        OutlinedTextField(
            value = additionalNotes,
            onValueChange = onNotesChange,
            label = {
                Text(
                    "Notas adicionales",
                    color = Color(0xFF1E293B),
                    fontSize = 17.sp
                )
            },
            placeholder = {
                Text(
                    "Instrucciones especiales, acceso, etc.",
                    color = Color(0xFF64748B)
                )
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp), maxLines = 2,
            shape = RoundedCornerShape(12.dp), colors = textFieldColors
        )
    }
}

/**
 * Overlay drawn inside the screen's layout rather than in a separate window: a dimmed full-size
 * layer with a centered card. Its only actions, a tap on the dim layer and the Cerrar button, both
 * call onDismiss.
 */
@Composable
private fun DatePickerDialog(
    showDatePicker: Boolean, onDismiss: () -> Unit
) {
    // Early return, so nothing is composed while the flag is false.
    if (!showDatePicker) return
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The dim layer fills the area and calls onDismiss on any tap that reaches it. The card is
        // added after it, so it is drawn above the dim layer.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).clickable { onDismiss() })
        Card(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text("Seleccionar fecha", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1E293B))
                Spacer(modifier = Modifier.height(16.dp))
                Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6))) {
                    Text("Cerrar")
                }
            }
        }
    }
}

/**
 * Follows the same overlay pattern as DatePickerDialog but with larger padding and corners. The
 * Confirmar hora button calls onDismiss, just as a tap on the dim layer does.
 */
@Composable
private fun TimePickerDialog(
    showAnalogClock: Boolean, clockHour: Int, clockMinute: Int,
    selectedTime: LocalTime, onDismiss: () -> Unit
) {
    // Nothing is composed while the flag is false, so hiding the overlay only needs the caller to
    // reset showAnalogClock.
    if (!showAnalogClock) return
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).clickable { onDismiss() })
        Card(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Seleccionar hora", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1E293B))
                Spacer(modifier = Modifier.height(24.dp))
                Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6))) {
                    Text("Confirmar hora")
                }
            }
        }
    }
}
