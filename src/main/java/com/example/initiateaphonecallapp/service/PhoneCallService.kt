/*
 * Places outgoing phone calls, either one on request or one after another through a list of
 * pipeline entries, and moves to the next entry when a call ends. onStartCommand maps each intent
 * action to starting, resuming from an index, re-pointing, or stopping the auto-dial run, or to a
 * single call. A PhoneStateListener, registered once, keeps lastCallState and isCallInProgress.
 * When the state goes from OFFHOOK to IDLE, it closes the CallRecordManager record and, during a
 * run, schedules dialNextNumber after the interval. dialNextNumber reads pipelineList at
 * currentDialIndex, skips entries whose status is not 0 or 1, broadcasts the index and calls
 * initiateCall, which opens a call record and fires ACTION_CALL.
 */
package com.example.initiateaphonecallapp.service

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.example.initiateaphonecallapp.data.model.PipelineResponse
import com.example.initiateaphonecallapp.manager.CallRecordManager

class PhoneCallService : Service() {

    /**
     * Main-looper handler, so delayed dialNextNumber calls run on the same thread as the lifecycle
     * callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var telephonyManager: TelephonyManager? = null
    private var phoneStateListener: PhoneStateListener? = null
    /**
     * Both onCreate and onStartCommand call initializePhoneListener, and this flag keeps the
     * listener from being registered twice. onDestroy clears it.
     */
    private var isInitialized = false

    // 状态跟踪
    private var isCallInProgress = false
    /**
     * The last state the listener saw, where 0 equals CALL_STATE_IDLE. It tells a real call ending
     * apart from a plain IDLE report.
     */
    private var lastCallState = TelephonyManager.CALL_STATE_IDLE

    /**
     * Zero-based position of the next entry to try. It goes up after every attempt or skip, so a
     * value equal to pipelineList.size means the run is finished.
     */
    private var currentDialIndex = 0
    private var isAutoDialing = false
    private var pipelineList = emptyList<PipelineResponse>()
    private val autoDialRunnable = Runnable { dialNextNumber() }

    private var isRecording = false
    private var mediaRecorder: MediaRecorder? = null
    private var recordingPath: String? = null

    companion object {
        private const val TAG = "PhoneCallService"
        /**
         * Ten-second wait after a finished call or a failed attempt before the next number is
         * dialed.
         */
        private const val AUTO_DIAL_INTERVAL = 10000L
    }

    override fun onCreate() {
        super.onCreate()
        CallRecordManager.init(this)
        Log.d(TAG, "✅ onCreate() 被调用")
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Registration fails quietly here if READ_PHONE_STATE is not yet granted. Every
        // onStartCommand tries again.
        initializePhoneListener()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "✅ onStartCommand() 被调用")

        if (!isInitialized) {
            initializePhoneListener()
        }

        // An intent that is null or has no action does nothing, and the service still asks for
        // redelivery.
        intent?.action?.let { action ->
            when (action) {
                "ACTION_START_AUTO_DIAL" -> {
                    @Suppress("UNCHECKED_CAST")
                    val pipelines = intent.getSerializableExtra("PIPELINE_LIST") as? ArrayList<PipelineResponse>
                    if (pipelines != null) {
                        startAutoDial(pipelines)
                    } else {
                        Log.e(TAG, "❌ 自动拨号启动失败：没有管道列表")
                    }
                }

                "ACTION_START_AUTO_DIAL_FROM_CURRENT" -> {
                    @Suppress("UNCHECKED_CAST")
                    val pipelines = intent.getSerializableExtra("PIPELINE_LIST") as? ArrayList<PipelineResponse>
                    // A missing START_INDEX defaults to 0, so the run starts from the top of the
                    // list.
                    val startIndex = intent.getIntExtra("START_INDEX", 0)

                    if (pipelines != null) {
                        startAutoDialFromCurrent(pipelines, startIndex)
                    } else {
                        Log.e(TAG, "❌ 从指定位置自动拨号启动失败：没有管道列表")
                    }
                }

                "ACTION_STOP_AUTO_DIAL" -> {
                    stopAutoDial()
                }

                "ACTION_UPDATE_DIAL_INDEX" -> {
                    @Suppress("UNCHECKED_CAST")
                    val pipelines = intent.getSerializableExtra("PIPELINE_LIST") as? ArrayList<PipelineResponse>
                    val currentIndex = intent.getIntExtra("CURRENT_INDEX", 0)

                    if (pipelines != null) {
                        updateAutoDialIndex(pipelines, currentIndex)
                    } else {
                        Log.e(TAG, "❌ 更新自动拨号索引失败：没有管道列表")
                    }
                }
                "ACTION_INITIATE_CALL" -> {
                    val phoneNumber = intent.getStringExtra("PHONE_NUMBER")
                    val pipelineId = intent.getStringExtra("PIPELINE_ID")
                    Log.d(TAG, "📞 收到拨号请求，号码: $phoneNumber, 管道ID: $pipelineId")

                    // Without PHONE_NUMBER no call is made. pipelineId is passed along, but
                    // initiateCall records the call by number only.
                    phoneNumber?.let { initiateCall(it, pipelineId) }
                }
            }
        }

