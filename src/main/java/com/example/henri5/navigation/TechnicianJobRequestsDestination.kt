/*
 * Shows the job request list for the user held by a shared AuthViewModel, and wires back and
 * request selection to the NavHostController. Both entry points read the same user fields and
 * build the same routes.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianJobRequestsScreen
import com.example.henri5.ui.viewmodels.AuthViewModel

/**
 * Technician Job Requests destination
 */
internal class TechnicianJobRequestsDestination(
    private val sharedAuthViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Collected as Compose state, so each new currentUser value recomposes this block. Only
        // the first of the user's services is passed on, and an empty list gives an empty string.
        val currentUser by sharedAuthViewModel.currentUser.collectAsState()
        // Nothing is shown until a user is signed in
        currentUser?.let { user ->
            TechnicianJobRequestsScreen(
                technicianId = user.id,
                technicianName = user.name,
                technicianService = user.services.firstOrNull() ?: "",
                onBackClick = { navController.popBackStack() },
                onRequestClick = { requestId -> navController.navigate("job_request_details/$requestId") }
            )
        }
    }

    /**
     * Called with an AnimatedContentScope as receiver. Selecting a request appends its id to the
     * route, so id 42 navigates to job_request_details/42.
     */
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        val currentUser by sharedAuthViewModel.currentUser.collectAsState()
        // A null user renders nothing here as well.
        currentUser?.let { user ->
            TechnicianJobRequestsScreen(
                technicianId = user.id,
                technicianName = user.name,
                technicianService = user.services.firstOrNull() ?: "",
                onNavigateBack = {
                    navController.popBackStack()
                },
                onNavigateToRequestDetails = { requestId ->
                    navController.navigate("job_request_details/$requestId")
                }
            )
        }
    }
}
