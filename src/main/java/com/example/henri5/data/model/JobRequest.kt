package com.example.henri5.data.model

import com.example.henri5.data.models.PaymentMethod
import java.time.LocalDateTime

/**
 * A client's request for a service, as JobRequestRepository stores it in the jobRequests
 * collection. Optional fields stay null until the step that sets them has happened.
 */
data class JobRequest(
    val id: String = "",
    val clientId: String = "",
    val clientName: String = "",
    val clientPhone: String = "",
    val technicianId: String? = null,
    val technicianName: String? = null,
    val serviceType: String = "",
    val serviceName: String = "",
    val description: String = "",
    val address: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val amount: Double = 0.0,
    val urgencyLevel: UrgencyLevel = UrgencyLevel.NORMAL,
    val status: JobStatus = JobStatus.PENDING,
    val scheduledDate: LocalDateTime? = null,
    val estimatedDuration: Int = 0,
    val createdAt: LocalDateTime = LocalDateTime.now(),
    val updatedAt: LocalDateTime = LocalDateTime.now(),
    val acceptedAt: LocalDateTime? = null,
    val startedAt: LocalDateTime? = null,
    val completedAt: LocalDateTime? = null,
    val cancelledAt: LocalDateTime? = null,
    val cancellationReason: String? = null,
    val clientRating: Int? = null,
    val clientComment: String? = null,
    val technicianRating: Int? = null,
    val technicianComment: String? = null,
    val paymentStatus: PaymentStatus = PaymentStatus.PENDING,
    val paymentMethod: PaymentMethod = PaymentMethod.WALLET
)
