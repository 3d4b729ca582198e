/*
 * States of a job request's status; JobRequest defaults to PENDING.
 */
package com.example.henri5.data.model

enum class JobStatus {
    PENDING,
    ACCEPTED,
    IN_PROGRESS,
    COMPLETED,
    CANCELLED
}
