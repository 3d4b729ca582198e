/*
 * Renders the service-address section of a booking card from state holders and callbacks that the
 * caller owns, so every edit here is visible to the caller. The address text field writes straight
 * into the shared address state. The location button hands the permission launcher, coroutine
 * scope, location service and the latitude, longitude, address and loading states to
 * getCurrentLocation. The map button is drawn but disabled.
 */
package com.example.henri5.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.henri5.data.LocationService

import kotlinx.coroutines.CoroutineScope

/**
 * Texto del botón del selector de mapa, que aún está deshabilitado.
 */
@Composable
private fun BookingSecondaryLabel() = Text("Mapa (Próximamente)", fontSize = 12.sp, textAlign = TextAlign.Center)

/**
 * Holds no state of its own. Each MutableState field is read during composition, so a write to one
 * of them from here, from getCurrentLocation or from the caller recomposes whatever reads it.
 */
class BookingCardContent(
    private val address: MutableState<String>,
    private val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val scope: CoroutineScope,
    private val locationService: LocationService,
    private val onNavigateToMapPicker: () -> Unit,
    private val isGettingLocation: MutableState<Boolean>,
    private val locationPermissionGranted: MutableState<Boolean>,
    private val clientLatitude: MutableState<Double>,
    private val clientLongitude: MutableState<Double>
) {
    @Composable
    fun invoke(composeColumnScope: ColumnScope) {
        composeColumnScope.apply {
            // Dirección
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Centering vertically keeps the icon and its bold caption on one line, with an 8
                // dp gap between them. The icon has no content description, so accessibility
                // services read only the caption.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.LocationOn,
                        contentDescription = null,
                        tint = Color(0xFF1976D2)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("Dirección del servicio", fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(8.dp))
                // A controlled field: each keystroke writes to address.value, and the next
                // composition reads it back. Text that getCurrentLocation puts into the same state
                // shows up here and can then be edited.
                OutlinedTextField(
                    value = address.value,
                    onValueChange = { address.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Ingresa la dirección") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color(0xFF1F2937),
                        unfocusedTextColor = Color(0xFF1F2937),
                        cursorColor = Color(0xFF1976D2),
                        focusedBorderColor = Color(0xFF1976D2),
                        unfocusedBorderColor = Color(0xFFD1D5DB),
                        focusedPlaceholderColor = Color(0xFF6B7280),
                        unfocusedPlaceholderColor = Color(0xFF6B7280)
                    )
                )
                Spacer(Modifier.height(8.dp))
                // Both buttons use weight(1f), so each takes half of the row width after the 8 dp
                // gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Disabled whenever isGettingLocation is true, so a second tap cannot start
                    // another getCurrentLocation call while that flag is set.
                    Button(
                        onClick = {
                            getCurrentLocation(
                                locationPermissionLauncher,
                                scope,
                                locationPermissionGranted,
                                isGettingLocation,
                                locationService,
                                clientLatitude,
                                clientLongitude,
                                address
                            )
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !isGettingLocation.value,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
                    ) {
                        // Receives the state holder rather than its value, so the label can change
                        // with the loading flag.
                        BookingButtonLabel(isGettingLocation)
                    }
                    // With enabled = false the button ignores taps, so onNavigateToMapPicker is
                    // not called from here. It only keeps the row layout and the green colour.
                    Button(onClick = { onNavigateToMapPicker() }, modifier = Modifier.weight(1f), enabled = false, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))) {
                        // Smaller, centered text so the longer label fits in half of the row.
                        BookingSecondaryLabel()
                    }
                }
            }
        }
    }
}
