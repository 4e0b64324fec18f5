/*
 * The home screen: a top bar with logout, and the WebSocket status card over the received messages.
 * The socket opens with the screen's token. HomeScreenSingletons holds the top bar's
 * title and logout icon that HomeScreenTopAppBar and HomeScreenTopAppBarActions read.
 */
package com.example.initiateaphonecallapp.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Both flows are collected as State objects rather than delegated values, so the status card can
 * receive the State holders themselves, along with the view model and the token.
 */
@Composable
fun HomeScreen(
    authToken: String,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = viewModel()
) {
    val webSocketStatus = viewModel.webSocketStatus.collectAsState()
    val receivedMessages = viewModel.receivedMessages.collectAsState()
    // Keyed on authToken, so the socket connects on the first composition and again only when the
    // token changes. A recomposition with the same token does not reconnect.
    LaunchedEffect(authToken) { viewModel.reconnectWebSocket(authToken) }

    Scaffold(modifier = modifier, topBar = { HomeScreenTopAppBar(onLogout) }) { innerPadding ->
        LazyColumn(modifier = Modifier.padding(innerPadding)) {
            // The status card is the list's first item, so it scrolls away with the messages
            // instead of staying pinned.
            item { HomeScreenStatusCard(webSocketStatus, receivedMessages, viewModel, authToken) }
            // One line per message, in arrival order. A null phone or content prints as empty
            // text, so the line always keeps the type's string form followed by a colon.
            items(receivedMessages.value) { message ->
                Text(
                    text = "${message.type}: ${message.phone ?: ""} ${message.content ?: ""}",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                )
            }
        }
    }
}

/**
 * The lambdas are built once in the companion, so every caller gets the same instances. Because
 * the companion is named INSTANCE, the getters can be called as HomeScreenSingletons.getTitle() or
 * through INSTANCE.
 */
class HomeScreenSingletons {
    companion object INSTANCE {
        private val title: @Composable () -> Unit = { Text("系统主页") }
        private val logoutIcon: @Composable () -> Unit = { Icon(Icons.Default.ExitToApp, contentDescription = "退出登录") }

        fun getTitle(): @Composable () -> Unit = title
        fun getLogoutIcon(): @Composable () -> Unit = logoutIcon
    }
}
