/*
 * Shows one service, looked up by name in the shared price list, with its category and formatted
 * price, inside the gradient frame from ServicesColumn. The price flow is collected so that a list
 * arriving later recomposes the screen. The lookup is remembered against both the list and the
 * requested name. The resulting price string then decides whether booking is allowed.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.ui.viewmodels.ServicePricesViewModel

/**
 * One service with its price. "Reservar" hands name and formatted price to onBookService; an
 * unknown service shows "Precio no disponible" and cannot be booked.
 */
@Composable
fun ServiceDetailScreen(
    subServiceId: String,
    onBookService: (String, String) -> Unit,
    onBackClick: () -> Unit
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions share it for as long as that owner lives.
    val viewModel: ServicePricesViewModel = viewModel()
    // Read so the screen recomposes once the prices arrive.
    val servicePrices by viewModel.servicePrices.collectAsState()
    // The list is a key as well as the name, so a null found before the prices arrive is
    // recomputed once they do. The argument is matched by name, so it must equal serviceName and
    // not the id.
    val service = remember(servicePrices, subServiceId) { viewModel.findServiceByName(subServiceId) }
    // The price is looked up by the found service's id. With no match the fallback text is used,
    // and the button below compares against the same literal, so the two strings must stay
    // identical.
    val price = service?.let { viewModel.getFormattedServicePrice(it.id) } ?: "Precio no disponible"

    ServicesColumn(onBackClick) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Falls back to the requested name when the lookup failed, so an unmatched service
                // still shows what was asked for.
                Text(service?.serviceName ?: subServiceId, color = Color(0xFF1F2937), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                service?.let { Text("Categoría: ${it.category}", color = Color(0xFF6B7280)) }
                Text(price, color = Color(0xFF43A047), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Enabled only when a service was found and its price formatted to something other than
        // the fallback text. The onClick repeats the null check because the captured service is
        // nullable.
        Button(
            onClick = { service?.let { onBookService(it.serviceName, price) } },
            enabled = service != null && price != "Precio no disponible",
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF43A047))
        ) {
            Text("Reservar", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
