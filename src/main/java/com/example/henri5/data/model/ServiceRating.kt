package com.example.henri5.data.model

/**
 * A client's rating of a completed job request.
 */
data class ServiceRating(
    val jobRequestId: String,
    val rating: Int,
    val comment: String = ""
)
