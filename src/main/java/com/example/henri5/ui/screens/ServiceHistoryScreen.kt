/*
 * Lists the signed-in client's job requests whose status is COMPLETED or CANCELLED, taken from the
 * request list held by PendingServicesViewModel. The current user from AuthViewModel drives the
 * load: each time its id changes to a non-blank value the requests are fetched. The collected flow
 * then recomposes the filter and the lazy list.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.example.henri5.data.model.JobStatus
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.PendingServicesViewModel

/**
 * The signed-in client's past requests: the completed and the cancelled ones.
 */
@Composable
fun ServiceHistoryScreen(navController: NavHostController) {
    val authViewModel: AuthViewModel = viewModel()
    val viewModel: PendingServicesViewModel = viewModel()
    val currentUser by authViewModel.currentUser.collectAsState()
    val requests by viewModel.clientJobRequests.collectAsState()
    // Filtered on every recomposition, not remembered. Any other status is left out, so a list of
    // PENDING, COMPLETED and CANCELLED yields two cards.
    val pastRequests = requests.filter { it.status == JobStatus.COMPLETED || it.status == JobStatus.CANCELLED }

    // Keyed on the id, so signing in as another user reloads. A null or blank id skips the load
    // and leaves whatever list the view model already holds.
    LaunchedEffect(currentUser?.id) {
        currentUser?.id?.takeIf { it.isNotBlank() }?.let { viewModel.loadClientJobRequests(it) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(henriGradient())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        TextButton(onClick = { navController.popBackStack() }) {
            Text("← Atrás", color = Color.White, fontWeight = FontWeight.Medium)
        }
        Text("Historial de Servicios", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // No loading flag is read here, so this text also shows until the first load delivers.
        if (pastRequests.isEmpty()) {
            Text("No tienes servicios finalizados", color = Color.White)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items are keyed by request id, and LazyColumn requires those keys to be unique
            // within the list.
            items(pastRequests, key = { it.id }) { request -> JobRequestCard(request) }
        }
    }
}
