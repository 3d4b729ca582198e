package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.TechnicianJobRequestsScreen
import com.example.henri5.ui.viewmodels.AuthViewModel

class TechnicianJobRequestsDestination(
    private val sharedAuthViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // collectAsState recomposes this destination whenever the signed-in user changes.
        val currentUser by sharedAuthViewModel.currentUser.collectAsState()
        // Nothing is shown while no user is signed in. Only the user's first service is passed, or
        // an empty string if the list is empty.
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
