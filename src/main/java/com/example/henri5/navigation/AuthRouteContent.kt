/*
 * Decides what the login destination shows from the shared view model's authentication state.
 * While the user is not authenticated it renders the login screen. Once authenticated, it starts a
 * one-time navigation effect that chooses the next screen from the onboarding flag, the user type
 * and, for technicians, how complete their profile is. Every navigation pops Login inclusively, so
 * pressing back never returns to the login screen.
 */
package com.example.henri5.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.henri5.ui.viewmodels.AuthViewModel

/**
 * Clase para manejar el estado de autenticación en la ruta de login
 */
class AuthRouteContent(
    private val sharedAuthViewModel: AuthViewModel,
    private val navController: NavHostController
) {

    /**
     * Because of operator invoke, an instance can be called like a composable function inside the
     * navigation graph.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // collectAsState recomposes this function on every new authState, so the switch from
        // unauthenticated to authenticated swaps the login screen for the navigation effects
        // below.
        val authState = sharedAuthViewModel.authState.collectAsState()

        // Agregar logs de depuración
        println("🔐 [NavGraph] Ruta de login - authState: ${authState.value}")
        println("🔐 [NavGraph] isAuthenticated: ${authState.value.isAuthenticated}")
        println("🔐 [NavGraph] needsOnboarding: ${authState.value.needsOnboarding}")
        println("🔐 [NavGraph] currentUser: ${authState.value.user?.name}")

        // Si hay un usuario autenticado, navegar según su rol
        if (authState.value.isAuthenticated) {
            // Profile onboarding takes priority over any role-based destination.
            if (authState.value.needsOnboarding) {
                // Navegar al onboarding de perfil
                LaunchedEffect(Unit) {
                    // Navigation runs inside LaunchedEffect(Unit), so it happens once when this
                    // branch enters composition rather than on every recomposition.
                    navController.navigate(Screen.OnboardingProfile.route) {
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                }
            } else {
                // Usuario normal, navegar según su rol
                LaunchedEffect(Unit) {
                    // The effect reads the state current when it starts, and a later user change
                    // does not restart it because its key is Unit.
                    val currentUser = authState.value.user
                    val userType = currentUser?.userType
                    
                    // A null or unrecognised userType falls through to the else branch and lands
                    // on "main".
                    when (userType) {
                        "TECNICO" -> {
                            // Verificar si técnico completó onboarding técnico
                            val hasSpecialtyOrService = !currentUser?.specialties.isNullOrEmpty() || !currentUser?.services.isNullOrEmpty()
                            val hasBankData = currentUser?.bankData != null
                            val hasReferences = !currentUser?.references.isNullOrEmpty()
                            
                            // Tech onboarding is required unless all three checks pass. For
                            // example, specialties present, bank data present and references empty
                            // gives hasReferences false, so needsTechOnboarding is true.
                            val needsTechOnboarding = !(hasSpecialtyOrService && hasBankData && hasReferences)
                            
                            println("🔍 [NavGraph] Técnico verificación:")
                            println("   - hasSpecialtyOrService: $hasSpecialtyOrService")
                            println("   - hasBankData: $hasBankData")
                            println("   - hasReferences: $hasReferences")
                            println("   - needsTechOnboarding: $needsTechOnboarding")
                            println("   - approved: ${currentUser?.approved}")
                            
                            when {
                                needsTechOnboarding -> {
                                    println("   → Navegando a TechnicianOnboarding")
                                    navController.navigate(Screen.TechnicianOnboarding.route) {
                                        popUpTo(Screen.Login.route) { inclusive = true }
                                    }
                                }
                                // Approval is only consulted once onboarding is complete. An
                                // approved value of null or false sends the technician to the
                                // status screen.
                                currentUser?.approved == true -> {
                                    println("   → Navegando a technician_dashboard")
                                    // Plain string routes are used here instead of Screen
                                    // constants, so they must match the destinations registered in
                                    // the graph.
                                    navController.navigate("technician_dashboard") {
                                        popUpTo(Screen.Login.route) { inclusive = true }
                                    }
                                }
                                else -> {
                                    println("   → Navegando a technician_status")
                                    navController.navigate("technician_status") {
                                        popUpTo(Screen.Login.route) { inclusive = true }
                                    }
                                }
                            }
                        }
                        "CLIENTE" -> {
                            // Clients and unknown user types share the same "main" destination.
                            navController.navigate("main") {
                                popUpTo(Screen.Login.route) { inclusive = true }
                            }
                        }
                        "ADMIN" -> {
                            navController.navigate("admin_dashboard") {
                                popUpTo(Screen.Login.route) { inclusive = true }
                            }
                        }
                        else -> {
                            // Fallback
                            navController.navigate("main") {
                                popUpTo(Screen.Login.route) { inclusive = true }
                            }
                        }
                    }
                }
            }
        } else {
            // Mostrar la pantalla de login
            com.example.henri5.ui.screens.SimpleLoginScreen(
                navController = navController,
                authViewModel = sharedAuthViewModel
            )
        }
    }
}
