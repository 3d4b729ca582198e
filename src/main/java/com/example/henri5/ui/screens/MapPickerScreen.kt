/*
 * Lets the user choose a point on a Google map, either by tapping it or, when device location is
 * enabled, by asking for location permissions and reading the current position. Both paths write
 * the same two pieces of remembered state, the selected LatLng and its display text, and these
 * drive the marker, the hint line and the confirm button. MapPickerScreen and LocationPickerScreen
 * differ only in their title and in whether the device-location button is shown. Both go back by
 * popping the navigation stack.
 */
package com.example.henri5.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.henri5.data.LocationService
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import kotlinx.coroutines.launch

/**
 * Plain map picker. The device-location button stays hidden because useDeviceLocation keeps its
 * false default.
 */
@Composable
fun MapPickerScreen(
    navController: NavHostController,
    onLocationSelected: (Double, Double, String) -> Unit
) {
    MapPickerContent("Seleccionar en el Mapa", { navController.popBackStack() }, onLocationSelected)
}

/**
 * A map where a tap picks a point. With onLocationSelected a confirm button hands the point and
 * its text back; with useDeviceLocation a button picks the device's location through
 * LocationService instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MapPickerContent(
    title: String,
    onBack: () -> Unit,
    onLocationSelected: ((Double, Double, String) -> Unit)?,
    useDeviceLocation: Boolean = false
) {
    val context = LocalContext.current
    // Tied to this composition, so a location lookup that is still running is cancelled if the
    // screen leaves.
    val scope = rememberCoroutineScope()
    // Null until a tap or a device fix sets it. It decides whether a marker is drawn and whether
    // confirm is enabled.
    var selected by remember { mutableStateOf<LatLng?>(null) }
    // Blank means nothing has been chosen yet, and the hint text is shown in its place.
    var address by remember { mutableStateOf("") }
    // Starts at a fixed point at zoom 12. Only a device fix moves the camera, to zoom 15; map taps
    // leave the camera where it is.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(LatLng(19.4326, -99.1332), 12f)
    }

    // Asked each time; when the permission is already held the result comes at once. Without it
    // LocationService returns null and the message below is shown.
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // The granted map is not read, so the lookup is tried whichever way the user answered.
        scope.launch {
            val location = LocationService(context).getCurrentLocation()
            if (location != null) {
                // A fix both selects the point and recenters on it, so the marker comes into view.
                val point = LatLng(location.latitude, location.longitude)
                selected = point
                address = "Ubicación actual: ${location.latitude}, ${location.longitude}"
                cameraPositionState.position = CameraPosition.fromLatLngZoom(point, 15f)
            } else {
                // Any earlier selection is kept; only the text changes.
                address = "No se pudo obtener la ubicación"
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF1565C0))
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                GoogleMap(
                    modifier = Modifier.fillMaxSize(),
                    cameraPositionState = cameraPositionState,
                    onMapClick = { latLng ->
                        selected = latLng
                        address = "Ubicación seleccionada: ${latLng.latitude}, ${latLng.longitude}"
                    }
                ) {
                    // Drawn only while a point is selected. A new tap or fix replaces the point,
                    // so there is at most one marker.
                    selected?.let { Marker(state = MarkerState(position = it), title = address) }
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(address.ifBlank { "Toca el mapa para elegir un punto" })
                if (useDeviceLocation) {
                    Button(
                        onClick = {
                            locationPermissionLauncher.launch(
                                arrayOf(
                                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                                )
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
                    ) { Text("Usar mi ubicación actual") }
                }
                // Hidden when no callback is given. The third argument is the display text, so a
                // tap at 1.5, -2.25 hands back (1.5, -2.25, "Ubicación seleccionada: 1.5, -2.25").
                if (onLocationSelected != null) {
                    Button(
                        onClick = { selected?.let { onLocationSelected(it.latitude, it.longitude, address) } },
                        enabled = selected != null,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0))
                    ) { Text("Confirmar ubicación") }
                }
            }
        }
    }
}
