/*
 * Fills the status card with a coloured dot and a text line for the WebSocket state, a count of
 * received messages, and a full-width button. The button asks the view model to reconnect with the
 * given auth token. Each part reads the passed State objects, so the card redraws when the status
 * or the message list changes. The dot and the button use the same colour mapping: green when
 * connected, yellow when connecting and red for every other status.
 */
package com.example.initiateaphonecallapp.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.initiateaphonecallapp.data.model.WebSocketMessage
import com.example.initiateaphonecallapp.service.WebSocketService.WebSocketStatus

@Composable
internal fun ColumnScope.HomeScreenStatusCardContent(webSocketStatus: State<WebSocketStatus>,
    receivedMessages: State<List<WebSocketMessage>>,
    viewModel: HomeViewModel,
    authToken: String) {
    Column(modifier = Modifier.padding(16.dp)) {
    Row(verticalAlignment = Alignment.CenterVertically) {
    Box(modifier = Modifier.size(12.dp).background(color = when(webSocketStatus.value) {
      WebSocketStatus.CONNECTED -> Color.Green
      WebSocketStatus.CONNECTING -> Color.Yellow
      else -> Color.Red
    }, shape = CircleShape))
    Spacer(modifier = Modifier.width(8.dp))
    // This when covers all four statuses and has no else, so adding a WebSocketStatus value stops
    // compilation until that value gets a label here. The dot and button colours use else and
    // would fall back to red.
    Text(text = when(webSocketStatus.value) {
      WebSocketStatus.CONNECTED -> "WebSocket 已连接"
      WebSocketStatus.CONNECTING -> "WebSocket 连接中"
      WebSocketStatus.DISCONNECTED -> "WebSocket 未连接"
      WebSocketStatus.ERROR -> "WebSocket 连接错误"
    }, fontSize = 16.sp, fontWeight = FontWeight.Medium)
  }
    Spacer(modifier = Modifier.height(8.dp))
    // Only the list size is shown, so three messages give 3 and an empty list gives 0.
    Text(text = "收到 ${receivedMessages.value.size} 条消息", color = Color.Gray, fontSize = 14.sp)
    Spacer(modifier = Modifier.height(12.dp))
    // The button is enabled in every status, so a tap while CONNECTED or CONNECTING still calls
    // reconnectWebSocket with the authToken this card was given.
    Button(onClick = {
  				viewModel.reconnectWebSocket(authToken)
  			}, 
    modifier = Modifier.fillMaxWidth(), 
    colors = ButtonDefaults.buttonColors(containerColor = when(webSocketStatus.value) {
      WebSocketStatus.CONNECTED -> Color.Green
      WebSocketStatus.CONNECTING -> Color.Yellow
      else -> Color.Red
    }), 
    content = { HomeScreenReconnectButtonContent(webSocketStatus) })
  }
}
