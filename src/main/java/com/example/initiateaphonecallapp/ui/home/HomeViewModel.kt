/*
 * Keeps the home screen's WebSocket: its status and the messages received. A CALL message with a
 * phone number places that call through PhoneCallService.
 */
package com.example.initiateaphonecallapp.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.example.initiateaphonecallapp.data.model.WebSocketMessage
import com.example.initiateaphonecallapp.enums.MessageType
import com.example.initiateaphonecallapp.service.WebSocketService
import com.example.initiateaphonecallapp.ui.contact.initiatePhoneCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Extends AndroidViewModel so that getApplication() supplies the context used to place calls from
 * socket messages.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val _receivedMessages = MutableStateFlow<List<WebSocketMessage>>(emptyList())
    val receivedMessages: StateFlow<List<WebSocketMessage>> = _receivedMessages

    /**
     * Each message produces a new list with the message appended, so the StateFlow sees an unequal
     * value and emits. The list only grows while the view model lives. A CALL whose phone is null
     * or blank is listed but not dialled.
     */
    private val webSocketService = WebSocketService { message ->
        _receivedMessages.value = _receivedMessages.value + message
        if (message.type == MessageType.CALL && !message.phone.isNullOrBlank()) {
            initiatePhoneCall(getApplication(), message.phone)
        }
    }
    /**
     * Must be declared after webSocketService, because property initializers run in order and this
     * one reads the service.
     */
    val webSocketStatus: StateFlow<WebSocketService.WebSocketStatus> = webSocketService.status

    /**
     * HomeScreen's LaunchedEffect calls this on its first composition and on every token change.
     */
    fun reconnectWebSocket(authToken: String) = webSocketService.connect(authToken)

    /**
     * The socket lives as long as the view model, not the composable, and closes only when the
     * view model is cleared.
     */
    override fun onCleared() = webSocketService.disconnect()
}
