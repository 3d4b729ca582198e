package com.example.henri5.data.model

/**
 * Stored by name in a job request's paymentStatus field (JobRequestRepository.updatePaymentStatus).
 */
enum class PaymentStatus {
    PENDING,
    PAID,
    REFUNDED
}
