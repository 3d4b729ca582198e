/*
 * Turns a finished onboarding profile into a route change. The wrapped screen reports the
 * completed User, the shared AuthViewModel receives it through completeOnboarding, and the user
 * type then picks the next destination. Every branch clears the onboarding entry from the back
 * stack.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.henri5.data.model.User
import com.example.henri5.ui.screens.OnboardingProfileScreen
import com.example.henri5.ui.viewmodels.AuthViewModel

class OnboardingProfileComposable(
    private val navController: NavHostController,
    private val sharedAuthViewModel: AuthViewModel
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Keyed on the view model and controller, so the screen gets the same callback object
        // across recompositions. The view model call runs before navigation, while this
        // destination is still on the stack.
        val onUserCompleted: (User) -> Unit = remember(sharedAuthViewModel, navController) {
            { completedUser ->
                sharedAuthViewModel.completeOnboarding(completedUser)

                // Matches exact strings. "CLIENTE" and any unmatched type, including other casing
                // such as "cliente", go to "main". Only "TECNICO" checks approved.
                when (completedUser.userType) {
                    "CLIENTE" -> {
                        navController.navigate("main") {
                            popUpTo(Screen.OnboardingProfile.route) {
                                // Inclusive pops the onboarding entry itself, so Back from the
                                // next screen cannot reopen the form.
                                inclusive = true
                            }
                        }
                    }
                    "TECNICO" -> {
                        // For example, TECNICO with approved false lands on "technician_status",
                        // and with true on "technician_dashboard".
                        if (completedUser.approved) {
                            navController.navigate("technician_dashboard") {
                                popUpTo(Screen.OnboardingProfile.route) {
                                    inclusive = true
                                }
                            }
                        } else {
                            navController.navigate("technician_status") {
                                popUpTo(Screen.OnboardingProfile.route) {
                                    inclusive = true
                                }
                            }
                        }
                    }
                    else -> {
                        navController.navigate("main") {
                            popUpTo(Screen.OnboardingProfile.route) {
                                inclusive = true
                            }
                        }
                    }
                }
            }
        }

        OnboardingProfileScreen(
            navController = navController,
            onUserCompleted = onUserCompleted
        )
    }
}
