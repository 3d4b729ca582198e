/*
 * Payment methods of a job request; WALLET is the only value.
 */
package com.example.henri5.data.models

enum class PaymentMethod {
    WALLET
}
