package com.example.henri5.data.model

import kotlinx.serialization.Serializable

/**
 * Personal reference.
 */
@Serializable
data class Reference(
    val name: String = "",
    val phone: String = "",
    val relationship: String = "",
    val yearsKnown: Int = 0
)