        // If the system kills the started service, it restarts it and delivers the last intent
        // again, which repeats that action.
        return START_REDELIVER_INTENT
    }

    private fun initializePhoneListener() {
        // 先检查权限
        if (!hasPhoneStatePermission()) {
            Log.e(TAG, "❌ 没有权限设置电话状态监听器")
            return
        }

        // This check comes after the permission test, so a call that returned early for lack of
        // permission can still register later.
        if (isInitialized) return

        try {
            phoneStateListener = @SuppressLint("MissingPermission")
            object : PhoneStateListener() {
                override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                    Log.d(TAG, "📞 电话状态变化: $state, 号码: $phoneNumber, 上次状态: $lastCallState")

                    when (state) {
                        // A ringing incoming call clears isCallInProgress, so it does not block a
                        // pending dialNextNumber.
                        TelephonyManager.CALL_STATE_RINGING -> {
                            // 收到来电
                            Log.d(TAG, "📳 来电状态: $phoneNumber")
                            isCallInProgress = false
                            lastCallState = state
                        }
                        // For outgoing calls Android reports OFFHOOK when dialing begins, which is
                        // when the record is marked connected and further auto-dials wait.
                        TelephonyManager.CALL_STATE_OFFHOOK -> {
                            // 通话开始
                            Log.d(TAG, "📞 通话开始")
                            isCallInProgress = true
                            lastCallState = state

                            CallRecordManager.updateCallToConnected()
                        }
                        TelephonyManager.CALL_STATE_IDLE -> {
                            // 通话结束
                            if (lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                                Log.d(TAG, "📴 通话结束")
                                isCallInProgress = false

                                CallRecordManager.endCallRecord()

                                if (isAutoDialing) {
                                    Log.d(TAG, "⏰ 通话结束，10秒后拨打下一个")
                                    handler.postDelayed(autoDialRunnable, AUTO_DIAL_INTERVAL)
                                }
                            } else {
                                Log.d(TAG, "📴 空闲状态（未从通话中转换）")
                            }
                            lastCallState = state
                        }
                    }
                }
            }

            telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
            // This is set only after listen succeeds, so an exception leaves registration open to
            // a retry.
            isInitialized = true
            Log.d(TAG, "✅ 电话状态监听器初始化成功")
        } catch (e: SecurityException) {
            Log.e(TAG, "❌ 电话状态监听器初始化失败 - 权限问题: ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "❌ 电话状态监听器初始化失败: ${e.message}")
        }
    }

    private fun hasPhoneStatePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasRecordAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true as soon as the dialer activity has been started, not when the call connects.
     */
    private fun initiateCall(phoneNumber: String, pipelineId: String? = null): Boolean {
        // Only READ_PHONE_STATE is checked here. A missing CALL_PHONE permission shows up as the
        // SecurityException from startActivity below.
        if (!hasPhoneStatePermission()) {
            Log.e(TAG, "❌ 没有权限拨打电话")
            CallRecordManager.markCallAsFailed("缺少电话权限")
            return false
        }

        // 重置通话状态
        isCallInProgress = false
        // Resetting to 0 means an IDLE report left over from an earlier call cannot be taken for
        // the end of this one.
        lastCallState = TelephonyManager.CALL_STATE_IDLE

        var success = false

        // 开始记录拨号信息
        CallRecordManager.startCallRecord(phoneNumber)

        val intent = Intent(Intent.ACTION_CALL).apply {
            data = Uri.parse("tel:$phoneNumber")
            // An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        try {
            startActivity(intent)
            Log.d(TAG, "✅ 拨号成功: $phoneNumber")
            success = true
        } catch (e: SecurityException) {
            Log.e(TAG, "❌ 拨号失败，缺少 CALL_PHONE 权限: ${e.message}")
            CallRecordManager.markCallAsFailed("缺少拨号权限: ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "❌ 拨号失败: ${e.message}")
            CallRecordManager.markCallAsFailed("拨号失败: ${e.message}")
        }

        return success
    }

    private fun startAutoDial(pipelines: List<PipelineResponse>) {
        if (pipelines.isEmpty()) {
            Log.e(TAG, "❌ 自动拨号启动失败：管道列表为空")
            return
        }

        // A second start while a run is active is ignored. startAutoDialFromCurrent restarts
        // instead.
        if (isAutoDialing) {
            Log.w(TAG, "⚠️ 自动拨号已经在运行中")
            return
        }

        // 重置所有状态
        isAutoDialing = true
        pipelineList = pipelines
        currentDialIndex = 0

        Log.d(TAG, "🚀 开始自动拨号，共 ${pipelines.size} 个号码")

        isCallInProgress = false
        lastCallState = TelephonyManager.CALL_STATE_IDLE

        dialNextNumber()
    }

    private fun startAutoDialFromCurrent(pipelines: List<PipelineResponse>, startIndex: Int) {
        if (pipelines.isEmpty()) {
            Log.e(TAG, "❌ 从指定位置自动拨号启动失败：管道列表为空")
            return
        }

        // 重置所有状态
        if (isAutoDialing) {
            // Stopping first also sends AUTO_DIAL_STOPPED and clears the old list before the new
            // run begins.
            stopAutoDial()
        }

        isAutoDialing = true
        pipelineList = pipelines
        // startIndex is not checked here. A value at or above the list size makes dialNextNumber
        // end the run at once.
        currentDialIndex = startIndex

        Log.d(TAG, "🚀 从位置 $startIndex 开始自动拨号，共 ${pipelines.size} 个号码")

        isCallInProgress = false
        lastCallState = TelephonyManager.CALL_STATE_IDLE

        dialNextNumber()
    }

    private fun updateAutoDialIndex(pipelines: List<PipelineResponse>, currentIndex: Int) {
        if (!isAutoDialing) {
            Log.w(TAG, "⚠️ 自动拨号未运行，无法更新索引")
            return
        }

        // The bound is checked against the new list that replaces the one held.
        if (currentIndex < 0 || currentIndex >= pipelines.size) {
            Log.e(TAG, "❌ 更新自动拨号索引失败：索引 $currentIndex 超出范围")
            return
        }

        pipelineList = pipelines
        currentDialIndex = currentIndex

        Log.d(TAG, "🔄 更新自动拨号索引为: $currentIndex")

        handler.removeCallbacks(autoDialRunnable)

        // During a call, the new index takes effect when that call's OFFHOOK to IDLE transition
        // schedules the next dial.
        if (!isCallInProgress) {
            dialNextNumber()
        }
    }

    private fun stopAutoDial() {
        if (!isAutoDialing) {
            Log.w(TAG, "⚠️ 自动拨号未运行")
            return
        }

        isAutoDialing = false
        // Pending dialNextNumber posts are removed, so none can fire in a run started later.
        handler.removeCallbacks(autoDialRunnable)

        pipelineList = emptyList()
        currentDialIndex = 0
        isCallInProgress = false
        lastCallState = TelephonyManager.CALL_STATE_IDLE

        Log.d(TAG, "🛑 自动拨号已停止")

        // Sent on every stop, whether the list ran out, a stop was requested, a restart happened,
        // or the service was destroyed during a run.
        sendBroadcast(Intent("AUTO_DIAL_STOPPED"))
    }

    private fun dialNextNumber() {
        // Delayed dial posts that fire after a stop end here.
        if (!isAutoDialing) return

        if (currentDialIndex >= pipelineList.size) {
            Log.d(TAG, "🎉 所有号码拨打完成")
            stopAutoDial()
            return
        }

        // The entry is not consumed. The listener's end-of-call path calls again.
        if (isCallInProgress) {
            Log.d(TAG, "⏳ 当前正在通话中，等待通话结束后继续")
            return
        }

        val currentPipeline = pipelineList[currentDialIndex]

        // Only status 0 or 1 is dialed. For example, with statuses [2, 0] from index 0, entry 0 is
        // skipped, the index becomes 1, and the posted call dials entry 1.
        if (currentPipeline.status != 0 && currentPipeline.status != 1) {
            Log.d(TAG, "⏭️ 跳过状态为 ${currentPipeline.status} 的客户: ${currentPipeline.name}")
            // The next attempt is posted rather than called directly, so a long run of skipped
            // entries does not stack nested calls.
            currentDialIndex++
            handler.post(autoDialRunnable)
            return
        }

        Log.d(TAG, "📞 自动拨打第 ${currentDialIndex + 1} 个号码: ${currentPipeline.name} - ${currentPipeline.phone} (状态: ${currentPipeline.status})")

        // Receivers get the zero-based index of the entry about to be dialed.
        val currentIndexIntent = Intent("AUTO_DIAL_NEXT")
        currentIndexIntent.putExtra("current_index", currentDialIndex)
        sendBroadcast(currentIndexIntent)

        val success = initiateCall(currentPipeline.phone, currentPipeline.id)

        // After a successful dial the index moves on now, and the next number waits for the
        // listener to see that call end.
        if (success) {
            currentDialIndex++
        } else {
            Log.w(TAG, "❌ 拨打失败，10秒后尝试下一个")
            // A failed dial produces no state change, so this branch schedules the next attempt
            // itself.
            currentDialIndex++
            handler.postDelayed(autoDialRunnable, AUTO_DIAL_INTERVAL)
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "🔚 onDestroy()")

        // Clears the run first, so any handler post still pending finds isAutoDialing false.
        stopAutoDial()

        try {
            phoneStateListener?.let {
                // LISTEN_NONE unregisters the listener from the TelephonyManager.
                telephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE)
            }
            phoneStateListener = null
        } catch (e: Exception) {
            Log.e(TAG, "❌ 取消注册电话状态监听器失败: ${e.message}")
        }

        telephonyManager = null
        isInitialized = false
        super.onDestroy()
    }

    /**
     * Binding is not supported. The service is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
