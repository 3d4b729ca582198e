/*
 * Builds the settings menu as one button per destination, each navigating by route string on the
 * NavHostController. Also defines PlainScreen, the top-bar-and-column frame the menu sits in.
 * PlainScreen applies the Scaffold's inner padding before its own, and makes the column scrollable
 * only when asked.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.henri5.navigation.Screen

/**
 * The place help, the terms and the network diagnostic are reached from.
 */
@Composable
fun SettingsScreen(navController: NavHostController) {
    // Back pops the stack instead of navigating to a route, so it returns to whichever screen
    // opened settings.
    PlainScreen("Configuración", { navController.popBackStack() }) {
        // Two routes come from Screen, while the terms route is a plain string. Every one must
        // equal a route registered in the navigation graph, or navigate throws.
        listOf(
            "Ayuda" to Screen.Help.route,
            "Términos y Condiciones" to "terms_and_conditions",
            "Diagnóstico de Red" to Screen.NetworkDiagnostic.route
        ).forEach { (label, route) ->
            Button(
                onClick = { navController.navigate(route) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1565C0))
            ) { Text(label) }
        }
    }
}

/**
 * Top bar with a back arrow over a column: the frame of the settings, help, terms, diagnostic and
 * admin screens. Screens that hold a lazy list pass scroll = false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PlainScreen(title: String, onBack: () -> Unit, scroll: Boolean = true, content: @Composable ColumnScope.() -> Unit) {
    // The Scaffold hands its bar height over as paddingValues, and applying them first keeps the
    // column from sitting under the top bar. verticalScroll is added last and only when scroll is
    // true, because a vertically scrolling column cannot measure a LazyColumn inside it, which
    // needs a bounded height.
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
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF3F4F6))
                .padding(paddingValues)
                .padding(16.dp)
                .then(if (scroll) Modifier.verticalScroll(rememberScrollState()) else Modifier),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
}
