/*
 * Lists the signed-in client's job requests from PendingServicesViewModel and lets a completed,
 * unrated one be rated. The client id comes from AuthViewModel and starts a listener whose flow
 * feeds the list. A local ratingRequest drives the rating dialog. The view model's ratingResult
 * drives the thank-you dialog until clearResult resets it.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.model.ServiceRating
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.PendingServicesViewModel
import java.time.format.DateTimeFormatter

/**
 * "Mis Servicios": the signed-in client's job requests, kept live, with their status; a completed
 * one can be rated.
 */
@Composable
fun PendingServicesScreen(
    onNavigateBack: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToWallet: () -> Unit,
    onNavigateToAccount: () -> Unit
) {
    // Obtained from the nearest ViewModelStoreOwner, so both outlive recomposition.
    val authViewModel: AuthViewModel = viewModel()
    val viewModel: PendingServicesViewModel = viewModel()
    val currentUser by authViewModel.currentUser.collectAsState()
    // Each new list emitted by the view model recomposes the screen.
    val requests by viewModel.clientJobRequests.collectAsState()
    val ratingResult by viewModel.ratingResult.collectAsState()
    var ratingRequest by remember { mutableStateOf<JobRequest?>(null) }

    // One listener per signed-in client id.
    LaunchedEffect(currentUser?.id) {
        // A null or blank id starts nothing. A new id reruns the effect and starts another
        // listener.
        currentUser?.id?.takeIf { it.isNotBlank() }?.let { viewModel.startClientJobRequestsListener(it) }
    }

    Scaffold(
        bottomBar = {
            HenriBottomNavigation(
                currentRoute = "pending_services",
                onNavigateToHome = onNavigateToHome,
                onNavigateToWallet = onNavigateToWallet,
                onNavigateToPendingServices = { },
                onNavigateToProfile = onNavigateToAccount
            )
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(henriGradient())
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            TextButton(onClick = onNavigateBack) {
                Text("← Atrás", color = Color.White, fontWeight = FontWeight.Medium)
            }
            Text("Mis Servicios", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // Shown whenever the collected list is empty, above the empty LazyColumn.
            if (requests.isEmpty()) {
                Text("Aún no tienes solicitudes", color = Color.White)
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keys are request ids, so they must be unique within the list, because Compose
                // rejects duplicate keys.
                items(requests, key = { it.id }) { request ->
                    JobRequestCard(request) {
                        // Only completed requests without a client rating get the button, so a
                        // request cannot be rated again here once the list reflects its rating.
                        if (request.status == JobStatus.COMPLETED && request.clientRating == null) {
                            TextButton(onClick = { ratingRequest = request }) { Text("Calificar servicio") }
                        }
                    }
                }
            }
        }
    }

    // The dialog shows while a request is chosen. stars is remembered inside this branch, so it is
    // dropped when the dialog closes and each opening starts at 5. Tapping the third star sets 3
    // and draws ★★★☆☆.
    ratingRequest?.let { request ->
        var stars by remember { mutableStateOf(5) }
        AlertDialog(
            onDismissRequest = { ratingRequest = null },
            title = { Text("Califica: ${request.serviceName}") },
            text = {
                Row {
                    (1..5).forEach { n ->
                        Text(
                            if (n <= stars) "★" else "☆",
                            fontSize = 28.sp,
                            color = Color(0xFFF59E0B),
                            modifier = Modifier.clickable { stars = n }.padding(4.dp)
                        )
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    viewModel.submitServiceRating(ServiceRating(request.id, stars))
                    ratingRequest = null
                }) { Text("Enviar") }
            },
            dismissButton = { TextButton(onClick = { ratingRequest = null }) { Text("Cancelar") } }
        )
    }

    // Only a successful result opens this. Confirming or dismissing calls clearResult, so the
    // dialog does not reopen.
    if (ratingResult?.isSuccess == true) {
        AlertDialog(
            onDismissRequest = { viewModel.clearResult() },
            title = { Text("¡Gracias!") },
            text = { Text("Tu calificación fue enviada.") },
            confirmButton = { Button(onClick = { viewModel.clearResult() }) { Text("Aceptar") } }
        )
    }
}

/** Spanish label of a job request's status, as the client sees it. */
internal fun JobStatus.label(): String = when (this) {
    // The when has no else, so any new status must get a label here before this compiles.
    JobStatus.PENDING -> "Pendiente"
    JobStatus.ACCEPTED -> "Aceptado"
    JobStatus.IN_PROGRESS -> "En progreso"
    JobStatus.COMPLETED -> "Completado"
    JobStatus.CANCELLED -> "Cancelado"
}

/**
 * The colors shift down to 960 px (0.8 of 1200) and then darken until 1200 px. Below that the last
 * color continues.
 */
internal fun henriGradient() = Brush.verticalGradient(
    colorStops = arrayOf(0.0f to Color(0xFF1565C0), 0.8f to Color(0xFF1976D2), 1.0f to Color(0xFF0D133D)),
    startY = 0f,
    endY = 1200f
)

/** One job request of the client: service, status, date, address and amount. */
@Composable
internal fun JobRequestCard(request: JobRequest, actions: @Composable () -> Unit = {}) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // weight(1f) lets a long service name wrap while the status keeps its width on the
                // right.
                Text(request.serviceName, color = Color(0xFF1F2937), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Text(request.status.label(), color = Color(0xFF1976D2), fontWeight = FontWeight.Bold)
            }
            // There is no date line at all when scheduledDate is null; otherwise it shows
            // day/month/year with 24-hour time.
            request.scheduledDate?.let {
                Text(it.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")), color = Color(0xFF6B7280), fontSize = 13.sp)
            }
            Text(request.address, color = Color(0xFF6B7280), fontSize = 13.sp)
            // Rounded to whole units with the default locale, e.g. 150.6 becomes "151 Bs.".
            Text("${String.format("%.0f", request.amount)} Bs.", color = Color(0xFF43A047), fontWeight = FontWeight.Bold)
            // Extra content from the caller, empty by default, placed after the amount.
            actions()
        }
    }
}
