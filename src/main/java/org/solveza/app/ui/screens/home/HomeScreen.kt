/*
 * Builds the home screen. It loads the user and producer for `userId` on the IO dispatcher,
 * collects every order from the order DAO, and narrows them to the current producer's orders, or
 * to all orders for an admin. The first three orders and a count of unsynced ones feed the list
 * sections. The sync state holders, coroutine scope and snackbar host go to `SyncStatus`. A
 * delayed flag fades the content in, and an endless transition supplies a rotation angle.
 */
package org.solveza.app.ui.screens.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.solveza.app.SolvezaApplication
import org.solveza.app.data.model.Producer
import org.solveza.app.data.model.User
import org.solveza.app.data.remote.TokenManager
import org.solveza.app.ui.theme.GovBrBackground

internal val AgroGreen = Color(0xFF2E7D32)

@Composable
fun HomeScreen(
    userId: Long? = null,
    onNavigateToServices: () -> Unit,
    onNavigateToNewRequest: () -> Unit,
    onNavigateToOrders: () -> Unit
) {
    // Held here so the `LaunchedEffect` blocks below can use it for database access and for
    // reading the stored last-sync value.
    val context = LocalContext.current
    // This cast requires the application class to be SolvezaApplication, otherwise it throws
    // ClassCastException.
    val database = (context.applicationContext as SolvezaApplication).database
    
    // Both start as null and are filled by `loadHomeData`. Until then the order filter falls
    // through to an empty list and the greeting uses the fallback name.
    val currentUser = remember { mutableStateOf<User?>(null) }
    val currentProducer = remember { mutableStateOf<Producer?>(null) }
    
    // Carregar dados do usuário
    LaunchedEffect(userId) {
        // With a null `userId` nothing is loaded, so the screen stays with no orders and the
        // default name. The effect restarts whenever `userId` changes.
        if (userId != null) {
            // The DAO lookups run on the IO dispatcher rather than the main thread. The producer is
            // the one tied to the user; with none, the admin rule decides which orders show.
            withContext(Dispatchers.IO) {
                loadHomeData(database, userId, currentUser, currentProducer)
            }
        }
    }
    
    // Carregar pedidos
    val allOrders by database.orderDao().getAll().collectAsState(initial = emptyList())
    
    // Filtrar pedidos do produtor atual (ou todos se for admin)
    val orders = if (currentProducer.value != null) {
        allOrders.filter { it.producerId == currentProducer.value!!.id }
    } else if (currentUser.value?.isAdmin == true) {
        allOrders
    } else {
        emptyList()
    }
    
    // Keeps the first three in the order the DAO emits them. Fewer than three orders are all kept,
    // and none yields the empty-state item.
    val recentOrders = orders.take(3)
    // Calculate unsyncedCount from filtered orders (not from .take(3))
    val unsyncedCount = orders.count { !it.synced }
    
    // Date formatter
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")) }
    
    // First name of the user
    val userName = currentUser.value?.name?.split(" ")?.firstOrNull() ?: "Usuário"
    
    // Estado de sincronização
    val isSyncing = remember { mutableStateOf(false) }
    val syncMessage = remember { mutableStateOf<String?>(null) }
    // Filled once from `TokenManager` below and handed to `SyncStatus` as the holder itself, not
    // its current value.
    val lastSyncTime = remember { mutableStateOf<String?>(null) }
    
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    
    // Carrega o timestamp da última sincronização
    LaunchedEffect(Unit) {
        // Keyed on `Unit`, so it reads the stored value only when the screen enters composition.
        // Later changes in storage are not re-read here.
        lastSyncTime.value = TokenManager.getLastSync(context)
    }
    
    // Fade in the content after a short delay
    val showContent = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // The flag flips after 100 ms, and the alpha then animates from 0 to 1 over 400 ms. The
        // content is fully opaque about 500 ms after entry.
        delay(100)
        showContent.value = true
    }
    
    val contentAlpha = animateFloatAsState(
        targetValue = if (showContent.value) 1f else 0f,
        animationSpec = tween(durationMillis = 400),
        label = "content"
    )
    
    val infiniteTransition = rememberInfiniteTransition(label = "sync")
    // Loops linearly from 0 to 360 every 1000 ms and jumps back to 0. It runs whether or not
    // `isSyncing` is set. The angle is passed to `SyncStatus` as a `State`.
    val rotationAngle = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "syncRotation"
    )
    
    // The outer `Box` lets the snackbar host sit over the bottom centre of the scrolling list.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(GovBrBackground),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            HomeHeader(contentAlpha, userName, onNavigateToNewRequest, onNavigateToOrders)
        }
        item {
            // Receives the state holders, scope, snackbar host and database rather than plain
            // values.
            SyncStatus(unsyncedCount, rotationAngle, isSyncing, lastSyncTime, currentUser, context, scope, snackbarHostState, database)
        }
        item {
            HeroSection()
        }
        item {
            ServicesSection(onNavigateToServices)
        }
        item {
            QuickActionsSection()
        }
        
        // Pedidos recentes ou estado vazio
        if (recentOrders.isEmpty()) {
            item {
                EmptyOrdersState()
            }
        } else {
            items(recentOrders) { order ->
                RecentOrderItem(order, onNavigateToOrders, dateFormat)
            }
        }

        item {
            InfoCard()
        }
        
        // Adds 8 dp, plus the 16 dp item spacing, before the list's bottom padding.
        item {
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
    
        // Snackbar para mensagens de sincronização
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}
