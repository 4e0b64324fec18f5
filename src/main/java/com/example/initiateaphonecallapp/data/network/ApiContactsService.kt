/*
 * The backend's contacts: add one, list all.
 */
package com.example.initiateaphonecallapp.data.network

import com.example.initiateaphonecallapp.data.model.ApiContactsRequest
import com.example.initiateaphonecallapp.data.model.ApiContactsResponse
import com.example.initiateaphonecallapp.data.model.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiContactsService {
    /**
     * The body comes back as ApiContactsResponse itself, not wrapped in ApiResponse as the list
     * is.
     */
    @POST("contacts")
    suspend fun addContact(@Body request: ApiContactsRequest): Response<ApiContactsResponse>

    /**
     * Contacts come back in the same ApiContactsRequest shape that addContact sends, wrapped in
     * ApiResponse.
     */
    @GET("contacts")
    suspend fun listContacts(): Response<ApiResponse<List<ApiContactsRequest>>>
}
