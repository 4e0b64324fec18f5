/*
 * Holds the pipeline list and the auto-dial state as state flows, with private mutable flows
 * behind read-only views. The list is fetched through the repository when the view model is
 * created and can be reloaded. Status edits replace it locally. Auto-dial progress arrives by
 * broadcast: once registered with a context, the receiver either stops dialing or moves the
 * current index. unregisterAutoDialReceiver removes it again.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.initiateaphonecallapp.data.model.PipelineResponse
import com.example.initiateaphonecallapp.data.repository.PiplineRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PipelineViewModel : ViewModel() {
    
    private val repository = PiplineRepository()
    
    private val _pipelines = MutableStateFlow<List<PipelineResponse>>(emptyList())
    val pipelines: StateFlow<List<PipelineResponse>> = _pipelines.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()
    
    // 自动拨号状态管理
    private val _isAutoDialing = MutableStateFlow(false)
    val isAutoDialing: StateFlow<Boolean> = _isAutoDialing.asStateFlow()
    
    /**
     * The index points into dialablePipelines, which is rebuilt from the current list on every
     * read. A status change can therefore shift which pipeline a given index names.
     */
    private val _currentDialingIndex = MutableStateFlow(0)
    val currentDialingIndex: StateFlow<Int> = _currentDialingIndex.asStateFlow()
    
    // 获取可自动拨号的pipeline列表（状态为0或1）
    val dialablePipelines: List<PipelineResponse>
        get() = _pipelines.value.filter { it.status == 0 || it.status == 1 }
    
    init {
        loadPipelines()
    }
    
    fun loadPipelines() {
        viewModelScope.launch {
            // The old error is cleared first, so a stale message does not remain during a retry.
            _isLoading.value = true
            _errorMessage.value = null
            
            val result = repository.getPipelines()
            
            // On failure the previous list is kept and only the message is set. A null exception
            // message is shown as the text null.
            result
                .onSuccess { pipelineList ->
                    _pipelines.value = pipelineList
                }
                .onFailure { exception ->
                    _errorMessage.value = "加载失败: ${exception.message}"
                }
            
            _isLoading.value = false
        }
    }
    
    fun clearError() {
        _errorMessage.value = null
    }
    
    // 本地更新pipeline状态（不调用后台API）
    fun updatePipelineStatus(pipelineId: String, newStatus: Int) {
        // A new list is built so the StateFlow gets a different value. An unknown id yields an
        // equal list, which StateFlow does not emit again.
        _pipelines.value = _pipelines.value.map {
            if (it.id == pipelineId) it.copy(status = newStatus) else it
        }
    }
    
    // 开始自动拨号
    fun startAutoDial() {
        // Both start and stop reset the index to 0, the first dialable pipeline.
        _isAutoDialing.value = true
        _currentDialingIndex.value = 0
    }
    
    // 停止自动拨号
    fun stopAutoDial() {
        _isAutoDialing.value = false
        _currentDialingIndex.value = 0
    }
    
    // 更新当前拨号索引
    fun updateDialingIndex(index: Int) {
        // No bounds check is made here. An index past the dialable list simply highlights no row,
        // because the row lookup uses getOrNull.
        _currentDialingIndex.value = index
    }
    
    // BroadcastReceiver来处理自动拨号
    private val autoDialReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "AUTO_DIAL_STOPPED" -> {
                    stopAutoDial()
                }
                "AUTO_DIAL_NEXT" -> {
                    // A missing extra falls back to 0.
                    val currentIndex = intent.getIntExtra("current_index", 0)
                    updateDialingIndex(currentIndex)
                }
            }
        }
    }
    
    fun registerAutoDialReceiver(context: Context) {
        val filter = IntentFilter().apply {
            addAction("AUTO_DIAL_STOPPED")
            addAction("AUTO_DIAL_NEXT")
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        context.registerReceiver(autoDialReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }
    
    fun unregisterAutoDialReceiver(context: Context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Catching it lets dispose call this in every case.
        try {
            context.unregisterReceiver(autoDialReceiver)
        } catch (e: IllegalArgumentException) {
            // Receiver was not registered
        }
    }
}
