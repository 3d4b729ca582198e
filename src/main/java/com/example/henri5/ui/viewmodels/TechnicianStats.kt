/*
 * Bundles a technician's earnings, job counts and rating with loading and error state. The
 * defaults give a zeroed, idle value.
 */
package com.example.henri5.ui.viewmodels

data class TechnicianStats(
    val totalEarnings: Double = 0.0,
    val completedJobs: Int = 0,
    val pendingJobs: Int = 0,
    val newRequests: Int = 0,
    val rating: Double = 0.0,
    val totalReviews: Int = 0,
    val isLoading: Boolean = false,
    val error: String? = null
)
