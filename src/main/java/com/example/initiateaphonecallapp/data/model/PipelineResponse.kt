/*
 * One pipeline entry (a customer to call) as the backend lists it. status is the pipeline stage as a
 * number. Serializable, because PhoneCallService receives the auto-dial list in intent extras.
 */
package com.example.initiateaphonecallapp.data.model

import java.io.Serializable

data class PipelineResponse(
    val id: String,
    val name: String,
    val phone: String,
    val status: Int
) : Serializable
