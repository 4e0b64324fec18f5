/*
 * Plays one audio source at a time through a single shared MediaPlayer, and tracks the current URL
 * and its own playing flag. playAudio releases any earlier player, builds a new one and prepares
 * it asynchronously. Its listeners then update the shared state and call the caller's callbacks.
 * Calling playAudio again with the URL that is playing toggles it off. pauseAudio and resumeAudio
 * act on the existing player without releasing it, while stopAudio releases it and resets all
 * state.
 */
package com.example.initiateaphonecallapp.manager

import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

object AudioPlayManager {

    private const val TAG = "AudioPlayManager"

    private var mediaPlayer: MediaPlayer? = null
    private var currentAudioUrl: String? = null
    /**
     * This is set true only once the prepared listener runs. So while a source is still preparing,
     * a second playAudio with the same URL restarts playback instead of toggling it off.
     */
    var isPlaying = false
        private set

    /**
     * 播放音频文件
     * @param audioUrl 音频文件的URL或路径
     * @param onStart 播放开始回调
     * @param onCompletion 播放完成回调
     * @param onError 播放错误回调
     */
    fun playAudio(
        audioUrl: String,
        onStart: (() -> Unit)? = null,
        onCompletion: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        // 如果正在播放相同的音频，则停止播放
        if (isPlaying && currentAudioUrl == audioUrl) {
            stopAudio()
            return
        }

        // 停止当前播放
        stopAudio()

        try {
            MediaPlayer().also { mediaPlayer = it }.apply {
                setDataSource(audioUrl)

                setOnPreparedListener { mp ->
                    mp.start()
                    // The qualifier is needed because inside apply a bare isPlaying resolves to
                    // MediaPlayer.isPlaying, not this object's flag.
                    this@AudioPlayManager.isPlaying = true
                    currentAudioUrl = audioUrl
                    onStart?.invoke()
                    Log.d(TAG, "开始播放音频: $audioUrl")
                }

                setOnCompletionListener { _ ->
                    this@AudioPlayManager.isPlaying = false
                    currentAudioUrl = null
                    onCompletion?.invoke()
                    Log.d(TAG, "音频播放完成: $audioUrl")
                }

                setOnErrorListener { _, what, extra ->
                    this@AudioPlayManager.isPlaying = false
                    currentAudioUrl = null
                    val errorMessage = "播放错误: what=$what, extra=$extra"
                    onError?.invoke(errorMessage)
                    Log.e(TAG, errorMessage)
                    // Returning true marks the error as handled, so MediaPlayer does not also
                    // invoke the completion listener and onCompletion is not called.
                    true
                }

                // This returns at once. Playback, the state update and onStart happen later in the
                // prepared listener.
                prepareAsync()
            }
        } catch (e: IOException) {
            val errorMessage = "音频文件无法访问: ${e.message}"
            onError?.invoke(errorMessage)
            Log.e(TAG, errorMessage)
        } catch (e: IllegalArgumentException) {
            val errorMessage = "音频文件格式错误: ${e.message}"
            onError?.invoke(errorMessage)
            Log.e(TAG, errorMessage)
        } catch (e: SecurityException) {
            val errorMessage = "没有音频播放权限: ${e.message}"
            onError?.invoke(errorMessage)
            Log.e(TAG, errorMessage)
        }
    }

    /**
     * 停止播放音频
     */
    fun stopAudio() {
        mediaPlayer?.apply {
            // Here isPlaying is the MediaPlayer's own state. stop runs only on a playing player,
            // but release runs in every case.
            if (isPlaying) {
                stop()
            }
            release()
        }
        mediaPlayer = null
        isPlaying = false
        currentAudioUrl = null
        Log.d(TAG, "停止音频播放")
    }

    /**
     * 暂停播放音频
     */
    fun pauseAudio() {
        mediaPlayer?.apply {
            // isPlaying 此处为 MediaPlayer 的播放状态
            if (isPlaying) {
                pause()
                // currentAudioUrl is kept so that resumeAudio can restart. Until then,
                // isPlaying(url) returns false for this URL.
                this@AudioPlayManager.isPlaying = false
                Log.d(TAG, "暂停音频播放")
            }
        }
    }

    /**
     * 恢复播放音频
     */
    fun resumeAudio() {
        mediaPlayer?.apply {
            // isPlaying 此处为 MediaPlayer 的播放状态
            if (!isPlaying && currentAudioUrl != null) {
                start()
                this@AudioPlayManager.isPlaying = true
                Log.d(TAG, "恢复音频播放")
            }
        }
    }

    /**
     * 检查是否正在播放指定音频
     * @param audioUrl 要检查的音频URL
     * @return 是否正在播放指定音频
     */
    fun isPlaying(audioUrl: String): Boolean {
        // This is true only for the URL that has been prepared and is not paused.
        return isPlaying && currentAudioUrl == audioUrl
    }

    /**
     * 获取当前播放的音频URL
     * @return 当前播放的音频URL，未播放时返回null
     */
    fun getCurrentAudioUrl(): String? {
        // This returns the URL while playing or paused, and null before preparation completes or
        // after completion, error or stop.
        return currentAudioUrl
    }

}
