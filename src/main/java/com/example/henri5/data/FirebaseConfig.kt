package com.example.henri5.data

import com.google.firebase.firestore.FirebaseFirestore

/**
 * Punto único de acceso a Firestore para los repositorios.
 */
object FirebaseConfig {
    val firestore: FirebaseFirestore
        get() = FirebaseFirestore.getInstance()
}
