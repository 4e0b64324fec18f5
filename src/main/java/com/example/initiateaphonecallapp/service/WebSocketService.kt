/*
 * The WebSocket to the backend on which call orders arrive. connect opens RetrofitClient.webSocketUrl
 * with the token, status follows the socket, and each JSON message is handed to onMessage.
 */
package com.example.initiateaphonecallapp.service

import android.util.Log
import com.example.initiateaphonecallapp.data.model.WebSocketMessage
import com.example.initiateaphonecallapp.data.network.RetrofitClient
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class WebSocketService(private val onMessage: (WebSocketMessage) -> Unit) {
    enum class WebSocketStatus { CONNECTED, CONNECTING, DISCONNECTED, ERROR }

    private val _status = MutableStateFlow(WebSocketStatus.DISCONNECTED)
    val status: StateFlow<WebSocketStatus> = _status
    private var webSocket: WebSocket? = null
    // The listener of the current socket: a closed socket's late events, or ones that come before
    // newWebSocket returns, are told apart by it.
    private var currentListener: WebSocketListener? = null

    fun connect(authToken: String) {
        disconnect()
        _status.value = WebSocketStatus.CONNECTING
        val request = Request.Builder().url(RetrofitClient.webSocketUrl)
            .header("Authorization", "Bearer $authToken").build()
        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                _status.value = WebSocketStatus.CONNECTED
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    onMessage(Gson().fromJson(text, WebSocketMessage::class.java))
                } catch (e: Exception) {
                    Log.e("WebSocketService", "bad message: $text")
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (this === currentListener) _status.value = WebSocketStatus.DISCONNECTED
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (this === currentListener) _status.value = WebSocketStatus.ERROR
            }
        }
        currentListener = listener
        webSocket = RetrofitClient.okHttpClient.newWebSocket(request, listener)
    }

    fun disconnect() {
        webSocket?.close(1000, null)
        webSocket = null
        currentListener = null
        _status.value = WebSocketStatus.DISCONNECTED
    }
}
