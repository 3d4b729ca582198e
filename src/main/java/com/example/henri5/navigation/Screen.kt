/*
 * Holds the app's navigation routes as one sealed hierarchy, so every destination is a singleton
 * object carrying its route string. Most routes are fixed names; ServiceDetail and
 * CreateJobRequest declare brace placeholders and add a createRoute helper that builds the
 * concrete path. Callers pass route to NavHostController.navigate, as the booking screen does with
 * Screen.LocationPicker.route.
 */
package com.example.henri5.navigation

sealed class Screen(val route: String) {
    object Login : Screen("login")
    object Register : Screen("register")
    object Home : Screen("home")
    object Services : Screen("services")
    object Booking : Screen("booking")
    object Confirmation : Screen("confirmation")
    object Profile : Screen("profile")
    object Settings : Screen("settings")
    object Help : Screen("help")
    object Wallet : Screen("wallet")
    object RequestDeposit : Screen("request_deposit")
    object ServiceHistory : Screen("service_history")
    object LocationPicker : Screen("location_picker")
    object MapPicker : Screen("map_picker")
    
    // Google Maps
    object GoogleMaps : Screen("google_maps")
    object MapDiagnostic : Screen("map_diagnostic")
    object TestMap : Screen("test_map")
    object UnrestrictedMapTest : Screen("unrestricted_map_test")
    object EmergencyMapTest : Screen("emergency_map_test")
    
    /**
     * createRoute fills the two placeholders in declared order, so createRoute("5", "2") yields
     * "service_detail/5/2".
     */
    object ServiceDetail : Screen("service_detail/{serviceId}/{subServiceId}") {
        fun createRoute(serviceId: String, subServiceId: String): String {
            return "service_detail/$serviceId/$subServiceId"
        }
    }
    
    /**
     * price is interpolated through Double's toString, so createRoute("hogar", "pintura", 150.0)
     * yields "create_job_request/hogar/pintura/150.0", with the ".0" kept in the segment.
     */
    object CreateJobRequest : Screen("create_job_request/{category}/{service}/{price}") {
        fun createRoute(category: String, service: String, price: Double): String {
            return "create_job_request/$category/$service/$price"
        }
    }
    
    // Pantallas del técnico
    object TechnicianDashboard : Screen("technician_dashboard")
    object TechnicianOnboarding : Screen("technician_onboarding")
    object OnboardingProfile : Screen("onboarding_profile")
    object TechnicianStatus : Screen("technician_status")
    object TechnicianProfile : Screen("technician_profile")
    object TechnicianRequests : Screen("technician_requests")
    object PendingRequests : Screen("pending_requests")
    object PendingServices : Screen("pending_services")
    object TechnicianServices : Screen("technician_services")
    object TechnicianRegister : Screen("technician_register")
    
    // Pantallas de diagnóstico
    object NetworkDiagnostic : Screen("network_diagnostic")
    
    // Pantallas del administrador
    object AdminDashboard : Screen("admin_dashboard")
    object AdminUsers : Screen("admin_users")
    object AdminServices : Screen("admin_services")
    object AdminReports : Screen("admin_reports")
}
