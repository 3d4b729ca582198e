package com.example.henri5.ui.screens

import androidx.compose.runtime.Composable

/**
 * The map alone: a tap marks a point and shows its coordinates; nothing is handed back.
 */
@Composable
fun GoogleMapsScreen(onNavigateBack: () -> Unit) {
    MapPickerContent("Mapa", onNavigateBack, onLocationSelected = null)
}
