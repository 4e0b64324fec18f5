/*
 * Message kinds that Gson reads and writes as the lowercase strings given in SerializedName.
 */
package com.example.initiateaphonecallapp.enums

import com.google.gson.annotations.SerializedName

enum class MessageType {
    @SerializedName("call")
    CALL,

    @SerializedName("system")
    SYSTEM
}
