/*
 * One message pushed over the WebSocket: a call order (phone to dial) or a system notice.
 */
package com.example.initiateaphonecallapp.data.model

import com.example.initiateaphonecallapp.enums.MessageType

data class WebSocketMessage(
    val type: MessageType,
    val phone: String? = null,
    val content: String? = null
)
