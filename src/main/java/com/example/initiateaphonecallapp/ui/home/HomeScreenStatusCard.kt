/*
 * Wraps the status content in a full-width Card with 16dp of outer padding, for use as an item of
 * a lazy list. All four arguments go through unchanged to HomeScreenStatusCardContent, which adds
 * its own 16dp of inner padding.
 */
package com.example.initiateaphonecallapp.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.initiateaphonecallapp.data.model.WebSocketMessage
import com.example.initiateaphonecallapp.service.WebSocketService.WebSocketStatus

@Composable
internal fun LazyItemScope.HomeScreenStatusCard(webSocketStatus: State<WebSocketStatus>,
    receivedMessages: State<List<WebSocketMessage>>,
    viewModel: HomeViewModel,
    authToken: String) {
    Card(modifier = Modifier.fillMaxWidth().padding(16.dp), content = { HomeScreenStatusCardContent(webSocketStatus, receivedMessages, viewModel, authToken) })
}
