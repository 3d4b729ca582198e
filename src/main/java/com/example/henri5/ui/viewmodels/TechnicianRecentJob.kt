/*
 * Holds one technician job summary, every field kept as a string.
 */
package com.example.henri5.ui.viewmodels

data class TechnicianRecentJob(
    val id: String,
    val serviceName: String,
    val clientName: String,
    val date: String,
    val amount: String,
    val status: String
)
