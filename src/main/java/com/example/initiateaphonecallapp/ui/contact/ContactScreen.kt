/*
 * Shows the contacts held by a view model, lets the user add one through a dialog, and dials a
 * contact by handing the number to a foreground service. ContactScreen collects the view model's
 * contact list, loading flag, error message and add result, and asks for contacts once when it
 * enters composition. A successful add result (code 200) shows a success dialog, clears the
 * result, closes the add dialog and reloads the list. Each row is a ContactItem whose call button
 * reports the number through onCallContact and then calls initiatePhoneCall, which sends an
 * explicit intent to PhoneCallService.
 */
package com.example.initiateaphonecallapp.ui.contact

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.initiateaphonecallapp.data.model.ApiContactsRequest
import com.example.initiateaphonecallapp.service.PhoneCallService
import com.example.initiateaphonecallapp.ui.calllog.AddContactFromCallDialog
import com.example.initiateaphonecallapp.ui.calllog.SuccessDialog

/**
 * 联系人界面
 *
 * @param modifier 修饰符
 * @param viewModel 联系人视图模型
 * @param onContactClick 联系人点击事件回调，默认为空实现，传入联系人数据
 * @param onCallContact 联系人拨号事件回调，默认为空实现，传入电话号码
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactScreen(
    viewModel: ContactsViewModel = viewModel(),
    modifier: Modifier = Modifier,
    onContactClick: (ApiContactsRequest) -> Unit = {},
    onCallContact: (String) -> Unit = {}
) {
    // 页面状态
    val contacts by viewModel.contacts.collectAsState()
    // The when block below checks this flag first, so the spinner replaces the list during every
    // reload, including the one that follows a successful add.
    val isLoading by viewModel.isLoading.collectAsState()
    // This only decides whether the retry button appears. The when block never checks it, so an
    // error with no contacts shows the empty-list text next to the retry button.
    val errorMessage by viewModel.errorMessage.collectAsState()
    val context = LocalContext.current
    
    // 弹窗状态
    var showAddContactDialog by remember { mutableStateOf(false) }
    var showSuccessDialog by remember { mutableStateOf(false) }
    // The text is copied into local state because the view model's result is cleared straight
    // after a success, and the dialog still needs its message once the result is null.
    var successMessage by remember { mutableStateOf("") }
    
    // 监听添加联系人结果
    val addContactResult by viewModel.addContactResult.collectAsState()
    
    // The effect is keyed on the result value, so it runs again each time the view model publishes
    // one, including the null that clearAddContactResult sets. The let skips that null.
    LaunchedEffect(addContactResult) {
        // Responses whose code is not 200 are ignored here, so the add dialog stays open and no
        // message is shown.
        addContactResult?.let { response ->
            if (response.code == 200) {
                // 添加成功，显示成功弹窗
                successMessage = response.msg.takeIf { it.isNotBlank() } ?: "联系人添加成功"
                // If the message is empty or whitespace, for example "  ", takeIf returns null and
                // the built-in success text is used instead.
                showSuccessDialog = true
                
                // 清除状态
                viewModel.clearAddContactResult()
                // Clearing the result first resets it to null, so the next add result counts as a
                // change and triggers this effect again.
                showAddContactDialog = false
                
                // 重新加载联系人列表
                viewModel.loadContacts()
            }
        }
    }
    
    // 初始加载数据
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the screen enters composition, not on
        // recomposition. Retry and post-add reloads call loadContacts separately.
        viewModel.loadContacts()
    }
    
    // 添加联系人弹窗
    if (showAddContactDialog) {
        // onConfirm only forwards the values to addContact. The dialog stays open until the result
        // effect closes it after a 200 response, or until the user dismisses it.
        AddContactFromCallDialog(
            phoneNumber = "",
            onDismiss = { showAddContactDialog = false },
            onConfirm = { name, phone ->
                viewModel.addContact(name, phone)
            }
        )
    }
    
    // 成功提示弹窗
    if (showSuccessDialog) {
        // Dismissing only hides the dialog. successMessage keeps its text until the next
        // successful add overwrites it.
        SuccessDialog(
            message = successMessage,
            onDismiss = { showSuccessDialog = false }
        )
    }
    
    // The caller's modifier (MainScreen's bottom bar padding) goes on the Scaffold, so the retry
    // button sits above the bottom bar.
    Scaffold(
        modifier = modifier,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("联系人") },
                actions = {
                    // 添加联系人按钮
                    IconButton(onClick = { showAddContactDialog = true }) {
                        Icon(Icons.Default.Add, contentDescription = "添加联系人")
                    }
                }
            )
        },
        floatingActionButton = {
            // 重试按钮(仅在错误时显示)
            if (errorMessage != null) {
                // Tapping retry follows the same loadContacts path as the first load, so isLoading
                // switches the content back to the spinner.
                ExtendedFloatingActionButton(
                    text = { Text("重试") },
                    icon = { Icon(Icons.Default.Refresh, "刷新") },
                    onClick = { viewModel.loadContacts() }
                )
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Branch order matters: the list shows only when loading has finished and contacts is
            // non-empty.
            when {
                // 加载状态
                isLoading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                // 空列表状态
                contacts.isEmpty() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "暂无联系人",
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
                // 正常显示联系人列表
                else -> {
                    LazyColumn {
                        // The wrapper is remembered per callback and contact, so each row keeps
                        // the same lambda across recompositions unless one of them changes. It
                        // calls onContactClick with the contact captured for this row.
                        items(contacts) { contact ->
                            ContactItem(
                                contact = contact,
                                onContactClick = remember(
                                    onContactClick,
                                    contact
                                ) { { onContactClick(contact) } },
                                onCallContact = onCallContact,
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 联系人列表项组件
 *
 * @param contact 联系人实体类
 * @param onContactClick 联系人点击事件回调，传入联系人数据
 * @param onCallContact 联系人拨号事件回调，传入电话号码
 * @param modifier 修饰符
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactItem(
    contact: ApiContactsRequest,
    onContactClick: (ApiContactsRequest) -> Unit,
    onCallContact: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The composition's context is kept so the call button can start the service from inside its
    // click handler.
    val context = LocalContext.current
    
    // The whole card is clickable. The call button inside it has its own onClick, which runs
    // onCallContact before initiatePhoneCall, so both run on every tap.
    Card(
        onClick = remember(onContactClick, contact) { { onContactClick(contact) } },
        modifier = modifier
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // 联系人信息和拨号按钮
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 左侧姓名和电话信息
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Default.Person,
                        contentDescription = "联系人",
                        modifier = Modifier.padding(end = 12.dp)
                    )
                    Column {
                        Text(
                            text = contact.name,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // The phone string is shown exactly as stored, and the same string is
                        // passed to onCallContact and to initiatePhoneCall.
                        Text(
                            text = contact.phone,
                            modifier = Modifier.padding(top = 4.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                
                // 右侧拨号按钮
                IconButton(onClick = {
                    onCallContact(contact.phone)
                    initiatePhoneCall(context, contact.phone)
                }) {
                    Icon(
                        Icons.Default.Call,
                        contentDescription = "拨打电话",
                    )
                }
            }
        }
    }
}

/**
 * 发起电话呼叫的辅助函数
 *
 * @param context 上下文
 * @param phoneNumber 要拨打的电话号码
 */
fun initiatePhoneCall(context: Context, phoneNumber: String) {
    // The intent names PhoneCallService explicitly, so only that component receives it.
    val serviceIntent = Intent(context, PhoneCallService::class.java).apply {
        // The action and the extra key are plain string literals, so the service side must use
        // identical literals to recognise the request and read the number.
        action = "ACTION_INITIATE_CALL"
        putExtra("PHONE_NUMBER", phoneNumber)
    }
    // On Android 8.0 and later this calls Context.startForegroundService, which requires the
    // started service to call startForeground shortly after it starts. On older versions it falls
    // back to startService.
    ContextCompat.startForegroundService(context, serviceIntent)
}
