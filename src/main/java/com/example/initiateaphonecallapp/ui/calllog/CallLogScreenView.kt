/*
 * The call log screen: a time range menu (TimeRangeUtils, this week first), the records of that
 * range grouped by day under sticky headers, playback of a recording, call back, and adding a
 * record's number as a contact. The bodies CallLogScreenSingletons wraps are the screen's fixed
 * pieces, below as CallLogTitle to CallLogConfirmText.
 */
package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.initiateaphonecallapp.data.model.CallRecord
import com.example.initiateaphonecallapp.ui.contact.ContactsViewModel
import com.example.initiateaphonecallapp.utils.TimeRangeUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * State comes from two view models, plus three pieces of local UI state: whether the range menu is
 * open, the number awaiting the add-contact dialog, and the success message.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CallLogScreen(
    modifier: Modifier = Modifier,
    onCallRecordClick: (CallRecord) -> Unit = {},
    onCallButtonClick: (String) -> Unit = {},
    onAudioUrlClick: (String) -> Unit = {},
    viewModel: CallLogViewModel = viewModel(),
    contactsViewModel: ContactsViewModel = viewModel()
) {
    // Each collectAsState recomposes the screen when its flow emits.
    val callRecords by viewModel.callRecords.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val selectedTimeRange by viewModel.selectedTimeRange.collectAsState()
    val currentlyPlayingAudio by viewModel.currentlyPlayingAudio.collectAsState()
    val playbackError by viewModel.playbackError.collectAsState()
    val addContactResult by contactsViewModel.addContactResult.collectAsState()
    // This is true while the time range dropdown is open.
    val expanded = remember { mutableStateOf(false) }
    // A non-null value shows AddContactFromCallDialog prefilled with that number; a list item's
    // add-contact action sets it.
    val addContactPhone = remember { mutableStateOf<String?>(null) }
    // A non-null value shows SuccessDialog with this text.
    val successMessage = remember { mutableStateOf<String?>(null) }

    // Menu, refresh and retry all reload through this, passing a range label.
    val load = { range: String -> viewModel.loadCallRecords(range) }

    // The effect is keyed on Unit, so this week's records load once when the screen enters
    // composition, not on each recomposition.
    LaunchedEffect(Unit) { viewModel.loadCallRecords("本周") }
    // This runs for each new add result. On code 200 it shows a message and closes the add dialog;
    // any other code leaves the dialog open with its fields. Either way the result is cleared so
    // the same response is not handled twice.
    LaunchedEffect(addContactResult) {
        addContactResult?.let { response ->
            if (response.code == 200) {
                // A blank msg falls back to the default success text.
                successMessage.value = response.msg.ifBlank { "联系人添加成功" }
                addContactPhone.value = null
            }
            contactsViewModel.clearAddContactResult()
        }
    }

    // Confirm only starts addContact. The dialog stays until the effect above sees a code 200 and
    // clears addContactPhone.
    addContactPhone.value?.let { phone ->
        AddContactFromCallDialog(
            phoneNumber = phone,
            onDismiss = { addContactPhone.value = null },
            onConfirm = { name, number -> contactsViewModel.addContact(name, number) }
        )
    }
    // Dismissing sets the message to null, which removes the dialog.
    successMessage.value?.let { SuccessDialog(message = it, onDismiss = { successMessage.value = null }) }
    // Both a tap outside and the confirm button clear the error in the view model, which removes
    // this dialog.
    playbackError?.let { error ->
        AlertDialog(
            onDismissRequest = { viewModel.clearPlaybackError() },
            title = CallLogScreenSingletons.getPlaybackErrorTitleLambda() as @Composable () -> Unit,
            text = { Text(error) },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.clearPlaybackError() },
                    content = { CallLogScreenSingletons.getConfirmTextLambda()(this, currentComposer, 0) }
                )
            }
        )
    }

    // Top to bottom: the header row, an optional error row, then the loading, empty or list area
    // filling the rest.
    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            (CallLogScreenSingletons.getTitleLambda() as @Composable () -> Unit)()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box {
                    // The button shows the selected range, and TimeRangeLabel's result is applied
                    // to the button's RowScope.
                    TextButton(onClick = { expanded.value = true }) { TimeRangeLabel(selectedTimeRange)(this) }
                    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                        // The menu items get the range list, the shared load function and the open
                        // state.
                        TimeRangeMenuItems(TimeRangeUtils.timeRanges, load, expanded)(this)
                    }
                }
                // Refresh reloads the currently selected range without changing it.
                IconButton(
                    onClick = { load(selectedTimeRange) },
                    content = CallLogScreenSingletons.getRefreshIconLambda() as @Composable () -> Unit
                )
            }
        }
        // The error row sits above the content area, so records already loaded stay visible under
        // it when not loading.
        errorMessage?.let { error ->
            Row(modifier = Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                // The retry text is invoked with this Button's RowScope and the current composer.
                Button(
                    onClick = { load(selectedTimeRange) },
                    content = { CallLogScreenSingletons.getRetryTextLambda()(this, currentComposer, 0) }
                )
            }
        }
        when {
            // Branch order: loading hides the list even when records exist, and the empty text
            // shows only once loading is over.
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                (CallLogScreenSingletons.getLoadingLambda() as @Composable () -> Unit)()
            }
            callRecords.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                (CallLogScreenSingletons.getEmptyTextLambda() as @Composable () -> Unit)()
            }
            else -> {
                // The day key uses the default locale and time zone, so calls at 23:59 and 00:01
                // fall under different headers.
                val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // groupBy keeps first-seen order, so sorting first makes both groups and the
                // records inside them newest first. For example, records on days 3, 1, 3 sort to
                // 3, 3, 1 and give groups [day 3, day 1].
                val groups = callRecords.sortedByDescending { it.callTime }.groupBy { dayFormat.format(it.callTime) }
                LazyColumn {
                    // Each day gets one sticky header followed by its records, and the header
                    // stays pinned while that day's items scroll.
                    groups.forEach { (dateGroup, records) ->
                        stickyHeader { StickyHeaderContent(dateGroup, records)(this) }
                        // Each row gets the whole day's list and its index. Its play action first
                        // calls playAudio, then onAudioUrlClick, with the same URL.
                        items(records.size) { index ->
                            ItemContentLambda(
                                records, currentlyPlayingAudio, onCallRecordClick, onCallButtonClick,
                                { url -> viewModel.playAudio(url); onAudioUrlClick(url) },
                                { phone -> addContactPhone.value = phone }
                            )(this, index)
                        }
                    }
                }
            }
        }
    }
}

