/*
 * Builds the app's home screen in Jetpack Compose, along with the small composables it is made of.
 * A modal navigation drawer wraps a Scaffold. The top bar's menu button toggles that drawer, and
 * the bottom bar is HenriBottomNavigation with the "home" item selected. The scrolling body shows
 * a greeting, the how-it-works strip, a search row, a grid of service cards and a button card. No
 * navigation happens in this file: every tap that leads elsewhere calls one of the callbacks
 * HomeScreen receives. The menu button and every drawer entry share the drawer state and the
 * coroutine scope that animates it.
 */
package com.example.henri5.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.Engineering
import androidx.compose.material.icons.filled.FormatPaint
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PestControl
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Plumbing
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Entry point of the screen. It holds no data of its own beyond UI state, and each destination is
 * a callback. A service card whose category matches none of the seven known strings calls
 * onNavigateToServiceDetail with that category and an empty second argument. The greeting shows
 * userName, or "Usuario" when it is null. The drawer, both bars and the body are all built inside
 * this one call, so the callbacks passed in are the only link to the rest of the app.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onNavigateToServices: () -> Unit,
    onNavigateToWallet: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToHelp: () -> Unit,
    onNavigateToLimpieza: () -> Unit,
    onNavigateToPlomeria: () -> Unit,
    onNavigateToElectricidad: () -> Unit,
    onNavigateToRefrigeracion: () -> Unit,
    onNavigateToCerrajeria: () -> Unit,
    onNavigateToFumigacion: () -> Unit,
    onNavigateToPintura: () -> Unit,
    onNavigateToPendingServices: () -> Unit,
    onNavigateToServiceDetail: (String, String) -> Unit,
    onLogout: () -> Unit,
    onNavigateToTechnician: () -> Unit,
    userName: String? = null
) {
    // rememberDrawerState is saveable, so the open or closed state survives recomposition and
    // configuration changes. It starts closed the first time the screen is composed.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)

    // Opening and closing the drawer are suspend calls that run an animation, so they must be
    // launched in a scope. This scope follows HomeScreen's lifetime in the composition, and
    // leaving the screen cancels any drawer animation still running.
    val scope = rememberCoroutineScope()
    // Controls whether AdminAccessDialog is composed at the end of this function. Both of that
    // dialog's buttons, and a tap outside it, set this back to false.
    var showAdminDialog by remember { mutableStateOf(false) }
    var adminTapCount by remember { mutableStateOf(0) }
    var lastTapTime by remember { mutableStateOf(0L) }

    val searchQuery = remember { mutableStateOf("") }
    val showSearchResults = remember { mutableStateOf(false) }
    
    // Read once here and handed to HowItWorksCard, which needs an Android Context to create its
    // toasts.
    val context = LocalContext.current

    // Gradiente de fondo
    val mainGradient = Brush.verticalGradient(
        colorStops = arrayOf(
            0.0f to Color(0xFF1565C0),
            0.8f to Color(0xFF1976D2),
            1.0f to Color(0xFF0D133D)
        ),
        startY = 0f,
        endY = 1200f
    )

    // The drawer wraps the whole Scaffold, so when open it covers the top bar, the body and the
    // bottom bar. closeDrawer is remembered with scope and drawerState as keys, so DrawerContent
    // receives the same lambda on every recomposition unless one of them changes.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            val closeDrawer: () -> Unit = remember(scope, drawerState) {
                { scope.launch { drawerState.close() } }
            }
            DrawerContent(
                onNavigateToProfile = onNavigateToProfile,
                onNavigateToWallet = onNavigateToWallet,
                onNavigateToHelp = onNavigateToHelp,
                onNavigateToLimpieza = onNavigateToLimpieza,
                onNavigateToPlomeria = onNavigateToPlomeria,
                onNavigateToElectricidad = onNavigateToElectricidad,
                onNavigateToRefrigeracion = onNavigateToRefrigeracion,
                onNavigateToCerrajeria = onNavigateToCerrajeria,
                onNavigateToFumigacion = onNavigateToFumigacion,
                onNavigateToPintura = onNavigateToPintura,
                onNavigateToTechnician = onNavigateToTechnician,
                onLogout = onLogout,
                onCloseDrawer = closeDrawer
            )
        }
    ) {
        // The Scaffold's own container is transparent, and the gradient is painted by the Box in
        // the content lambda instead. There, background comes before padding(paddingValues), so
        // the gradient covers the whole screen, including the area behind the transparent top bar,
        // while the Column stays clear of both bars.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                        scrolledContainerColor = Color.Transparent,
                        navigationIconContentColor = Color.White,
                        titleContentColor = Color.White
                    ),
                    navigationIcon = {
                        IconButton(onClick = {
                            scope.launch {
                                // The same button toggles: a closed drawer opens, and any other
                                // state closes it. Both calls suspend until the animation ends,
                                // which is why they run inside scope.launch rather than directly
                                // in onClick.
                                if (drawerState.isClosed) {
                                    drawerState.open()
                                } else {
                                    drawerState.close()
                                }
                            }
                        }) {
                            Icon(
                                imageVector = Icons.Default.Menu,
                                contentDescription = "Menú",
                                tint = Color.White,
                                modifier = Modifier.size(32.dp)
                            )
                        }
                    }
                )
            },
            bottomBar = {
                HenriBottomNavigation(
                    currentRoute = "home",
                    onNavigateToHome = { },
                    onNavigateToWallet = onNavigateToWallet,
                    onNavigateToPendingServices = onNavigateToPendingServices,
                    onNavigateToProfile = onNavigateToProfile
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(brush = mainGradient)
                    .padding(paddingValues)
            ) {
                // Only this Column scrolls. verticalScroll comes after padding, so the 16.dp inset
                // stays fixed at the edges and the content scrolls inside it. Within a vertical
                // scroll the available height is unbounded, so every child takes its height from
                // its content or from an explicit size, such as the fixed row height of the
                // service grid.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Sección de bienvenida con buscador
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                        shape = RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp)
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Arrangement.Start keeps the greeting block on the left, even though
                            // the Column around it centers its children.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                Column(horizontalAlignment = Alignment.Start) {
                                    Text(
                                        text = "Hola 👋",
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = Color.White
                                    )
                                    // A null userName shows "Usuario"; any non-null value is shown
                                    // unchanged.
                                    Text(
                                        text = userName ?: "Usuario",
                                        style = MaterialTheme.typography.headlineSmall,
                                        fontWeight = FontWeight.Bold,
                                        color = Color.White
                                    )
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(
                                        text = "¡Bienvenido a Henri!",
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = Color.White
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.height(16.dp))
                            // Built anew on each recomposition of this block. The list order is
                            // the left-to-right order of the steps in HowItWorksCard.
                            val howItWorksSteps = listOf(
                                HowItWorksStep(Icons.Default.Search, "Busca"),
                                HowItWorksStep(Icons.Default.AccessTime, "Programa"),
                                HowItWorksStep(Icons.Default.Engineering, "Técnico"),
                                HowItWorksStep(Icons.Default.TrendingUp, "Seguimiento")
                            )
                            HowItWorksCard(
                                steps = howItWorksSteps,
                                context = context
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Card(
                                shape = RoundedCornerShape(24.dp),
                                colors = CardDefaults.cardColors(containerColor = Color.White),
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                // padding(0.dp) adds no inset of its own inside the white card.
                                // SpaceEvenly shares out whatever width the field, spacer and
                                // button leave over. On a 300.dp card the field takes 210.dp
                                // (70%), the spacer 8.dp and the button 48.dp, so the remaining
                                // 34.dp becomes four gaps of 8.5.dp.
                                Row(
                                    modifier = Modifier.padding(0.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceEvenly
                                ) {
                                    // The typed text lives only in this local state, and each
                                    // keystroke replaces it through onValueChange and recomposes
                                    // the field. remember keeps it across recompositions, but
                                    // since it is not saveable it is lost on configuration
                                    // changes. Nothing outside this Row reads it.
                                    var searchText by remember { mutableStateOf("") }
                                    androidx.compose.material3.OutlinedTextField(
                                        value = searchText,
                                        onValueChange = { 
                                            searchText = it
                                        },
                                        placeholder = { 
                                            Text(
                                                "Buscar...",
                                                color = Color.Gray,
                                                fontSize = 13.sp
                                            ) 
                                        },
                                        leadingIcon = {
                                            Icon(
                                                Icons.Default.Search,
                                                contentDescription = null,
                                                tint = Color.Black
                                            )
                                        },
                                        trailingIcon = {
                                            Icon(
                                                Icons.Default.Mic,
                                                contentDescription = "Búsqueda por voz",
                                                tint = Color.Black,
                                                modifier = Modifier.clickable { }
                                            )
                                        },
                                        modifier = Modifier.fillMaxWidth(0.7f),
                                        colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
                                            focusedBorderColor = Color.Black,
                                            unfocusedBorderColor = Color.Gray,
                                            focusedTextColor = Color.Black,
                                            unfocusedTextColor = Color.Gray,
                                            cursorColor = Color.Blue,
                                            focusedLabelColor = Color.Black,
                                            unfocusedLabelColor = Color.Gray
                                        ),
                                        textStyle = TextStyle(
                                            color = Color.Black,
                                            fontSize = 16.sp
                                        )
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    IconButton(
                                        onClick = { },
                                        modifier = Modifier.size(48.dp)
                                    ) {
                                        Icon(
                                            Icons.Default.Schedule,
                                            contentDescription = "Servicios programados",
                                            tint = Color(0xFF1A237E),
                                            modifier = Modifier.size(32.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(24.dp))
                    // fillMaxWidth together with TextAlign.Start is what puts the title on the
                    // left. Without the full width, the Text would wrap its content and the parent
                    // Column would center it.
                    Text(
                        text = "Servicios que ofrecemos",
                        color = Color(0xFFB2EBF2),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Start,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Grilla de servicios adaptativa
                    val servicios = listOf(
                        ServiceCardData("Limpieza", Icons.Default.CleaningServices, "Limpieza residencial y comercial", "$50.000", 4500.0, 4.5, "cleaning_service"),
                        ServiceCardData("Plomería", Icons.Default.Plumbing, "Reparación de tuberías y grifos", "$80.000", 7200.0, 4.2, "plumbing_service"),
                        ServiceCardData("Electricidad", Icons.Default.Bolt, "Instalaciones y reparaciones eléctricas", "$120.000", 10800.0, 4.8, "electrical_service"),
                        ServiceCardData("Refrigeración", Icons.Default.AcUnit, "Mantenimiento de equipos de frío", "$100.000", 9000.0, 4.1, "refrigeration_service"),
                        ServiceCardData("Cerrajería", Icons.Default.Key, "Servicios de cerrajería y seguridad", "$60.000", 5400.0, 4.3, "locksmith_service"),
                        ServiceCardData("Fumigación", Icons.Default.PestControl, "Fumigación residencial y comercial", "$90.000", 8100.0, 4.6, "fumigation_service"),
                        ServiceCardData("Pintura", Icons.Default.FormatPaint, "Renovación y pintura de espacios", "$70.000", 6300.0, 4.4, "painting_service")
                    )
                    // The column count comes from the number of services: up to four give 2
                    // columns, and five or more give 3. With the seven entries listed, 7 falls
                    // through to the else branch, so columns = 3.
                    val columns = when {
                        servicios.size <= 2 -> 2
                        servicios.size <= 4 -> 2
                        servicios.size <= 6 -> 3
                        else -> 3
                    }
                    // With more than five services, every row is fixed at 380.dp tall, not only
                    // the last, because the same rowModifier is reused for each Row. With five or
                    // fewer, each row wraps its tallest card. Cards keep their own height and sit
                    // at the top of the row, since Row aligns to Top by default.
                    var rowModifier = Modifier.fillMaxWidth()
                    if (servicios.size > 5) {
                        rowModifier = rowModifier.height(380.dp)
                    }
                    // chunked splits the list into runs of columns items, and the last run may be
                    // shorter. Seven services with columns = 3 give rows of 3, 3 and 1.
                    val rows = servicios.chunked(columns)
                    // In each row's modifier, padding follows height, so the 8.dp bottom gap is
                    // taken from inside the 380.dp rather than added to it. A card's
                    // serviceCategory picks its callback. A category outside the seven strings in
                    // the when goes to onNavigateToServiceDetail.
                    rows.forEach { rowItems ->
                        Row(
                            modifier = rowModifier.padding(bottom = 8.dp),
                            horizontalArrangement = Arrangement.SpaceEvenly
                        ) {
                            // Every slot has the same weight, so each card gets an equal share
                            // of the row's width. The horizontal padding comes after it, so it
                            // sits inside that share.
                            rowItems.forEach { service ->
                                ServiceCard(
                                    service = service,
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(horizontal = 4.dp),
                                    onClick = {
                                        when (service.serviceCategory) {
                                            "cleaning_service" -> onNavigateToLimpieza()
                                            "plumbing_service" -> onNavigateToPlomeria()
                                            "electrical_service" -> onNavigateToElectricidad()
                                            "refrigeration_service" -> onNavigateToRefrigeracion()
                                            "locksmith_service" -> onNavigateToCerrajeria()
                                            "fumigation_service" -> onNavigateToFumigacion()
                                            "painting_service" -> onNavigateToPintura()
                                            else -> onNavigateToServiceDetail(service.serviceCategory, "")
                                        }
                                    }
                                )
                            }
                            // Completar con columnas vacías si la fila no está completa
                            repeat(columns - rowItems.size) {
                                // Fills the slots a short row lacks, so its cards keep the width
                                // they have in full rows. In the last row, 1 card with columns = 3
                                // leaves 2 spacers, and each of the three weight(1f) slots gets a
                                // third of the width.
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // Sección de botones centrales
                    Card(
                        shape = MaterialTheme.shapes.large,
                        colors = CardDefaults.cardColors(containerColor = Color(0xFF0E3B52)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(4.dp)
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Botones centrales
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                                horizontalArrangement = Arrangement.SpaceEvenly
                            ) {
                                Button(
                                    onClick = { },
                                    colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                                    shape = RoundedCornerShape(20.dp)
                                ) {
                                    Icon(Icons.Default.Search, contentDescription = null, tint = Color.Black)
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text("Buscar", color = Color.Black)
                                }
                                Button(
                                    onClick = { },
                                    colors = ButtonDefaults.buttonColors(containerColor = Color.Green),
                                    shape = RoundedCornerShape(20.dp)
                                ) {
                                    Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.Black)
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text("Demo", color = Color.Black)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Composed outside ModalNavigationDrawer. AlertDialog opens in its own window, so it still
    // appears above the drawer and both bars. Both callbacks here only clear showAdminDialog.
    if (showAdminDialog) {
        AdminAccessDialog(
            onConfirm = {
                showAdminDialog = false

                },
            onDismiss = { showAdminDialog = false }
        )
    }
}

/** One step of the "how it works" strip: an icon over a short label. */
data class HowItWorksStep(
    val icon: ImageVector,
    val label: String
)

/**
 * The "how it works" card: the steps in one row, in order. Tapping a step names it in a toast.
 */
@Composable
fun HowItWorksCard(
    steps: List<HowItWorksStep>,
    context: Context
) {
    /**
     * White at 15% alpha lets the gradient behind the card show through.
     */
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.15f)),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = "¿Cómo funciona?",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            // SpaceEvenly leaves equal gaps before, between and after the step columns. Each
            // column is only as wide as its wider child, the icon or the label, so steps with
            // longer labels take more room.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // One clickable column per step, in list order. An empty list leaves this row
                // empty, while the title above still shows.
                steps.forEach { step ->
                    Column(
                        modifier = Modifier.clickable {
                            // Uses the Context passed in by HomeScreen, with the step's own label
                            // as the message, so the toast text always matches the step that was
                            // tapped.
                            Toast.makeText(context, step.label, Toast.LENGTH_SHORT).show()
                        },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = step.icon,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(28.dp)
                        )
                        Text(text = step.label, color = Color.White, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * Draws one tile of the service grid: icon, title and price text, centered in a white card. The
 * caller's modifier comes first, so its weight and horizontal padding apply before clickable. As a
 * result, the 4.dp padding strips on either side are outside the tappable area. Only title, icon
 * and price are read from ServiceCardData here.
 */
@Composable
fun ServiceCard(
    service: ServiceCardData,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Card(
        modifier = modifier
            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // contentDescription is the service title, so accessibility services announce the
            // service name for the icon.
            Icon(
                imageVector = service.icon,
                contentDescription = service.title,
                modifier = Modifier.size(40.dp),
                tint = Color(0xFF0D47A1)
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Centered so that a title wrapping onto two lines stays under the icon.
            Text(
                text = service.title,
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // Shows the price string exactly as stored; no number formatting happens here.
            Text(
                text = service.price,
                color = Color(0xFF4CAF50),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

// Modal de admin
@Composable
fun AdminAccessDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Stateless: the caller decides when it is shown. A tap outside the dialog or the back button
    // calls onDismiss, the same as "Cancelar"; only "Acceder" calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onConfirm) { Text("Acceder") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
        title = { Text("Acceso de Administrador") },
        text = { Text("¿Deseas acceder al panel de administración?") }
    )
}

/**
 * One service offered on the home screen. price is the text shown on the card, and priceValue is a
 * separate number; nothing in this file derives one from the other. serviceCategory is the key
 * HomeScreen matches to choose the navigation callback for a tapped card.
 */
data class ServiceCardData(
    val title: String,
    val icon: ImageVector,
    val description: String,
    val price: String,
    val priceValue: Double,
    val rating: Double,
    val serviceCategory: String
)

/**
 * Bottom navigation bar with four fixed items. An item is selected when currentRoute equals its
 * key: "home", "wallet", "pending_services" or "profile". Any other string leaves all four
 * unselected. Each item calls its own callback on tap, even when it is already selected, so the
 * caller decides what a tap on the current screen does. Being internal, it can be used by other
 * screens in the same module.
 */
@Composable
internal fun HenriBottomNavigation(
    currentRoute: String,
    onNavigateToHome: () -> Unit,
    onNavigateToWallet: () -> Unit,
    onNavigateToPendingServices: () -> Unit,
    onNavigateToProfile: () -> Unit
) {
    /**
     * Each item below sets its own icon and text colors, so contentColor here does not decide how
     * the items look.
     */
    NavigationBar(
        containerColor = Color(0xFF0D133D),
        contentColor = Color.White
    ) {
        // Selected items draw white icons and labels, and unselected ones use a second tint. The
        // same color set is repeated for all four items, so a color change has to be made in each.
        NavigationBarItem(
            icon = { 
                Icon(
                    imageVector = Icons.Default.Home,
                    contentDescription = "Inicio",
                    modifier = Modifier.size(24.dp)
                )
            },
            label = {
                Text(
                    text = "Inicio",
                    fontSize = 12.sp
                )
            },
            selected = currentRoute == "home",
            onClick = onNavigateToHome,
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color.White,
                selectedTextColor = Color.White,
                unselectedIconColor = Color(0xFFB0BEC5),
                unselectedTextColor = Color(0xFFB0BEC5)
            )
        )

        NavigationBarItem(
            icon = { 
                Icon(
                    imageVector = Icons.Default.AccountBalanceWallet,
                    contentDescription = "Billetera",
                    modifier = Modifier.size(24.dp)
                )
            },
            label = {
                Text(
                    text = "Billetera",
                    fontSize = 12.sp
                )
            },
            selected = currentRoute == "wallet",
            onClick = onNavigateToWallet,
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color.White,
                selectedTextColor = Color.White,
                unselectedIconColor = Color(0xFFB0BEC5),
                unselectedTextColor = Color(0xFFB0BEC5)
            )
        )

        NavigationBarItem(
            icon = { 
                Icon(
                    imageVector = Icons.Default.Schedule,
                    contentDescription = "Mis Servicios",
                    modifier = Modifier.size(24.dp)
                )
            },
            label = {
                Text(
                    text = "Mis Servicios",
                    fontSize = 12.sp
                )
            },
            selected = currentRoute == "pending_services",
            onClick = onNavigateToPendingServices,
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color.White,
                selectedTextColor = Color.White,
                unselectedIconColor = Color(0xFFB0BEC5),
                unselectedTextColor = Color(0xFFB0BEC5)
            )
        )

        NavigationBarItem(
            icon = { 
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = "Perfil",
                    modifier = Modifier.size(24.dp)
                )
            },
            label = {
                Text(
                    text = "Perfil",
                    fontSize = 12.sp
                )
            },
            selected = currentRoute == "profile",
            onClick = onNavigateToProfile,
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color.White,
                selectedTextColor = Color.White,
                unselectedIconColor = Color(0xFFB0BEC5),
                unselectedTextColor = Color(0xFFB0BEC5)
            )
        )
    }
}

/**
 * Content of the navigation drawer: account entries, the seven service entries, and help and
 * logout at the bottom. Every entry's onClick first calls onCloseDrawer, which only launches the
 * close animation and returns at once, and then calls its target. Navigation therefore starts
 * while the drawer is still sliding shut.
 */
@Composable
private fun DrawerContent(
    onNavigateToProfile: () -> Unit,
    onNavigateToWallet: () -> Unit,
    onNavigateToHelp: () -> Unit,
    onNavigateToLimpieza: () -> Unit,
    onNavigateToPlomeria: () -> Unit,
    onNavigateToElectricidad: () -> Unit,
    onNavigateToRefrigeracion: () -> Unit,
    onNavigateToCerrajeria: () -> Unit,
    onNavigateToFumigacion: () -> Unit,
    onNavigateToPintura: () -> Unit,
    onNavigateToTechnician: () -> Unit,
    onLogout: () -> Unit,
    onCloseDrawer: () -> Unit
) {
    // clip comes before background, so the rounded right-hand corners also cut the dark fill. In
    // the other order, the background would be painted with square corners.
    Box(
        modifier = Modifier
            .width(280.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(topEnd = 24.dp, bottomEnd = 24.dp))
            .background(Color(0xFF0D133D)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(32.dp))
            // Opciones principales
            DrawerMenuItem(
                icon = Icons.Default.Person,
                title = "Perfil",
                onClick = { onCloseDrawer(); onNavigateToProfile() }
            )
            DrawerMenuItem(
                icon = Icons.Default.AccountBalanceWallet,
                title = "Billetera",
                onClick = { onCloseDrawer(); onNavigateToWallet() }
            )
            // Tinted differently from Perfil and Billetera, which use DrawerMenuItem's white
            // default.
            DrawerMenuItem(
                icon = Icons.Default.Build,
                title = "Soy Técnico",
                onClick = { onCloseDrawer(); onNavigateToTechnician() },
                iconTint = Color(0xFF4CAF50)
            )
            // Línea separadora y título
            Divider(
                modifier = Modifier.padding(vertical = 16.dp),
                color = MaterialTheme.colorScheme.outline
            )
            Text(
                text = "Servicios que ofrecemos",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp, top = 0.dp, bottom = 8.dp)
            )
            // Servicios disponibles
            DrawerMenuItem(
                icon = Icons.Default.CleaningServices,
                title = "Limpieza",
                onClick = { onCloseDrawer(); onNavigateToLimpieza() },
                iconTint = Color(0xFF90CAF9)
            )
            DrawerMenuItem(
                icon = Icons.Default.Plumbing,
                title = "Plomería",
                onClick = { onCloseDrawer(); onNavigateToPlomeria() },
                iconTint = Color(0xFF90CAF9)
            )
            DrawerMenuItem(
                icon = Icons.Default.ElectricalServices,
                title = "Electricidad",
                onClick = { onCloseDrawer(); onNavigateToElectricidad() },
                iconTint = Color(0xFF90CAF9)
            )
            DrawerMenuItem(
                icon = Icons.Default.AcUnit,
                title = "Refrigeración",
                onClick = { onCloseDrawer(); onNavigateToRefrigeracion() },
                iconTint = Color(0xFF90CAF9)
            )
            DrawerMenuItem(
                icon = Icons.Default.Key,
                title = "Cerrajería",
                onClick = { onCloseDrawer(); onNavigateToCerrajeria() },
                iconTint = Color(0xFF90CAF9)
            )
            DrawerMenuItem(
                icon = Icons.Default.PestControl,
                title = "Fumigación",
                onClick = { onCloseDrawer(); onNavigateToFumigacion() },
                iconTint = Color(0xFF90CAF9)
            )
            DrawerMenuItem(
                icon = Icons.Default.FormatPaint,
                title = "Pintura",
                onClick = { onCloseDrawer(); onNavigateToPintura() },
                iconTint = Color(0xFF90CAF9)
            )
            // weight(1f) takes the height left after all other entries, which pushes Ayuda and
            // Cerrar Sesión to the bottom. This relies on the bounded height that fillMaxSize
            // gives the Column. Since the Column does not scroll, entries taller than the drawer
            // leave the spacer at zero and run past the clipped edge.
            Spacer(modifier = Modifier.weight(1f))
            DrawerMenuItem(
                icon = Icons.Default.Help,
                title = "Ayuda",
                onClick = { onCloseDrawer(); onNavigateToHelp() }
            )
            // The red tint sets logout apart from the other entries. It closes the drawer and calls
            // onLogout, with no confirmation step.
            DrawerMenuItem(
                icon = Icons.Default.Logout,
                title = "Cerrar Sesión",
                onClick = { onCloseDrawer(); onLogout() },
                iconTint = Color(0xFFEF5350)
            )
        }
    }
}

/**
 * One drawer row: icon, 16.dp gap, title. clickable comes before padding, so the whole padded row
 * responds to taps, not only the icon and text. iconTint changes only the icon; the title is
 * always white.
 */
@Composable
private fun DrawerMenuItem(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
    iconTint: Color = Color.White
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(vertical = 12.dp, horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = iconTint
        )
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = title,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
