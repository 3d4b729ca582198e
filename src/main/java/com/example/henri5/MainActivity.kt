package com.example.henri5

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import com.example.henri5.data.HenriNotificationManager
import com.example.henri5.navigation.NavGraph
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sin google-services.json: Firebase se inicia con opciones de relleno (no son claves reales)
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(
                this,
                FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setProjectId("henri5-local")
                    .setApiKey("placeholder-api-key")
                    .build()
            )
        }
        // Registra los canales de notificación antes de cualquier aviso
        HenriNotificationManager(this)
        setContent { NavGraph(rememberNavController()) }
    }
}
