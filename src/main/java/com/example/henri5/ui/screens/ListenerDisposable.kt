package com.example.henri5.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.firestore.ListenerRegistration

/**
 * Helper para manejar la limpieza del listener en un DisposableEffect
 */
class ListenerDisposable(private val listener: ListenerRegistration) : DisposableEffectResult {

    /**
     * Runs when the effect leaves composition, stopping further Firestore snapshot callbacks.
     */
    override fun dispose() {
        listener.remove()
    }
}
