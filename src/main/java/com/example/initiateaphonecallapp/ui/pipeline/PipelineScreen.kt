/*
 * Renders the customer pipeline list with an auto-dial control panel and a call button on each
 * row, reading all of its state from PipelineViewModel's flows. Dial control runs along two
 * parallel paths that are kept in step by hand: view model calls that drive the UI flags
 * (isAutoDialing, currentDialingIndex), and intents to PhoneCallService that carry an action
 * string plus the dialable list and an index. Only rows with status 0 or 1 form the dialable list,
 * and every index sent to the view model or the service is a position in that filtered list, not
 * in the full list. The screen registers the view model's auto-dial receiver on entry and, on
 * disposal, stops auto-dialing on both paths before unregistering.
 */
package com.example.initiateaphonecallapp.ui.pipeline

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.initiateaphonecallapp.data.model.PipelineResponse
import com.example.initiateaphonecallapp.service.PhoneCallService

/**
 * 客户管道界面
 * 
 * 包含：
 * - 客户列表显示
 * - 自动拨号控制面板（开始/停止）
 * - 单个客户手动拨打按钮
 * 
 * 可拨打状态 = {0:未联系, 1:未接通}，其余状态的客户不参与自动拨号。
 */
@Composable
fun PipelineScreen(
    modifier: Modifier = Modifier
) {
    // The view model is scoped to the nearest ViewModelStoreOwner, so it survives recomposition,
    // and its flows are read below as Compose state; any emission recomposes the whole screen, and
    // the dialable list is rebuilt from the new pipelines.
    val viewModel: PipelineViewModel = viewModel()
    val pipelines by viewModel.pipelines.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val isAutoDialing by viewModel.isAutoDialing.collectAsState()
    // currentDialingIndex indexes dialablePipelines rather than pipelines, so every comparison
    // with it must first map a row into the filtered list.
    val currentDialingIndex by viewModel.currentDialingIndex.collectAsState()
    val context = LocalContext.current
    
    // 过滤出可拨打的状态（0=未联系, 1=未接通）
    val dialablePipelines = pipelines.filter { it.status == 0 || it.status == 1 }
    
    // 注册自动拨号广播接收器
    LaunchedEffect(context) {
        // Keyed on context, so registration runs once per context; if the context changes, the
        // DisposableEffect below first unregisters from the old one.
        viewModel.registerAutoDialReceiver(context)
    }
    
    // 清理广播接收器
    DisposableEffect(context) {
        // Runs when the screen leaves composition or the context changes. Both the view model flag
        // and the service are stopped so that neither one keeps dialing after the UI that shows it
        // is gone; the receiver is unregistered last.
        onDispose {
            viewModel.stopAutoDial()
            viewModel.unregisterAutoDialReceiver(context)
            stopAutoDial(context)
        }
    }
    
    // 显示错误对话框
    errorMessage?.let { error ->
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }) {
                    Text("确定")
                }
            },
            title = {},
            text = { Text(error) }
        )
    }
    
    // Layout order is header, control panel, then exactly one of the loading spinner, the empty
    // message, or the summary and list.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        // 标题
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "客户管道",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold
            )
            // Reloading is disabled while a load is in flight, which keeps overlapping
            // loadPipelines calls from being started from this button.
            IconButton(
                onClick = { viewModel.loadPipelines() },
                enabled = !isLoading
            ) {
                Text("刷新")
            }
        }
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // 自动拨号控制面板
        AutoDialControlPanel(
            isAutoDialing = isAutoDialing,
            currentIndex = currentDialingIndex,
            totalCount = dialablePipelines.size,
            onStartAutoDial = {
                if (dialablePipelines.isNotEmpty()) {
                    // The view model flag and the service intent are set together. If the dialable
                    // list is empty, neither is sent, so the panel stays in its idle state.
                    viewModel.startAutoDial()
                    // The filtered list is copied into an ArrayList so it can be put as an intent
                    // extra. The service gets a snapshot, and later status changes on screen do
                    // not reach it unless a new intent is sent.
                    startAutoDial(context, ArrayList(dialablePipelines))
                }
            },
            onStopAutoDial = {
                viewModel.stopAutoDial()
                stopAutoDial(context)
            },
            modifier = Modifier.fillMaxWidth()
        )
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // The loading state takes priority over the data, so a refresh hides the list even when
        // earlier pipelines are still held.
        if (isLoading) {
            // 加载状态
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else if (pipelines.isEmpty()) {
            // 空状态
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text("暂无客户数据")
            }
        } else {
            // 客户列表
            Text(
                text = "总计: ${pipelines.size} 个客户，可拨打: ${dialablePipelines.size} 个",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            
            Spacer(modifier = Modifier.height(8.dp))
            
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The full list is shown, including rows that cannot be dialed. A row is
                // highlighted only while auto-dialing and when its position in the dialable list
                // equals the current index; for example, with rows A(0), B(2), C(1), the dialable
                // list is [A, C], and index 1 highlights C.
                items(pipelines) { pipeline ->
                    val isCurrentlyDialing = isAutoDialing && 
                        dialablePipelines.indexOfFirst { it.id == pipeline.id } == currentDialingIndex
                    
                    // Status changes go straight to the view model by id. The next emission
                    // recomputes dialablePipelines, so a row moved to status 2 or higher drops out
                    // of auto-dial positions on screen.
                    PipelineItem(
                        pipeline = pipeline,
                        isCurrentlyDialing = isCurrentlyDialing,
                        onCallClick = {
                            val dialablePipeline = pipeline.status == 0 || pipeline.status == 1
                            if (dialablePipeline) {
                                // The status check is repeated here, so pressing call on a row
                                // with status 2 or higher does nothing at all, not even a single
                                // call.
                                initiatePhoneCallAndContinueAutoDial(
                                    context = context,
                                    viewModel = viewModel,
                                    pipeline = pipeline,
                                    dialablePipelines = dialablePipelines
                                )
                            }
                        },
                        onStatusChange = { newStatus ->
                            viewModel.updatePipelineStatus(pipeline.id, newStatus)
                        }
                    )
                }
            }
        }
    }
}

