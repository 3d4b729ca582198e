/*
 * Shows one job request and lets the technician move it forward. The request is read by id from
 * JobRequestRepository into local state, and it is read again when the view model's successMessage
 * changes. The body hands the service, date and location sections to content builders and shows
 * the view model's error and success text. The action button depends on status, and each action
 * opens a confirmation dialog whose confirm button calls startJob or completeJob with the loaded
 * request. formatDate and the small label composables at the end are internal to the module.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.JobRequestViewModel
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * A job request's rows (service, dates, location) and, for the technician, start (ACCEPTED) and
 * complete (IN_PROGRESS) with their confirmation dialogs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JobRequestDetailsScreen(
    requestId: String,
    onDismiss: () -> Unit,
    onViewQuotes: (String) -> Unit,
    onEdit: (String) -> Unit,
    onCancel: (String) -> Unit,
    onCheckAvailability: (String) -> Unit,
    onSetPriority: (String) -> Unit,
    jobRequestViewModel: JobRequestViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    val context = LocalContext.current
    val state by jobRequestViewModel.state.collectAsState()
    val repository = remember { JobRequestRepository() }
    // While this is null the screen shows "Cargando solicitud...", and a read that returns null
    // keeps that text on screen.
    val selectedJobRequest = remember { mutableStateOf<JobRequest?>(null) }
    val showStartDialog = remember { mutableStateOf(false) }
    val showCompleteDialog = remember { mutableStateOf(false) }
    // Read again after each start / complete, so the status and dates shown are the stored ones.
    LaunchedEffect(requestId, state.successMessage) { selectedJobRequest.value = repository.getJobRequestById(requestId) }
    val jobRequest = selectedJobRequest.value

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Detalles de la solicitud") },
                navigationIcon = { IconButton(onClick = onDismiss) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (jobRequest == null) {
                Text("Cargando solicitud...", color = Color(0xFF6B7280))
            } else {
                // serviceType is shown only when serviceName is empty.
                Text(jobRequest.serviceName.ifEmpty { jobRequest.serviceType }, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                InfoRow("Estado", jobRequest.status.name)
                InfoRow("Cliente", jobRequest.clientName)
                JobRequestServiceContent(jobRequest)()
                JobRequestDatesContent(jobRequest)()
                JobRequestLocationContent(jobRequest, context, authViewModel)()
                state.error?.let { Text(it, color = Color(0xFFDC2626)) }
                state.successMessage?.let { Text(it, color = Color(0xFF059669)) }
                // Only ACCEPTED and IN_PROGRESS offer an action; every other status shows no
                // button.
                when (jobRequest.status) {
                    JobStatus.ACCEPTED -> Button(onClick = { showStartDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
                        Text("Iniciar trabajo")
                    }
                    JobStatus.IN_PROGRESS -> Button(
                        onClick = { showCompleteDialog.value = true },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
                    ) { Text("Completar trabajo") }
                    else -> Unit
                }
            }
        }
    }

    if (showStartDialog.value) {
        // The lambda given to StartJobButton ignores its argument and reads selectedJobRequest
        // when tapped, so nothing is started while the request is null.
        AlertDialog(
            onDismissRequest = { showStartDialog.value = false },
            title = { Text("Iniciar trabajo") },
            text = { Text("¿Confirmas que comienzas este trabajo ahora?") },
            confirmButton = {
                StartJobButton({ _ -> selectedJobRequest.value?.let { jobRequestViewModel.startJob(it) } }, selectedJobRequest, showStartDialog)()
            },
            dismissButton = { CancelStartDialogButton(showStartDialog)() }
        )
    }
    if (showCompleteDialog.value) {
        // This follows the start dialog's pattern with completeJob, but its cancel button is
        // written inline and just clears showCompleteDialog.
        AlertDialog(
            onDismissRequest = { showCompleteDialog.value = false },
            title = { Text("Completar trabajo") },
            text = { Text("¿Confirmas que el trabajo está terminado?") },
            confirmButton = {
                CompleteJobButton({ _ -> selectedJobRequest.value?.let { jobRequestViewModel.completeJob(it) } }, selectedJobRequest, showCompleteDialog)()
            },
            dismissButton = { TextButton(onClick = { showCompleteDialog.value = false }) { Text("Cancelar") } }
        )
    }
}

/**
 * Writes the label with a colon and a space, then the value, so InfoRow("Estado", "ACCEPTED")
 * reads "Estado: ACCEPTED".
 */
@Composable
internal fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text("$label: ", fontWeight = FontWeight.SemiBold, color = Color(0xFF374151))
        Text(value, color = Color(0xFF1F2937))
    }
}

/**
 * Day and month are two digits and hours use the 24-hour clock, so seven minutes past two in the
 * afternoon shows as 14:07.
 */
internal fun formatDate(date: LocalDateTime): String = date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))

@Composable
internal fun ViewOnMapLabel() = Text("Ver en el mapa")

/**
 * distanceInfo is shown exactly as given after "Distancia: ", so the caller supplies the units.
 */
@Composable
internal fun DistanceLabel(distanceInfo: String) =
    Text("Distancia: $distanceInfo", modifier = Modifier.padding(12.dp), color = Color(0xFF1E3A8A))

/**
 * Like the other labels here, this is a bare Text with no style of its own beyond what its
 * container provides.
 */
@Composable
internal fun StartJobLabel() = Text("Iniciar")

@Composable
internal fun CancelLabel() = Text("Cancelar")

@Composable
internal fun CompleteJobLabel() = Text("Completar")
