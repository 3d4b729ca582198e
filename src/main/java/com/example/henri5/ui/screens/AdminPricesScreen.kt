/*
 * Lists service prices from AdminPricesViewModel and lets the admin change each base price, or
 * apply the configured inflation rate to all active prices. Error and success texts come from the
 * view model's flows and show above the list. PriceRow keeps the edited text locally and hands the
 * parsed number to onSave, which calls updateServicePrice with that price's id.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.model.ServicePrice
import com.example.henri5.data.repository.PriceRepository
import com.example.henri5.ui.viewmodels.AdminPricesViewModel

/**
 * Precios de los servicios: cada uno editable, y el ajuste por inflación de todos los activos.
 */
@Composable
fun AdminPricesScreen(onNavigateBack: () -> Unit, viewModel: AdminPricesViewModel = viewModel()) {
    // Each flow is collected as Compose state, so new prices, config or messages recompose the
    // screen.
    val prices by viewModel.servicePrices.collectAsState()
    val config by viewModel.priceConfig.collectAsState()
    val error by viewModel.error.collectAsState()
    val successMessage by viewModel.successMessage.collectAsState()
    PlainScreen("Precios", onNavigateBack, scroll = false) {
        Button(onClick = { viewModel.adjustPricesForInflation() }, modifier = Modifier.fillMaxWidth()) {
            // Shows 0.0 while config is still null.
            Text("Ajustar por inflación (${config?.inflationRate ?: 0.0}%)")
        }
        error?.let { Text(it, color = Color(0xFFD32F2F)) }
        successMessage?.let { Text(it, color = Color(0xFF2E7D32)) }
        LazyColumn {
            // Keying by id keeps each row's edit text with its own price when the list changes.
            items(prices, key = { it.id }) { price -> PriceRow(price) { viewModel.updateServicePrice(price.id, it) } }
        }
    }
}

@Composable
private fun PriceRow(price: ServicePrice, onSave: (Double) -> Unit) {
    // Keying remember on basePrice resets the text whenever the stored price changes, such as
    // after a save or an inflation adjustment. "%.0f" rounds half up, e.g. 1250.75 shows "1251".
    var text by remember(price.basePrice) { mutableStateOf("%.0f".format(price.basePrice)) }
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(
            "${price.serviceName} (${price.category}) · ${PriceRepository().formatPrice(price.basePrice, price.currency)}",
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(12.dp, 8.dp, 12.dp, 0.dp)
        )
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text("Nuevo precio") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(160.dp)
            )
            // Text that does not parse, such as "" or "12,5", is saved as 0.0.
            Button(onClick = { onSave(text.toDoubleOrNull() ?: 0.0) }) { Text("Guardar") }
        }
    }
}
