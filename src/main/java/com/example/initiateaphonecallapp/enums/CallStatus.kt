/*
 * Enumerates the seven states a call can be reported in, as plain constants with no transitions
 * between them.
 */
package com.example.initiateaphonecallapp.enums

enum class CallStatus {
    DIALING,
    CONNECTED,
    ENDED,
    FAILED,
    INITIATED,
    COMPLETED,
    NOT_CONNECTED
}
