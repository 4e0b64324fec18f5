/*
 * Keeps the call log screen's state in private mutable flows, each shown to the UI as a read-only
 * StateFlow, and drives audio playback through AudioPlayManager. loadCallRecords marks loading,
 * clears the old error and stores the time range, then fetches records from the repository in
 * viewModelScope and publishes either the list or an error message. Playback callbacks keep
 * currentlyPlayingAudio and playbackError in step with the player, and onCleared stops playback.
 */
package com.example.initiateaphonecallapp.ui.calllog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.initiateaphonecallapp.data.model.CallRecord
import com.example.initiateaphonecallapp.data.model.CallRecordRequest
import com.example.initiateaphonecallapp.data.repository.CallLogRepository
import com.example.initiateaphonecallapp.manager.AudioPlayManager
import com.example.initiateaphonecallapp.utils.TimeRangeUtils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 通话记录界面的ViewModel
 * 负责管理通话记录界面的状态和数据
 */
class CallLogViewModel(
    private val callLogRepository: CallLogRepository = CallLogRepository()
) : ViewModel() {
    
    // 通话记录列表
    private val _callRecords = MutableStateFlow<List<CallRecord>>(emptyList())
    val callRecords: StateFlow<List<CallRecord>> = _callRecords.asStateFlow()
    
    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    // 错误信息
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()
    
    // 选中的时间范围
    private val _selectedTimeRange = MutableStateFlow("全部")
    val selectedTimeRange: StateFlow<String> = _selectedTimeRange.asStateFlow()
    
    // 当前播放的音频URL
    private val _currentlyPlayingAudio = MutableStateFlow<String?>(null)
    val currentlyPlayingAudio: StateFlow<String?> = _currentlyPlayingAudio.asStateFlow()
    
    // 音频播放错误信息
    private val _playbackError = MutableStateFlow<String?>(null)
    val playbackError: StateFlow<String?> = _playbackError.asStateFlow()
    
    /**
     * 播放录音文件
     */
    fun playAudio(audioUrl: String) {
        // Any earlier playback error is cleared first so it is not shown alongside a new attempt.
        _playbackError.value = null
        
        // 如果已经在播放这个音频，则停止播放
        if (AudioPlayManager.isPlaying(audioUrl)) {
            stopAudio()
            return
        }
        
        AudioPlayManager.playAudio(
            audioUrl = audioUrl,
            onStart = {
                _currentlyPlayingAudio.value = audioUrl
            },
            onCompletion = {
                _currentlyPlayingAudio.value = null
            },
            onError = { error ->
                _playbackError.value = error
                _currentlyPlayingAudio.value = null
            }
        )
    }
    
    /**
     * 停止播放
     */
    fun stopAudio() {
        AudioPlayManager.stopAudio()
        _currentlyPlayingAudio.value = null
        _playbackError.value = null
    }
    
    /**
     * 暂停播放
     */
    fun pauseAudio() {
        AudioPlayManager.pauseAudio()
        // Pausing clears the current URL, so the UI treats paused audio as not playing; any
        // playback error is kept.
        _currentlyPlayingAudio.value = null
    }
    
    /**
     * 检查指定音频是否正在播放
     */
    fun isAudioPlaying(audioUrl: String): Boolean {
        return AudioPlayManager.isPlaying(audioUrl)
    }
    
    /**
     * 清除播放错误
     */
    fun clearPlaybackError() {
        _playbackError.value = null
    }
    
    /**
     * 释放资源
     */
    override fun onCleared() {
        super.onCleared()
        // Playback is stopped here so audio started from this screen does not keep playing after
        // the ViewModel is cleared.
        AudioPlayManager.stopAudio()
    }
    
    /**
     * 加载通话记录
     * @param timeRange 时间范围
     * @param request 自定义请求参数，如果为null则使用默认参数
     */
    fun loadCallRecords(
        timeRange: String = "全部",
        request: CallRecordRequest? = null
    ) {
        // These three flags are set before launching, so observers see loading and the new range
        // at once.
        _isLoading.value = true
        _errorMessage.value = null
        _selectedTimeRange.value = timeRange
        
        viewModelScope.launch {
            // With a null request the request is built from timeRange.
            val recordRequest = request ?: TimeRangeUtils.createRequest(timeRange)
                
                val result = callLogRepository.getCallLogs(recordRequest)
                
                // On failure the previous record list is left as it was, and a null exception
                // message becomes "未知错误".
                result.fold(
                    onSuccess = { records ->
                        _callRecords.value = records
                    },
                    onFailure = { error ->
                        _errorMessage.value = error.message ?: "未知错误"
                    }
                )
                
                _isLoading.value = false
        }
    }
    
    /**
     * 刷新通话记录
     */
    fun refresh() {
        // Only the stored range is passed, so request is null and that range's request is used
        // even if the last load had a custom one.
        loadCallRecords(_selectedTimeRange.value)
    }
    
    /**
     * 清除错误信息
     */
    fun clearError() {
        _errorMessage.value = null
    }
}
