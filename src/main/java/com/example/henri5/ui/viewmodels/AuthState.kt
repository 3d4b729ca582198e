/*
 * A snapshot of sign-in progress: the user, onboarding need, loading state, verification id,
 * code-sent flag and error. The defaults describe a signed-out, idle state.
 */
package com.example.henri5.ui.viewmodels

import com.example.henri5.data.model.User

data class AuthState(
    val isAuthenticated: Boolean = false,
    val user: User? = null,
    val needsOnboarding: Boolean = false,
    val isLoading: Boolean = false,
    val verificationId: String? = null,
    val codeSent: Boolean = false,
    val error: String? = null
)
