/*
 * Lists open requests for one specialty straight from a JobRequestRepository flow, while accept
 * and reject go through JobRequestViewModel and report back through its state. Accepting first
 * records the request id locally. A LaunchedEffect on successMessage then uses that id to clear
 * the messages and open the request's details. Rejecting stores the chosen request and opens a
 * dialog whose helpers edit the reason. The dialog's confirm calls rejectJobRequest with that
 * reason.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.ui.viewmodels.JobRequestViewModel

/**
 * The PENDING requests of the technician's specialty, live from the store, with accept and reject
 * (with a reason). Callers name the callbacks either onBackClick / onRequestClick or
 * onNavigateBack / onNavigateToRequestDetails. An accepted request opens its details, where the
 * job is started and completed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechnicianJobRequestsScreen(
    technicianId: String,
    technicianName: String,
    technicianService: String,
    onBackClick: () -> Unit = {},
    onRequestClick: (String) -> Unit = {},
    onNavigateBack: () -> Unit = onBackClick,
    onNavigateToRequestDetails: (String) -> Unit = onRequestClick,
    jobRequestViewModel: JobRequestViewModel = viewModel()
) {
    // Built here and kept across recompositions; this list does not pass through the view model.
    val repository = remember { JobRequestRepository() }
    // The flow is remembered per technicianService, so a new specialty starts a new collection.
    // The empty initial list means the empty message shows until the first emission.
    val requests by remember(technicianService) { repository.getAvailableJobRequestsBySpecialtyFlow(technicianService) }
        .collectAsState(initial = emptyList())
    val state by jobRequestViewModel.state.collectAsState()
    // These holders are MutableState objects handed whole to the dialog helpers, which read and
    // write them directly.
    val selectedJobRequest = remember { mutableStateOf<JobRequest?>(null) }
    val showRejectDialog = remember { mutableStateOf(false) }
    val rejectReason = remember { mutableStateOf("") }
    // A non-null value ties the next success message to an accept, so only that accept leads to
    // navigation.
    val acceptedId = remember { mutableStateOf<String?>(null) }
    // Once the accept is stored, its details open.
    LaunchedEffect(state.successMessage) {
        // Runs whenever successMessage changes, and acts only when an accept is pending and a
        // message is present. A success arriving with nothing pending, such as after a reject,
        // leaves navigation alone.
        val id = acceptedId.value
        if (id != null && state.successMessage != null) {
            // Cleared before navigating, so a later run of the effect does not open the details a
            // second time.
            acceptedId.value = null
            jobRequestViewModel.clearMessages()
            onNavigateToRequestDetails(id)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Solicitudes de $technicianService") },
                navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Header item: the greeting, any error or success message from the view model, and the
            // empty text when the live list has nothing.
            item {
                Text("Hola, $technicianName", fontWeight = FontWeight.SemiBold, color = Color(0xFF1F2937))
                state.error?.let { Text(it, color = Color(0xFFDC2626)) }
                state.successMessage?.let { Text(it, color = Color(0xFF059669)) }
                if (requests.isEmpty()) Text("No hay solicitudes disponibles", color = Color(0xFF6B7280))
            }
            // Keyed by id; tapping the card body opens the details without accepting.
            items(requests, key = { it.id }) { request ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onNavigateToRequestDetails(request.id) },
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(request.serviceName.ifEmpty { request.serviceType }, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text(request.description, color = Color(0xFF374151))
                        Text("${request.clientName} · ${request.address}", color = Color(0xFF6B7280), fontSize = 13.sp)
                        // Two decimals, so 80.5 shows as "Bs. 80.50".
                        Text("Bs. ${"%.2f".format(request.amount)} · ${formatDate(request.createdAt)}", color = Color(0xFF059669))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Disabled while the view model is loading, which also blocks
                            // accepting another request until this one settles.
                            Button(
                                onClick = {
                                    acceptedId.value = request.id
                                    jobRequestViewModel.acceptJobRequest(request)
                                },
                                enabled = !state.isLoading,
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
                            ) { Text("Aceptar") }
                            // Only records which request was chosen and shows the dialog; nothing
                            // is sent until the dialog confirms.
                            OutlinedButton(onClick = {
                                selectedJobRequest.value = request
                                showRejectDialog.value = true
                            }) { Text("Rechazar") }
                        }
                    }
                }
            }
        }
    }

    // Dismissing only hides the dialog; the chosen request and the typed reason stay in their
    // holders.
    if (showRejectDialog.value) {
        // The confirm helper receives the reject action plus the three holders. The action ignores
        // its argument and reads the selected request and the current reason itself.
        AlertDialog(
            onDismissRequest = { showRejectDialog.value = false },
            title = { Text("Rechazar solicitud") },
            text = { RejectReasonDialogContent(rejectReason) },
            confirmButton = {
                RejectJobButtonContent(
                    { _ -> selectedJobRequest.value?.let { jobRequestViewModel.rejectJobRequest(it, rejectReason.value) } },
                    selectedJobRequest, showRejectDialog, rejectReason
                )
            },
            dismissButton = { CancelRejectButtonContent(showRejectDialog, rejectReason) }
        )
    }
}
