/*
 * Request body carrying a contact's name and phone, both defaulting to empty.
 */
package com.example.initiateaphonecallapp.data.model

data class ApiContactsRequest(
    val name: String = "",
    val phone: String = ""
)
