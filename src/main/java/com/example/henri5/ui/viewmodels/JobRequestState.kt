/*
 * Bundles job request lists, the selected request, a loading flag and messages into one immutable
 * value.
 */
package com.example.henri5.ui.viewmodels

import com.example.henri5.data.model.JobRequest

/**
 * Every field has a default, so an empty instance means nothing is loaded or selected.
 */
data class JobRequestState(
    val pendingRequests: List<JobRequest> = emptyList(),
    val myJobRequests: List<JobRequest> = emptyList(),
    val selectedJobRequest: JobRequest? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null
)
