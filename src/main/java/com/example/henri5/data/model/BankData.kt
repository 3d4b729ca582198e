/*
 * Serializable bank account record holding bank name, account type, number and holder as strings.
 */
package com.example.henri5.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field.
 */
@Serializable
data class BankData(
    val bankName: String = "",

    val accountType: String = "",

    val accountNumber: String = "",

    val accountHolder: String = ""

)