/**
 * These are the fixed bodies that CallLogScreenSingletons wraps; the classes below expose each one
 * as an INSTANCE.
 */
private val title: @Composable () -> Unit = { Text("通话记录", style = MaterialTheme.typography.headlineMedium) }
private val refreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, contentDescription = "刷新") }
private val emptyText: @Composable () -> Unit = { Text("暂无通话记录") }
private val retryText: @Composable RowScope.() -> Unit = { Text("重试") }
private val playbackErrorTitle: @Composable () -> Unit = { Text("播放失败") }
private val loading: @Composable () -> Unit = { CircularProgressIndicator() }
private val confirmText: @Composable RowScope.() -> Unit = { Text("确定") }

/**
 * The companion INSTANCE forwards invoke to the body cast to a (Composer, Int) function, the shape
 * composableLambdaInstance is given.
 */
@Suppress("UNCHECKED_CAST")
class CallLogTitle { companion object INSTANCE : Function2<Composer, Int, Unit> by (title as Function2<Composer, Int, Unit>) }
@Suppress("UNCHECKED_CAST")
class CallLogRefreshIcon { companion object INSTANCE : Function2<Composer, Int, Unit> by (refreshIcon as Function2<Composer, Int, Unit>) }
@Suppress("UNCHECKED_CAST")
class CallLogEmptyText { companion object INSTANCE : Function2<Composer, Int, Unit> by (emptyText as Function2<Composer, Int, Unit>) }
/**
 * The two row-scoped bodies go through RowScopedBody instead of a cast.
 */
class CallLogRetryText { companion object INSTANCE : Function3<RowScope, Composer, Int, Unit> by RowScopedBody(retryText) }
@Suppress("UNCHECKED_CAST")
class CallLogPlaybackErrorTitle { companion object INSTANCE : Function2<Composer, Int, Unit> by (playbackErrorTitle as Function2<Composer, Int, Unit>) }
@Suppress("UNCHECKED_CAST")
class CallLogLoading { companion object INSTANCE : Function2<Composer, Int, Unit> by (loading as Function2<Composer, Int, Unit>) }
class CallLogConfirmText { companion object INSTANCE : Function3<RowScope, Composer, Int, Unit> by RowScopedBody(confirmText) }

// A row-scoped body as the Function3 it is at run time; a plain cast would check its arity as 2.
private class RowScopedBody(private val body: @Composable RowScope.() -> Unit) : Function3<RowScope, Composer, Int, Unit> {
    /**
     * The body is called through ComposableLambda with the scope as its first argument, and its
     * result is dropped to fit Unit.
     */
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) { (body as ComposableLambda)(scope, composer, changed) }
}
