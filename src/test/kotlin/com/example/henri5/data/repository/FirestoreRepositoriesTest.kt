/*
 * Exercises the Firestore-backed repositories for users, job requests and prices against a store
 * reset to its seed before every test. Users are saved whole and then patched with field maps. Job
 * requests are created and then read through one-shot queries and through a live flow that is
 * collected in a coroutine. Prices are read from the seeded service_prices collection.
 */
package com.example.henri5.data.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.henri5.data.model.BankData
import com.example.henri5.data.model.JobRequest
import com.example.henri5.data.model.Reference
import com.example.henri5.data.model.User
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDateTime

@RunWith(AndroidJUnit4::class)
class FirestoreRepositoriesTest {

    /**
     * Built on first use, which in every test that touches it comes after resetStore has run.
     */
    private val jobs by lazy { JobRequestRepository() }

    /**
     * Runs before each test so counts, ids and orderings start from the seed rather than from
     * writes made by earlier tests.
     */
    @Before
    fun resetStore() = FirebaseFirestore.resetToSeedForTests()

    @Test
    fun updateOfMissingUserFailsAndSavedUserReadsBackAsWritten() = runBlocking {
        val users = UserRepository()
        // Updating a user id that has no document reports false instead of creating one.
        assertFalse(users.updateUser("no-such-user", mapOf("name" to "Ana")))

        val user = User(
            id = "u1", name = "Ana", phone = "+584121111111", isOnline = true,
            bankData = BankData(bankName = "Banco de Venezuela"),
            references = listOf(Reference(name = "Luis", yearsKnown = 3))
        )
        // saveUser returns the stored document's id, which here is the user's own id.
        assertEquals("u1", users.saveUser(user))
        assertTrue(users.updateUser("u1", mapOf("walletBalance" to 25)))
        // walletBalance is patched with the Int 25 and reads back equal to a User holding 25.0.
        assertEquals(user.copy(walletBalance = 25.0), users.getUserById("u1"))
    }

    @Test
    fun availableRequestsLeaveOutAssignedOnesAndComeNewestFirst() = runBlocking {
        val now = LocalDateTime.now()
        val older = jobs.createJobRequest(JobRequest(serviceType = "Plomería", createdAt = now.minusDays(2)))
        val newer = jobs.createJobRequest(JobRequest(serviceType = "Plomería", createdAt = now.minusDays(1)))
        // These two are created only to be filtered out: one already has a technicianId, the other
        // has a different serviceType.
        jobs.createJobRequest(JobRequest(serviceType = "Plomería", technicianId = "tec-1"))
        jobs.createJobRequest(JobRequest(serviceType = "Limpieza"))

        // Expected order is createdAt descending: newer (one day ago) before older (two days ago).
        assertEquals(listOf(newer, older), jobs.getAvailableJobRequestsBySpecialty("Plomería").map { it.id })
    }

    @Test
    fun requestThatStopsBeingPendingLeavesTheLiveList() = runBlocking {
        val id = jobs.createJobRequest(JobRequest(serviceType = "Electricidad"))!!
        val updates = Channel<List<String>>(Channel.UNLIMITED)
        // Collects in a child coroutine of runBlocking, and the unlimited channel lets each
        // emission be checked in order without ever suspending the collector.
        val collecting = launch {
            jobs.getAvailableJobRequestsBySpecialtiesFlow(listOf("Electricidad", "Pintura"))
                .collect { list -> updates.send(list.map { it.id }) }
        }

        assertEquals(listOf(id), updates.receive())
        assertTrue(jobs.acceptJobRequest(id, "tec-1", "Técnico"))
        // Accepting takes the request out of the pending set, so the flow emits an empty list.
        assertEquals(emptyList<String>(), updates.receive())
        // A second technician accepting the same request later gets nothing and changes nothing.
        assertFalse(jobs.acceptJobRequest(id, "tec-2", "Otro"))
        assertEquals("tec-1", jobs.getJobRequestById(id)!!.technicianId)
        // Cancelled so runBlocking can return; otherwise the collecting coroutine would keep it
        // open.
        collecting.cancel()
    }

    @Test
    fun pricesComeFromTheStoreAndAMissingServiceIsNotUpdated() = runBlocking {
        val prices = PriceRepository()
        assertEquals(
            setOf("Limpieza", "Plomería", "Electricidad", "Refrigeración", "Cerrajería", "Fumigación", "Pintura"),
            prices.getServicePricesFlow().first().map { it.category }.toSet()
        )
        assertFalse(prices.updateServicePrice("no_such_service", 100.0, "prueba"))
    }
}