/**
 * 自动拨号控制面板
 * 显示自动拨号状态、进度，提供开始/停止按钮
 */
@Composable
fun AutoDialControlPanel(
    isAutoDialing: Boolean,
    currentIndex: Int,
    totalCount: Int,
    onStartAutoDial: () -> Unit,
    onStopAutoDial: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The card background switches between two fixed colors depending on isAutoDialing, giving a
    // visual cue beyond the text.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = if (isAutoDialing) Color(0xFFFFF8E1) else Color(0xFFF5F5F5)
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = if (isAutoDialing) "自动拨号进行中" else "自动拨号",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    // currentIndex is zero-based, so 1 is added for display; index 2 of 5 shows
                    // "进度: 3/5".
                    if (isAutoDialing) {
                        Text(
                            text = "进度: ${currentIndex + 1}/$totalCount",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    } else {
                        Text(
                            text = "每10秒自动拨打下一个",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                
                if (isAutoDialing) {
                    FilledTonalButton(
                        onClick = onStopAutoDial,
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = Color(0xFFF44336)
                        )
                    ) {
                        Text("停止")
                    }
                } else {
                    FilledTonalButton(
                        onClick = onStartAutoDial,
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = Color(0xFF4CAF50)
                        )
                    ) {
                        Text("开始")
                    }
                }
            }
            
            if (isAutoDialing) {
                Spacer(modifier = Modifier.height(8.dp))
                // The fraction matches the text above, so index 2 of 5 gives 3/5 = 0.6. The
                // totalCount > 0 guard avoids dividing by zero when auto-dialing is on but nothing
                // is dialable.
                LinearProgressIndicator(
                    progress = if (totalCount > 0) (currentIndex + 1).toFloat() / totalCount else 0f,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFF4CAF50)
                )
            }
        }
    }
}

@Composable
fun PipelineItem(
    pipeline: PipelineResponse,
    isCurrentlyDialing: Boolean = false,
    onCallClick: () -> Unit,
    onStatusChange: (Int) -> Unit
) {
    // The highlight color is applied only to the row the caller marked as currently dialing; all
    // other rows use the default card colors.
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        colors = if (isCurrentlyDialing) {
            CardDefaults.cardColors(containerColor = Color(0xFFE8F5E8))
        } else {
            CardDefaults.cardColors()
        }
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = pipeline.name,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = pipeline.phone,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    StatusBadge(status = pipeline.status)
                }
                
                FilledTonalButton(
                    onClick = onCallClick,
                    colors = ButtonDefaults.filledTonalButtonColors(
                        containerColor = Color(0xFF4CAF50)
                    )
                ) {
                    Text("拨打")
                }
            }
            
            Spacer(modifier = Modifier.height(12.dp))
            StatusSelector(status = pipeline.status, onStatusChange = onStatusChange)
        }
    }
}

@Composable
fun StatusBadge(status: Int) {
    // 0, 1, 3 and 4 get their own labels. Every other value, 2 and unknown codes, falls into the
    // last branch and shows the same grey label.
    val (statusText, statusColor) = when (status) {
        0 -> "未联系" to Color(0xFFFF5722)
        1 -> "未接通" to Color(0xFF2196F3)
        3 -> "已预约" to Color(0xFF9C27B0)
        4 -> "已成交" to Color(0xFF4CAF50)
        else -> "已接通" to Color(0xFF757575)
    }
    
    Surface(
        shape = MaterialTheme.shapes.small,
        color = statusColor.copy(alpha = 0.1f),
        border = BorderStroke(1.dp, statusColor.copy(alpha = 0.3f))
    ) {
        Text(
            text = statusText,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = statusColor,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatusSelector(
    status: Int,
    onStatusChange: (Int) -> Unit
) {
    // Menu open state is kept per composition of this selector and resets if the selector leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    val statusOptions = listOf(
        "未联系" to 0,
        "未接通" to 1,
        "已接通" to 2,
        "已预约" to 3,
        "已成交" to 4
    )
    
    // Any status not among the five options shows "未知状态" instead of failing.
    val currentStatusText = statusOptions.find { it.second == status }?.first ?: "未知状态"
    
    Box(modifier = Modifier.fillMaxWidth()) {
        // Each tap on the anchor flips expanded; choosing an item or dismissing the menu sets it
        // to false.
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = !expanded }
        ) {
            // The field is read-only and disabled, so it only shows the current label and anchors
            // the menu; it accepts no typing.
            OutlinedTextField(
                value = currentStatusText,
                onValueChange = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
                enabled = false,
                readOnly = true,
                label = {},
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                },
                colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors()
            )
            
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // Each item reports the numeric code paired with its label, then closes the menu.
                // The new status is shown only after the caller passes it back in as status.
                statusOptions.forEach { (label, value) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            onStatusChange(value)
                            expanded = false
                        }
                    )
                }
            }
        }
    }
}

