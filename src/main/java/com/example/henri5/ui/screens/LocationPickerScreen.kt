package com.example.henri5.ui.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * The map picker with the device's location offered as well.
 */
@Composable
fun LocationPickerScreen(
    navController: NavHostController,
    onLocationSelected: (Double, Double, String) -> Unit
) {
    MapPickerContent("Seleccionar Ubicación", { navController.popBackStack() }, onLocationSelected, useDeviceLocation = true)
}
