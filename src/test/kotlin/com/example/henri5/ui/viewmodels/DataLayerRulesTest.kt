/*
 * Checks the data rules behind the wallet, prices and technician dashboard by calling the view
 * models directly, with no UI. Each test resets the store to its seed. After each view model call
 * it drains the main looper with idle() so the posted work finishes before values are read.
 * Results are checked in the repositories or in Firestore documents read directly.
 */
package com.example.henri5.ui.viewmodels

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.JobStatus
import com.example.henri5.data.model.User
import com.example.henri5.data.repository.JobRequestRepository
import com.example.henri5.data.repository.TransactionRepository
import com.example.henri5.data.repository.UserRepository
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The rules the wallet, prices and technician dashboard rest on, through their view models. */
@RunWith(AndroidJUnit4::class)
class DataLayerRulesTest {

    private val firestore = FirebaseFirestore.getInstance()

    @Before
    fun resetStore() = FirebaseFirestore.resetToSeedForTests()

    /**
     * Runs every task queued on the main looper, letting the view models' pending work finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads basePrice from a service_prices document. The !! fails the test if the field is
     * missing.
     */
    private fun basePrice(id: String) = runBlocking {
        firestore.collection("service_prices").document(id).get().await().getDouble("basePrice")!!
    }

    @Test
    fun confirmedDepositRaisesTheBalanceOnceAndACancelledOneNever() = runBlocking {
        UserRepository().saveUser(User(id = "client-1", walletBalance = 100.0))
        val wallet = WalletViewModel()
        // A lambda so each call reads the stored balance afresh.
        val balance = { runBlocking { TransactionRepository().getUserBalance("client-1") } }

        wallet.requestDeposit("client-1", 500.0, "Banesco", "1234")
        idle()
        val depositId = wallet.state.value.lastTransactionId!!
        // A requested deposit alone leaves the balance at 100.
        assertEquals(100.0, balance(), 0.0)
        wallet.confirmDeposit(depositId, "client-1")
        // The second confirm of the same deposit must fail: the balance becomes 100 + 500 = 600,
        // not 1100, and the error is set.
        wallet.confirmDeposit(depositId, "client-1")
        idle()
        assertEquals(600.0, balance(), 0.0)
        assertEquals("Error confirmando depósito", wallet.error.value)

        wallet.requestDeposit("client-1", 300.0, "Banesco", "5678")
        idle()
        val rejectedId = wallet.state.value.lastTransactionId!!
        wallet.cancelTransaction(rejectedId, "Referencia no encontrada", "client-1")
        // Confirming a cancelled deposit is refused, so the balance stays at 600.
        wallet.confirmDeposit(rejectedId, "client-1")
        idle()
        assertEquals(600.0, balance(), 0.0)
        // Statuses come from the view model's list keyed by id, which shows the final state of
        // both deposits.
        assertEquals(mapOf(depositId to "COMPLETED", rejectedId to "CANCELLED"), wallet.transactions.value.associate { it.id to it.status })
        assertEquals(emptyList<Any>(), TransactionRepository().getPendingTransactions())
    }

    @Test
    fun priceThatIsNotPositiveIsRefusedAndLeavesTheStoredPrice() {
        val prices = AdminPricesViewModel()
        // Both zero and a negative price are refused with the same message.
        for (invalid in listOf(0.0, -10.0)) {
            prices.updateServicePrice("limpieza_general", invalid)
            idle()
            assertEquals("El precio debe ser mayor a 0", prices.error.value)
        }
        // The seeded 4500.0 is unchanged after the refused updates.
        assertEquals(4500.0, basePrice("limpieza_general"), 0.0)
    }

    @Test
    fun inflationAdjustmentMultipliesOnlyActivePrices() = runBlocking {
        // The seed's global_config has an inflation rate of 5 %.
        firestore.collection("service_prices").document("pintura_interiores").update(mapOf("is_active" to false)).await()
        // Read after deactivating, so it is the value that must survive the adjustment.
        val before = basePrice("pintura_interiores")

        AdminPricesViewModel().adjustPricesForInflation()
        idle()

        // 4500 × 1.05 = 4725. The tolerance absorbs floating-point rounding of the product.
        assertEquals(4500.0 * 1.05, basePrice("limpieza_general"), 1e-6)
        assertEquals(7200.0 * 1.05, basePrice("plomeria_reparacion"), 1e-6)
        assertEquals(before, basePrice("pintura_interiores"), 0.0)
    }

    @Test
    fun technicianStatsCountAcceptedAsPending() = runBlocking {
        UserRepository().saveUser(User(id = "tec-1", userType = "TECNICO", walletBalance = 250.0, specialties = listOf("Plomería")))
        val jobs = JobRequestRepository()
        // One request per JobStatus value, all assigned to tec-1.
        for (status in JobStatus.values()) {
            jobs.createJobRequest(JobRequest(serviceType = "Plomería", technicianId = "tec-1", status = status))
        }
        // An extra plumbing request with no technician.
        jobs.createJobRequest(JobRequest(serviceType = "Plomería"))

        val dashboard = TechnicianDashboardViewModel()
        dashboard.loadTechnicianStats("tec-1")
        idle()

        val stats = dashboard.stats.value
        // With one request per status, pendingJobs is 2, so ACCEPTED is counted as pending
        // together with one other status.
        assertEquals(2, stats.pendingJobs)
        assertEquals(1, stats.completedJobs)
        assertEquals(1, stats.newRequests)
        // The earnings equal the seeded walletBalance of 250.0.
        assertEquals(250.0, stats.totalEarnings, 0.0)
    }
}
