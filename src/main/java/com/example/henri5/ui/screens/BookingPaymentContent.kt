/*
 * Renders a Compose payment summary for a booking: the observed user's wallet balance, the service
 * cost, the balance left after paying, and a status line saying whether that balance covers the
 * cost. A BookingPaymentContent instance holds the price twice, as a number for the arithmetic and
 * as ready-made text for display, plus a State holding the user, and calling the instance emits
 * the whole card. Because the user is read through State.value during composition, a change to
 * that State recomposes the card, so the balance, remainder, colours and message are refreshed
 * together.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.henri5.data.model.User

/**
 * Holds no mutable state of its own. priceValue drives the remainder and the sufficient or
 * insufficient choice, while servicePrice is only displayed, so both must describe the same cost
 * for the card to add up.
 */
class BookingPaymentContent(
    private val priceValue: Double,
    private val currentUser: State<User?>,
    private val servicePrice: String
) {
    /**
     * Declared as operator invoke so an instance can be called like a composable function. The
     * scope argument is not read, and the content is laid out in its own padded Column.
     */
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.layout.ColumnScope) {
        // Everything below stacks top to bottom with 16 dp padding and start alignment, and the 12
        // and 8 dp spacers set the gaps between rows.
        Column(
            modifier = androidx.compose.ui.Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Encabezado de Billetera
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // contentDescription is null, so accessibility services skip the icon and rely on
                // the title text next to it.
                Icon(
                    Icons.Default.AccountBalanceWallet,
                    contentDescription = null,
                    tint = Color(0xFF1976D2)
                )
                Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
                Text(
                    "Información de Pago",
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
            }
            
            Spacer(modifier = androidx.compose.ui.Modifier.height(12.dp))
            
            // Saldo Actual
            Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("Saldo actual:", color = Color.Gray, fontSize = 14.sp)
                // A null user shows 0.0 Bs. The balance is printed with Kotlin's default Double
                // text, so 50.0 appears as "50.0 Bs", unlike the two-decimal remainder below.
                Text(
                    "${currentUser.value?.walletBalance ?: 0.0} Bs",
                    color = Color(0xFF43A047),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
            }
            
            Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))
            
            // Costo del Servicio
            Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("Costo del servicio:", color = Color.Gray, fontSize = 14.sp)
                Text(
                    servicePrice,
                    color = Color(0xFF1976D2),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
            }
            
            Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))
            
            // Saldo Después
            val remainingBalance = (currentUser.value?.walletBalance ?: 0.0) - priceValue
            // remainingBalance is computed from priceValue, never from the servicePrice text, and
            // a null user counts as a 0.0 balance. With a balance of 50.0 and a price of 80.0 it
            // is -30.0, so this row turns red and the warning below is shown. It is shown to the
            // cent, e.g. "-30.00 Bs", so binary rounding residue never reaches the screen.
            Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("Saldo después:", color = Color.Gray, fontSize = 14.sp)
                // "%.2f" formats with the device's default locale, so the decimal separator may be
                // a comma, e.g. "-30,00 Bs".
                Text(
                    "${"%.2f".format(remainingBalance)} Bs",
                    color = if (remainingBalance >= 0) Color(0xFF43A047) else Color(0xFFE53935),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
            }
            
            // Mensaje según si el saldo alcanza
            if (remainingBalance >= 0) {
                // Zero counts as enough: a balance of 80.0 against a price of 80.0 leaves 0.0,
                // which gives the green tick and the sufficient message.
                Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = androidx.compose.ui.Modifier.size(16.dp),
                        tint = Color(0xFF43A047)
                    )
                    Spacer(modifier = androidx.compose.ui.Modifier.width(4.dp))
                    Text(
                        "Saldo suficiente para agendar",
                        color = Color(0xFF43A047),
                        fontSize = 12.sp
                    )
                }
            } else {
                // Reached only for a negative remainder, the same test that picks red for the
                // amount above, so the amount's colour and the message always agree.
                Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Default.Warning,
                        contentDescription = null,
                        modifier = androidx.compose.ui.Modifier.size(16.dp),
                        tint = Color(0xFFE53935)
                    )
                    Spacer(modifier = androidx.compose.ui.Modifier.width(4.dp))
                    Text(
                        "Saldo insuficiente",
                        color = Color(0xFFE53935),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
