/*
 * Runs add-contact and list-contacts calls on a repository inside viewModelScope and exposes their
 * outcomes as read-only StateFlows. Each call raises isLoading and clears the previous error
 * before launching, then stores either data or an error message and lowers isLoading when it
 * finishes. Both calls share isLoading and errorMessage, so the UI sees a single loading and error
 * state.
 */
package com.example.initiateaphonecallapp.ui.contact

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.initiateaphonecallapp.data.model.ApiContactsRequest
import com.example.initiateaphonecallapp.data.model.ApiContactsResponse
import com.example.initiateaphonecallapp.data.repository.ContactsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 联系人 ViewModel
 * 管理添加联系人相关的 UI 状态并处理业务逻辑
 */
class ContactsViewModel : ViewModel() {

    /**
     * Created directly here, so one repository instance lives as long as this ViewModel.
     */
    private val contactsRepository = ContactsRepository()

    // 添加联系人的结果存储
    private val _addContactResult = MutableStateFlow<ApiContactsResponse?>(null)
    /**
     * Null means no add has finished since the last reset.
     */
    val addContactResult: StateFlow<ApiContactsResponse?> = _addContactResult.asStateFlow()

    // 联系人列表
    private val _contacts = MutableStateFlow<List<ApiContactsRequest>>(emptyList())
    val contacts: StateFlow<List<ApiContactsRequest>> = _contacts.asStateFlow()

    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // 错误消息
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    fun addContact(name: String, phone: String) {
        // Reset synchronously before launching, so observers never see a stale result or error
        // while the request runs.
        _isLoading.value = true
        _errorMessage.value = null
        _addContactResult.value = null
        viewModelScope.launch {
            val result = contactsRepository.addContact(name, phone)
            result.onSuccess { response ->
                _addContactResult.value = response
                // Only a code other than 200 copies msg into errorMessage; 200 leaves it null.
                if (response.code != 200) {
                    _errorMessage.value = response.msg
                }
            }
            result.onFailure { exception ->
                _errorMessage.value = exception.message ?: "添加联系人失败"
            }
            // Runs after either branch, so loading ends on both success and failure.
            _isLoading.value = false
        }
    }

    fun loadContacts() {
        _isLoading.value = true
        _errorMessage.value = null
        viewModelScope.launch {
            val result = contactsRepository.listContacts()
            // The list is replaced with response.data, not merged; on failure the previous list
            // stays.
            result.onSuccess { response ->
                _contacts.value = response.data
            }
            result.onFailure { exception ->
                _errorMessage.value = exception.message ?: "加载联系人失败"
            }
            _isLoading.value = false
        }
    }

    fun clearAddContactResult() {
        _addContactResult.value = null
    }

    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * Leaves contacts and isLoading untouched.
     */
    fun clearAll() {
        _addContactResult.value = null
        _errorMessage.value = null
    }
}
