/*
 * Lets a client browse services by category: a row of category chips sets a filter, and a lazy
 * list of cards shows each matching service with its formatted price. Both data paths go through
 * ServicePricesViewModel. Its collected price flow drives recomposition, and filtering for a named
 * category is delegated to getServicesByCategory. The file also holds the gradient and the
 * ServicesColumn frame that the service detail screen reuses.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.ui.viewmodels.ServicePricesViewModel

private val serviceCategories = listOf(
    "Todos", "Limpieza", "Plomería", "Electricidad", "Refrigeración", "Cerrajería", "Fumigación", "Pintura"
)

/**
 * The active services of a category ("Todos" shows all) with their prices; a tap hands the
 * service name to onServiceClick.
 */
@Composable
fun ServicesScreen(
    onServiceClick: (String) -> Unit,
    onBackClick: () -> Unit,
    initialCategory: String = "Todos"
) {
    val viewModel: ServicePricesViewModel = viewModel()
    val servicePrices by viewModel.servicePrices.collectAsState()
    // remember reads initialCategory only on first composition, so a later, different argument
    // does not change the selection.
    var category by remember { mutableStateOf(initialCategory) }
    val services = if (category == "Todos") servicePrices.filter { it.isActive } else viewModel.getServicesByCategory(category)

    ServicesColumn(onBackClick) {
        Text("Servicios: $category", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items have no key, so they are keyed by position, which stays stable because the
            // list is fixed.
            items(serviceCategories) { item ->
                val selected = item == category
                // Modifier order matters: background comes before clickable and padding, so the
                // rounded fill and the tap area both cover the padded chip.
                Text(
                    text = item,
                    color = if (selected) Color(0xFF0D47A1) else Color.White,
                    modifier = Modifier
                        .background(if (selected) Color.White else Color.White.copy(alpha = 0.2f), RoundedCornerShape(16.dp))
                        .clickable { category = item }
                        .padding(horizontal = 14.dp, vertical = 8.dp)
                )
            }
        }
        // The message and the list are both emitted; with no services the list simply draws
        // nothing under the text.
        if (services.isEmpty()) {
            Text("No hay servicios disponibles en esta categoría", color = Color.White)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A tap passes serviceName rather than id, which is what the detail screen looks
            // services up by.
            items(services, key = { it.id }) { service ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onServiceClick(service.serviceName) },
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the name column the leftover width, so a long name
                        // wraps instead of pushing the price out of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(service.serviceName, color = Color(0xFF1F2937), fontWeight = FontWeight.Bold)
                            Text(service.category, color = Color(0xFF6B7280), fontSize = 12.sp)
                        }
                        // The view model formats the price for each card on every recomposition.
                        Text(
                            viewModel.getFormattedServicePrice(service.id),
                            color = Color(0xFF43A047),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/** Blue gradient of the client's service screens. */
internal val servicesGradient = Brush.verticalGradient(
    colorStops = arrayOf(0.0f to Color(0xFF1565C0), 0.8f to Color(0xFF1976D2), 1.0f to Color(0xFF0D133D)),
    startY = 0f,
    endY = 1200f
)

/** The gradient column with "← Atrás" at its top: the frame of the services list and the service detail. */
@Composable
internal fun ServicesColumn(onBackClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // servicesGradient ends at a fixed endY in pixels. With the default clamp tile mode,
    // everything below that point keeps the last stop's colour.
    Column(
        modifier = Modifier.fillMaxSize().background(servicesGradient).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        TextButton(onClick = onBackClick) {
            Text("← Atrás", color = Color.White, fontWeight = FontWeight.Medium)
        }
        // content runs in ColumnScope after the back button, so callers' children get the same
        // 12.dp spacing and can use ColumnScope modifiers.
        content()
    }
}
