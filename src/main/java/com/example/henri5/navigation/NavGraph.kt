/*
 * Declares the app's whole navigation graph: one NavHost that maps each route string, some
 * carrying path or query arguments, to the composable that draws it, starting at the login route.
 * A single AuthViewModel is created before the host and handed to the login, registration,
 * onboarding, home, profile, technician and job-request destinations, so they all share one auth
 * state. Most destinations are built from the NavHostController and then invoked with the
 * destination's scope and its NavBackStackEntry. Each screen then navigates onward through the
 * same controller the caller passed in.
 */
package com.example.henri5.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.henri5.ui.screens.ClientRegisterScreen
import com.example.henri5.ui.screens.TechnicianDashboardScreen
import com.example.henri5.ui.screens.TestMapScreen
import com.example.henri5.ui.viewmodels.AuthViewModel

/**
 * The caller creates and owns navController; this function only registers routes on it, so a
 * navigate call with a route string not declared here fails at runtime.
 */
@Composable
fun NavGraph(navController: NavHostController) {
    // SHARED AUTH VIEWMODEL: Una sola instancia para todas las pantallas
    val sharedAuthViewModel: AuthViewModel = viewModel()

    // Login is the start destination, so a fresh back stack opens on the login screen and every
    // other screen is reached only through navigate calls.
    NavHost(navController = navController, startDestination = Screen.Login.route) {

        // AUTH
        composable(Screen.Login.route) { AuthRouteContent(sharedAuthViewModel, navController)(this, it) }
        // Registration is the only auth screen given the shared view model directly as a parameter
        // rather than through a destination wrapper.
        composable(Screen.Register.route) {
            // Popping up to Login inclusively removes the old login entry before pushing a new
            // one: a stack of [Login, Register] becomes [Login], not [Login, Register, Login].
            val toLogin = { navController.navigate(Screen.Login.route) { popUpTo(Screen.Login.route) { inclusive = true } } }
            // The same toLogin lambda fills both of the first two callbacks, so both lead back to
            // login; the third opens the client_terms route registered further down.
            ClientRegisterScreen(toLogin, toLogin, { navController.navigate("client_terms") }, sharedAuthViewModel)
        }
        composable(Screen.OnboardingProfile.route) { OnboardingProfileComposable(navController, sharedAuthViewModel)(this, it) }
        // Both "main" and the Home route render NavGraphHomeEntry with the shared view model, so
        // either string lands on the same home content.
        composable("main") { NavGraphHomeEntry(sharedAuthViewModel, navController)(this, it) }

        // MAIN FLOW
        composable(Screen.Home.route) { NavGraphHomeEntry(sharedAuthViewModel, navController)(this, it) }

        // SERVICES
        composable(
            route = Screen.Services.route + "?category={category}",
            arguments = listOf(navArgument("category") { defaultValue = "Todos" })
        ) { ServicesDestination(navController)(this, it) }

        // No arguments list is declared, so serviceId and subServiceId are both read from the
        // entry as plain strings.
        composable("service_detail/{serviceId}/{subServiceId}") { ServiceDetailDestination(navController)(this, it) }

        // BOOKING FLOW
        composable("booking/{serviceName}/{servicePrice}") { BookingComposable(navController, it) }

        // Each of the five values fills one path segment, so a value containing '/' (an address,
        // for example) must be URL-encoded by the caller or the route will not match.
        composable(
            route = "confirmation/{serviceName}/{servicePrice}/{serviceDate}/{serviceTime}/{serviceAddress}",
            arguments = listOf(
                navArgument("serviceName") { type = NavType.StringType },
                navArgument("servicePrice") { type = NavType.StringType },
                navArgument("serviceDate") { type = NavType.StringType },
                navArgument("serviceTime") { type = NavType.StringType },
                navArgument("serviceAddress") { type = NavType.StringType }
            )
        ) { ConfirmationRoute(navController)(this, it) }

        // WALLET
        composable(Screen.Wallet.route) { WalletComposable(navController)(this, it) }

        // PENDING SERVICES
        composable(Screen.PendingServices.route) { PendingServicesComposable(navController)(this, it) }

        // PROFILE & SETTINGS
        composable(Screen.Profile.route) { ProfileComposable(navController, sharedAuthViewModel)(this, it) }
        // Settings, Help and ServiceHistory receive only the controller and no shared auth state.
        composable(Screen.Settings.route) { SettingsComposable(navController)(this, it) }
        composable(Screen.Help.route) { HelpDestination(navController)(this, it) }
        composable(Screen.ServiceHistory.route) { ServiceHistoryDestination(navController)(this, it) }

        // ADMIN FLOW
        composable(Screen.AdminDashboard.route) { AdminDashboardDestination(navController)(this, it) }
        // Like the dashboard above, the admin users, services and reports destinations receive
        // only the controller.
        composable(Screen.AdminUsers.route) { AdminUsersDestination(navController)(this, it) }
        composable(Screen.AdminServices.route) { AdminServicesDestination(navController)(this, it) }
        composable(Screen.AdminReports.route) { AdminReportsDestination(navController)(this, it) }

        // TECHNICIAN FLOW
        composable(Screen.TechnicianServices.route) { TechnicianServicesDestination(navController)(this, it) }
        // This route and the literal "technician_requests" below both render
        // TechnicianJobRequestsDestination with the shared view model.
        composable(Screen.TechnicianRequests.route) { TechnicianJobRequestsDestination(sharedAuthViewModel, navController)(this, it) }
        // The technician profile reuses the same ProfileComposable as the client profile, sharing
        // the one auth view model.
        composable(Screen.TechnicianProfile.route) { ProfileComposable(navController, sharedAuthViewModel)(this, it) }
        // Called directly, without the destination scope or back-stack entry, so this screen
        // cannot read route arguments from the entry.
        composable(Screen.TechnicianDashboard.route) { TechnicianDashboardScreen(navController, sharedAuthViewModel) }
        // Here the destination's Content is called with only the back-stack entry, instead of
        // invoking the destination with the scope and entry as the other routes do.
        composable("technician_requests") { with(TechnicianJobRequestsDestination(sharedAuthViewModel, navController)) { Content(it) } }
        // No arguments list is declared, so requestId is read from the entry as a string.
        composable("job_request_details/{requestId}") { JobRequestDetailsComposable(navController)(this, it) }

        // TECHNICIAN SCREENS
        composable("technician_job_history") { TechnicianJobHistoryComposable(navController)(this, it) }
        // Technician wallet and settings use literal route strings, so callers must pass exactly
        // these strings to reach them.
        composable("technician_wallet") { TechnicianWalletComposable(navController)(this, it) }
        composable("technician_settings") { TechnicianSettingsComposable(navController)(this, it) }

        // LOCATION PICKER
        composable(Screen.LocationPicker.route) { LocationPickerComposable(navController)(this, it) }

        // MAP PICKER
        composable(Screen.MapPicker.route) { MapPickerComposable(navController)(this, it) }

        // GOOGLE MAPS
        composable(Screen.GoogleMaps.route) { GoogleMapsComposable(navController)(this, it) }

        // TEST MAP
        composable(Screen.TestMap.route) { TestMapScreen() }

        // MAP DIAGNOSTIC SCREEN
        composable(Screen.MapDiagnostic.route) { TestMapScreen() }

        // EMERGENCY MAP TEST
        composable(Screen.EmergencyMapTest.route) { TestMapScreen() }

        // UNRESTRICTED MAP TEST
        composable(Screen.UnrestrictedMapTest.route) { TestMapScreen() }

        // NETWORK DIAGNOSTIC SCREEN
        composable(Screen.NetworkDiagnostic.route) { NetworkDiagnosticComposable(navController)(this, it) }

        // TERMS AND CONDITIONS SCREEN
        composable("terms_and_conditions") { TermsAndConditionsComposable(navController)(this, it) }

        // TECHNICIAN TERMS SCREEN
        composable("technician_terms") { TechnicianTermsComposable(navController)(this, it) }

        // CLIENT TERMS SCREEN
        composable("client_terms") { ClientTermsComposable(navController)(this, it) }

        // ADMIN SCREENS
        composable("admin_approve_technicians") { AdminApproveTechniciansComposable(navController)(this, it) }
        // The refund, top-up and deposit admin screens take only the controller, with no shared
        // auth state.
        composable("admin_refunds") { AdminRefundsComposable(navController)(this, it) }
        composable("admin_wallet_topup") { AdminWalletTopUpComposable(navController)(this, it) }
        composable("admin_deposits") { AdminDepositsComposable(navController)(this, it) }
        // The admin prices route is the only admin screen rendered through a NavGraph-prefixed
        // entry, and it too receives only the controller.
        composable("admin_prices") { NavGraphAdminPricesEntry(navController)(this, it) }

        // Create Job Request from IA Result
        composable(
            route = Screen.CreateJobRequest.route,
            arguments = listOf(
                navArgument("category") { type = NavType.StringType },
                navArgument("service") { type = NavType.StringType },
                navArgument("price") { type = NavType.FloatType }
            )
        ) { NavGraphCreateJobRequestEntry(navController, sharedAuthViewModel)(this, it) }

        // REQUEST DEPOSIT
        composable(Screen.RequestDeposit.route) { ModernDepositDestination(navController)(this, it) }

        // TECHNICIAN REGISTRATION FLOW
        composable(Screen.TechnicianRegister.route) { TechnicianRegisterComposable(navController, sharedAuthViewModel)(this, it) }

        // Technician Onboarding
        composable(Screen.TechnicianOnboarding.route) { TechnicianOnboardingDestination(navController)(this, it) }

        // Technician Status Screen
        composable(Screen.TechnicianStatus.route) { TechnicianStatusDestination(sharedAuthViewModel, navController)(this, it) }
    }
}
