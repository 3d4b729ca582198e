package com.example.henri5.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.henri5.ui.viewmodels.AuthViewModel

/**
 * Builds every destination of the app. viewModel() is called here, outside the composable { }
 * blocks, so it is scoped to the owner around NavGraph rather than to each back stack entry, and
 * every screen given sharedAuthViewModel works on the same instance.
 */
@Composable
fun NavGraph(navController: NavHostController) {
    // ✅ SHARED AUTH VIEWMODEL: Una sola instancia para todas las pantallas
    val sharedAuthViewModel: AuthViewModel = viewModel()

    // Login is the first screen shown when the host is created; the other destinations are reached
    // by navigating from it.
    NavHost(navController = navController, startDestination = Screen.Login.route) {

        // ✅ AUTH
        composable(Screen.Login.route) { loginScreen(sharedAuthViewModel, navController) }
        // Gets the same AuthViewModel as Login, so auth state set during login is visible here
        // without passing it through route arguments.
        composable(Screen.OnboardingProfile.route) { onboardingProfileScreen(navController, sharedAuthViewModel) }
        // Literal route, not taken from Screen, so callers must navigate with the exact string
        // "main".
        composable("main") { mainScreen(sharedAuthViewModel, navController) }

        // ✅ Técnico: Registro Inicial
        composable(Screen.TechnicianRegister.route) { technicianRegisterScreen(navController, sharedAuthViewModel) }

        // ✅ MAIN FLOW
        composable(Screen.Home.route) { homeScreen(sharedAuthViewModel, navController) }

        // ✅ SERVICES
        composable(
            route = Screen.Services.route + "?category={category}",
            arguments = listOf(navArgument("category") { defaultValue = "Todos" })
        ) { servicesScreen(navController) }

        // No arguments list, so serviceId and subServiceId are read as plain strings.
        composable("service_detail/{serviceId}/{subServiceId}") { serviceDetailScreen(navController) }

        // ✅ BOOKING FLOW
        composable("booking/{serviceName}/{servicePrice}") { bookingScreen(navController) }

        // All five values are path segments, so callers must URL-encode them. A "/" or space
        // inside serviceAddress would otherwise split or break the route. For example,
        // "confirmation/Limpieza/30/hoy/10:00/Calle%201" matches, with "Calle%201" decoding to
        // "Calle 1".
        composable(
            route = "confirmation/{serviceName}/{servicePrice}/{serviceDate}/{serviceTime}/{serviceAddress}",
            arguments = listOf(
                navArgument("serviceName") { type = NavType.StringType },
                navArgument("servicePrice") { type = NavType.StringType },
                navArgument("serviceDate") { type = NavType.StringType },
                navArgument("serviceTime") { type = NavType.StringType },
                navArgument("serviceAddress") { type = NavType.StringType }
            )
        ) { confirmationScreen(navController) }

        // ✅ WALLET
        composable(Screen.Wallet.route) { walletScreen(navController) }

        // ✅ PENDING SERVICES
        composable(Screen.PendingServices.route) { pendingServicesScreen(navController) }

        // ✅ PROFILE & SETTINGS
        composable(Screen.Profile.route) { profileScreen(navController, sharedAuthViewModel) }
        composable(Screen.Settings.route) { settingsScreen(navController) }
        composable(Screen.Help.route) { helpScreen(navController) }
        composable(Screen.ServiceHistory.route) { serviceHistoryScreen(navController) }

        // ✅ ADMIN FLOW
        composable(Screen.AdminDashboard.route) { adminDashboardScreen(navController) }
        composable(Screen.AdminUsers.route) { adminUsersScreen(navController) }
        composable(Screen.AdminServices.route) { adminServicesScreen(navController) }
        composable(Screen.AdminReports.route) { adminReportsScreen(navController) }

        // ✅ TECHNICIAN FLOW
        composable(Screen.TechnicianServices.route) { technicianServicesScreen(navController) }
        // Shares the AuthViewModel instance with the login flow.
        composable(Screen.TechnicianRequests.route) { technicianRequestsScreen(sharedAuthViewModel, navController) }
        composable(Screen.TechnicianProfile.route) { technicianProfileScreen(navController) }
        composable(Screen.TechnicianDashboard.route) { technicianDashboardScreenWithBackend(navController, sharedAuthViewModel) }
        // Literal route string; it is matched separately from the Screen-based routes above.
        composable("technician_requests") { technicianRequestsScreenWithBackend(sharedAuthViewModel, navController) }
        // requestId is parsed as a string because no NavType is declared.
        composable("job_request_details/{requestId}") { jobRequestDetailsScreenWithBackend(navController) }

        // ✅ TECHNICIAN SCREENS
        composable("technician_job_history") { technicianJobHistoryScreen(navController) }
        composable("technician_wallet") { technicianWalletScreen(navController) }
        composable("technician_settings") { technicianSettingsScreen(navController) }

        // ✅ LOCATION PICKER
        composable(Screen.LocationPicker.route) { locationPickerScreen(navController) }

        // ✅ MAP PICKER
        composable(Screen.MapPicker.route) { mapPickerScreen(navController) }

        // ✅ GOOGLE MAPS
        composable(Screen.GoogleMaps.route) { googleMapsScreen(navController) }

        // ✅ TEST MAP
        composable(Screen.TestMap.route) { mapboxTestScreen() }

        // ✅ MAP DIAGNOSTIC SCREEN
        composable(Screen.MapDiagnostic.route) { mapDiagnosticScreen() }

        // ✅ EMERGENCY MAP TEST
        composable(Screen.EmergencyMapTest.route) { emergencyMapTestScreen() }

        // ✅ UNRESTRICTED MAP TEST
        composable(Screen.UnrestrictedMapTest.route) { unrestrictedMapTest() }

        // ✅ NETWORK DIAGNOSTIC SCREEN
        composable(Screen.NetworkDiagnostic.route) { networkDiagnosticScreen(navController) }

        // ✅ TERMS AND CONDITIONS SCREEN
        composable("terms_and_conditions") { termsAndConditionsScreen(navController) }

        // ✅ TECHNICIAN TERMS SCREEN
        composable("technician_terms") { technicianTermsScreen(navController) }

        // ✅ CLIENT TERMS SCREEN
        composable("client_terms") { clientTermsScreen(navController) }

        // ✅ ADMIN SCREENS
        composable("admin_approve_technicians") { adminApproveTechniciansScreen(navController) }
        // Admin routes here are literal strings and must match the callers exactly.
        composable("admin_refunds") { adminRefundsScreen(navController) }
        composable("admin_wallet_topup") { adminWalletTopupScreen(navController) }
        composable("admin_deposits") { adminDepositsScreen(navController) }
        composable("admin_prices") { adminPricesScreen(navController) }

        // ✅ Create Job Request from IA Result
        composable(
            route = Screen.CreateJobRequest.route,
            arguments = listOf(
                navArgument("category") { type = NavType.StringType },
                navArgument("service") { type = NavType.StringType },
                navArgument("price") { type = NavType.FloatType }
            )
        ) { createJobRequestScreenFromIA(navController, sharedAuthViewModel) }

        // ✅ REQUEST DEPOSIT
        composable(Screen.RequestDeposit.route) { requestDepositScreen(navController) }

        // ✅ TECHNICIAN REGISTRATION FLOW
        composable(Screen.TechnicianRegister.route) { technicianRegisterScreen(navController) }

        // ✅ Technician Onboarding
        composable(Screen.TechnicianOnboarding.route) { technicianOnboardingScreen(navController) }

        // ✅ Technician Status Screen
        composable(Screen.TechnicianStatus.route) { technicianStatusScreen(sharedAuthViewModel, navController) }
    }
}
