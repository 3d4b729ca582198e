/*
 * Turns a back-stack entry into JobRequestDetailsScreen: invoke reads the requestId argument and
 * passes it on, and each of the six screen callbacks ignores any value it reports and just pops
 * the controller's back stack.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.ui.screens.JobRequestDetailsScreen

internal class JobRequestDetailsComposable(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no arguments bundle or no requestId key, the screen gets an empty string rather
        // than null.
        val requestId = backStackEntry.arguments?.getString("requestId") ?: ""
        JobRequestDetailsScreen(
            requestId = requestId,
            onDismiss = { navController.popBackStack() },
            onViewQuotes = { _ -> navController.popBackStack() },
            onEdit = { _ -> navController.popBackStack() },
            onCancel = { _ -> navController.popBackStack() },
            onCheckAvailability = { _ -> navController.popBackStack() },
            onSetPriority = { _ -> navController.popBackStack() }
        )
    }
}