/**
 * Asks PhoneCallService to place one call. The number and the pipeline id travel as string extras
 * under fixed keys, so these keys must match what the service reads.
 */
private fun initiatePhoneCall(context: Context, phoneNumber: String, pipelineId: String) {
    val intent = Intent(context, PhoneCallService::class.java).apply {
        // The action strings in this file are plain literals, so each one must match, character
        // for character, what PhoneCallService handles.
        action = "ACTION_INITIATE_CALL"
        putExtra("PHONE_NUMBER", phoneNumber)
        putExtra("PIPELINE_ID", pipelineId)
    }
    // startService delivers the intent to the service's command handling; every service request in
    // this file goes through the same call.
    context.startService(intent)
}

/**
 * 手动拨打并继续自动拨号
 * 手动点击拨打后：
 * 1. 通知服务拨打该客户
 * 2. 如果正在自动拨号，将拨号索引调整到当前客户，并通知服务更新
 * 3. 如果未启动自动拨号，启动自动拨号并从当前客户开始
 */
internal fun initiatePhoneCallAndContinueAutoDial(
    context: Context,
    viewModel: PipelineViewModel,
    pipeline: PipelineResponse,
    dialablePipelines: List<PipelineResponse>
) {
    // 1. 先调用拨号接口
    initiatePhoneCall(context, pipeline.phone, pipeline.id)
    
    // 2. 找到当前按钮对应客户在可拨打列表中的位置
    val currentIndexInDialableList = dialablePipelines.indexOfFirst { it.id == pipeline.id }
    
    // If the id is not found in the dialable list (-1), only the single call from step 1 is sent,
    // and auto-dial state is left unchanged.
    if (currentIndexInDialableList != -1) {
        // The current flag is read directly from the flow's value, since this runs in a click
        // handler rather than during composition.
        if (viewModel.isAutoDialing.value) {
            // 正在自动拨号，更新索引到当前客户，并通知服务更新
            viewModel.updateDialingIndex(currentIndexInDialableList)
            updateAutoDialIndex(context, ArrayList(dialablePipelines), currentIndexInDialableList)
        } else {
            // 没有启动自动拨号，启动自动拨号并从当前客户开始
            viewModel.startAutoDial()
            // startAutoDial is called before the index is set, so the index applies to the run
            // that was just started. For example, clicking the second dialable row sets the index
            // to 1, and the service is told to start from index 1.
            viewModel.updateDialingIndex(currentIndexInDialableList)
            startAutoDialFromCurrent(context, ArrayList(dialablePipelines), currentIndexInDialableList)
        }
    }
}

/**
 * Sends the full dialable snapshot along with the index to begin from, so the service can carry on
 * from that position rather than from the start.
 */
private fun startAutoDialFromCurrent(context: Context, pipelineList: ArrayList<PipelineResponse>, startIndex: Int) {
    val intent = Intent(context, PhoneCallService::class.java).apply {
        action = "ACTION_START_AUTO_DIAL_FROM_CURRENT"
        putExtra("PIPELINE_LIST", pipelineList)
        putExtra("START_INDEX", startIndex)
    }
    context.startService(intent)
}

/**
 * Sends the list again along with the new index, so the service's list and position come from the
 * same snapshot the UI used to compute that index.
 */
private fun updateAutoDialIndex(context: Context, pipelineList: ArrayList<PipelineResponse>, currentIndex: Int) {
    val intent = Intent(context, PhoneCallService::class.java).apply {
        action = "ACTION_UPDATE_DIAL_INDEX"
        putExtra("PIPELINE_LIST", pipelineList)
        putExtra("CURRENT_INDEX", currentIndex)
    }
    context.startService(intent)
}

/**
 * Starts a run over the given snapshot with no index extra.
 */
private fun startAutoDial(context: Context, pipelineList: ArrayList<PipelineResponse>) {
    val intent = Intent(context, PhoneCallService::class.java).apply {
        action = "ACTION_START_AUTO_DIAL"
        putExtra("PIPELINE_LIST", pipelineList)
    }
    context.startService(intent)
}

/**
 * Carries only the action and no extras. It is sent both from the stop button and on screen
 * disposal, so the service may receive it when no run is active.
 */
private fun stopAutoDial(context: Context) {
    val intent = Intent(context, PhoneCallService::class.java).apply {
        action = "ACTION_STOP_AUTO_DIAL"
    }
    context.startService(intent)
}
