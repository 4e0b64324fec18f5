/*
 * Lays out the inside of the reconnect button: an 18dp phone icon, an 8dp gap, and then a label
 * that depends on the current WebSocket status.
 */
package com.example.initiateaphonecallapp.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.initiateaphonecallapp.service.WebSocketService.WebSocketStatus

@Composable
internal fun RowScope.HomeScreenReconnectButtonContent(webSocketStatus: State<WebSocketStatus>) {
    Icon(imageVector = Icons.Filled.Phone, 
    contentDescription = "重连", 
    modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    // Reading webSocketStatus.value here makes the label recompose whenever the status changes.
    // CONNECTED and CONNECTING each get their own label, and DISCONNECTED, ERROR and any other
    // status all show the else label.
    Text(text = when(webSocketStatus.value) {
      WebSocketStatus.CONNECTED -> "连接正常"
      WebSocketStatus.CONNECTING -> "连接中..."
      else -> "重连 WebSocket"
    }, fontSize = 14.sp)
}
