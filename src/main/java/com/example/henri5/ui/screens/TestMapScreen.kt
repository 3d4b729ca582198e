/*
 * Shows a Google Map beside a diagnostics panel, using Compose state that a one-time effect and
 * the map's callbacks fill in. On first composition a LaunchedEffect reads the manifest meta-data
 * key and checks Google Play Services, then publishes the results as a list of text lines. The map
 * reports its load through onMapLoaded, which flips the flag that hides the loading overlay and
 * updates the status card. The panel below the map re-renders whenever mapLoaded, mapError or
 * diagnosticInfo change.
 */
package com.example.henri5.ui.screens

import android.content.pm.PackageManager
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapType
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.rememberCameraPositionState

@Composable
fun TestMapScreen() {
    val context = LocalContext.current
    // Holds the manifest meta-data value, or null until the effect runs or when the key is absent.
    var apiKey by remember { mutableStateOf<String?>(null) }
    var mapLoaded by remember { mutableStateOf(false) }
    var mapError by remember { mutableStateOf<String?>(null) }
    // Empty until the effect finishes, so the card first shows only its headings.
    var diagnosticInfo by remember { mutableStateOf<List<String>>(emptyList()) }
    
    // A Unit key makes this run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // Get API Key from manifest
        try {
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // If the application has no meta-data, this is null and the next call throws a
            // NullPointerException. The outer catch then replaces all diagnostics with a single
            // error line.
            val bundle = appInfo.metaData
            apiKey = bundle.getString("com.google.android.geo.API_KEY")
            
            val diagnostics = mutableListOf<String>()
            diagnostics.add("✓ API Key encontrada: ${if (apiKey != null) "SÍ" else "NO"}")
            // Only the first 10 characters are shown. When the key is missing, the string template
            // renders the text "null" followed by the dots.
            diagnostics.add("✓ API Key: ${apiKey?.take(10)}...")
            diagnostics.add("✓ Package: ${context.packageName}")
            diagnostics.add("✓ Google Play Services: Verificando...")
            
            // Check Google Play Services availability
            try {
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
                // Any result other than ConnectionResult.SUCCESS is shown as its raw integer code.
                diagnostics.add("✓ Google Play Services: ${if (resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS) "Disponible" else "Error: $resultCode"}")
            } catch (e: Exception) {
                diagnostics.add("✗ Google Play Services: Error - ${e.message}")
            }
            
            // The list is assigned in one step after it is built, so the card recomposes once with
            // every line.
            diagnosticInfo = diagnostics
            
            // Log to console
            Log.d("TestMap", "TestMapScreen initialized")
            Log.d("TestMap", "API Key: ${if (apiKey != null) "present" else "null"}")
            Log.d("TestMap", "Package: ${context.packageName}")
            
        } catch (e: Exception) {
            Log.e("TestMap", "Error getting app info", e)
            // On failure, this single line replaces any partial diagnostics.
            diagnosticInfo = listOf("✗ Error obteniendo información: ${e.message}")
        }
    }
    
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Text(
            text = "Mapa de Prueba",
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.headlineMedium
        )
        
        // The weight gives the map whatever height is left after the title and the diagnostics
        // card.
        Box(modifier = Modifier.fillMaxSize().weight(1f)) {
            // The initializer sets the start camera only once. It uses the literal coordinates at
            // zoom 15, and later camera moves by the user are kept.
            val cameraPositionState = rememberCameraPositionState {
                position = CameraPosition.fromLatLngZoom(LatLng(19.4326, -99.1332), 15f)
            }
            
            // The overlays below are declared after the map in the same Box, so they draw on top
            // of it.
            GoogleMap(
                modifier = Modifier.fillMaxSize(),
                cameraPositionState = cameraPositionState,
                properties = MapProperties(isMyLocationEnabled = false, mapType = MapType.NORMAL),
                uiSettings = MapUiSettings(compassEnabled = true, myLocationButtonEnabled = false, zoomControlsEnabled = true),
                onMapClick = { latLng ->
                    Log.d("TestMap", "Map clicked at: $latLng")
                },
                onMapLoaded = {
                    mapLoaded = true
                    mapError = null
                    Log.d("TestMap", "Map loaded successfully")
                }
            )
            
            // Show loading indicator
            if (!mapLoaded && mapError == null) {
                // Shown while the map has not loaded and no error is recorded. It disappears once
                // onMapLoaded sets mapLoaded.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Cargando mapa de prueba...")
                }
            }
            
            // Show error if any
            if (mapError != null) {
                // Shown whenever mapError is non-null. It replaces the loading overlay, because
                // that overlay requires mapError to be null.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Error: $mapError",
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
        
        // Diagnóstico completo
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // Mirrors the same state as the overlays in text form, so the status stays readable
            // even if the map area is blank.
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = "🔍 DIAGNÓSTICO COMPLETO",
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(8.dp))
                
                // Reads mapLoaded, so this line switches to the loaded label on the recomposition
                // after onMapLoaded.
                Text(
                    text = "Estado del Mapa: ${if (mapLoaded) "✓ CARGADO" else "✗ NO CARGADO"}"
                )
                
                // The Elvis operator prints the fallback label when mapError is null.
                Text(
                    text = "Error: ${mapError ?: "Ninguno"}"
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                Text(
                    text = "Información del Sistema:",
                    style = MaterialTheme.typography.titleSmall
                )
                
                // Renders one line per diagnostic string. It renders nothing while the list is
                // still empty.
                diagnosticInfo.forEach { info ->
                    Text(
                        text = info,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(vertical = 2.dp)
                    )
                }
                
                Spacer(modifier = Modifier.height(8.dp))
                
                Text(
                    text = "💡 SOLUCIONES RECOMENDADAS:",
                    style = MaterialTheme.typography.titleSmall
                )
                
                // These four suggestion lines are fixed text and do not depend on any state.
                Text(
                    text = "1. Verificar API Key en Google Cloud Console",
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = "2. Comprobar restricciones de la API Key",
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = "3. Limpiar caché de Google Maps",
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = "4. Verificar conexión a internet",
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
