/*
 * Outcome of an authentication attempt: success flag plus optional user, error and message.
 */
package com.example.henri5.data.repository

import com.example.henri5.data.model.User

data class SimpleAuthResult(
    val success: Boolean,
    val user: User? = null,
    val error: String? = null,
    val message: String? = null
)
