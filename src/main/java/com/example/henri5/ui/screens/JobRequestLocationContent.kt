/*
 * Shows a job's address and, when it has coordinates, the coordinates as text, a button that opens
 * them in a maps app, and a card with distance info from the signed-in user's position. The click
 * handler first targets the Google Maps package and falls back to any app that handles geo URIs.
 */
package com.example.henri5.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.henri5.data.LocationService
import com.example.henri5.data.model.JobRequest
import com.example.henri5.ui.viewmodels.AuthViewModel

class JobRequestLocationContent(
    private val jobRequest: JobRequest,
    private val context: Context,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke() {
        InfoRow("Dirección", jobRequest.address)
        // Both values must be nonzero: if either is exactly 0.0, only the address row shows, with
        // no coordinates, map button or distance card.
        if (jobRequest.latitude != 0.0 && jobRequest.longitude != 0.0) {
            // String.format uses the default locale, so 10.5 gives "10.500000" or "10,500000"
            // depending on the device.
            val latText = "%.6f".format(jobRequest.latitude)
            val lngText = "%.6f".format(jobRequest.longitude)
            InfoRow("Coordenadas", "$latText, $lngText")
            Spacer(modifier = Modifier.height(8.dp))
            // The lambda is rebuilt only when the job or context changes, so taps use the job this
            // composable was given.
            val onLocationClick = remember(jobRequest, context) {
                {
                    // For latitude 1.5, longitude 2.0 and address X this yields
                    // geo:1.5,2.0?q=1.5,2.0(X), where the text in parentheses labels the pin.
                    val uri = "geo:${jobRequest.latitude},${jobRequest.longitude}?q=${jobRequest.latitude},${jobRequest.longitude}(${jobRequest.address})"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    // Restricting the intent to this package makes startActivity throw when that
                    // app is absent, which sends control to the catch below.
                    intent.setPackage("com.google.android.apps.maps")
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // Maps app not available: let any handler open the geo URI; with no
                        // handler at all the tap does nothing.
                        val fallbackIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        try {
                            context.startActivity(fallbackIntent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                }
            }
            Button(
                onClick = onLocationClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2))
    ) {
                ViewOnMapLabel()
            }
            Spacer(modifier = Modifier.height(8.dp))
            val currentUser = authViewModel.currentUser.value
            // The null check on latitude also smart-casts currentUser to non-null for the
            // longitude check; without a stored user position the distance card is skipped.
            if (currentUser?.latitude != null && currentUser.longitude != null) {
                val distanceInfo = LocationService(context).getDistanceInfo(
                    currentUser.latitude,
                    currentUser.longitude,
                    jobRequest.latitude, jobRequest.longitude
                )
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFF0F9FF))
                ) {
                    DistanceLabel(distanceInfo)
                }
            }
        }
    }
}
