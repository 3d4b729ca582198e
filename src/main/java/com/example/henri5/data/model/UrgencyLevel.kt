/*
 * Urgency choices for a job request; JobRequest defaults to NORMAL.
 */
package com.example.henri5.data.model

enum class UrgencyLevel {
    LOW,
    NORMAL,
    HIGH,
    URGENT
}
