/*
 * Shows a bottom navigation bar and swaps the main content by a saved route string, passing the
 * auth token and logout callback to the home screen. Call buttons on the call log and contact
 * screens start PhoneCallService as a foreground service, with the phone number in the intent.
 * Other click callbacks only print to the console.
 */
package com.example.initiateaphonecallapp.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.example.initiateaphonecallapp.service.PhoneCallService
import com.example.initiateaphonecallapp.ui.calllog.CallLogScreen
import com.example.initiateaphonecallapp.ui.contact.ContactScreen
import com.example.initiateaphonecallapp.ui.home.HomeScreen
import com.example.initiateaphonecallapp.ui.pipeline.PipelineScreen
import com.example.initiateaphonecallapp.ui.profile.ProfileScreen

@Composable
fun MainScreen(
    authToken: String,
    onLogout: () -> Unit
) {
    // rememberSaveable keeps the selected route across configuration changes, and the screen
    // starts on Home.
    var currentScreen by rememberSaveable { mutableStateOf(BottomNavItem.Home.route) }
    // Read once during composition so the click lambdas below can use it later.
    val context = LocalContext.current

    Scaffold(
        bottomBar = {
            NavigationBar {
                // The bar shows these five items in this order. A click writes the item's route
                // into currentScreen, which recomposes the screen and selects the matching branch
                // of the when.
                listOf(
                    BottomNavItem.Home,
                    BottomNavItem.Pipeline,
                    BottomNavItem.CallLog,
                    BottomNavItem.Contact,
                    BottomNavItem.Profile
                ).forEach { item ->
                    NavigationBarItem(
                        selected = currentScreen == item.route,
                        onClick = { currentScreen = item.route },
                        icon = { item.icon() },
                        label = { Text(item.title) }
                    )
                }
            }
        }
    ) { innerPadding ->
        when (currentScreen) {
            // Each branch applies innerPadding so its content is not drawn under the bottom bar.
            // The when has no else branch, so a route that matches none of them shows no content.
            BottomNavItem.Home.route -> {
                HomeScreen(
                    authToken = authToken,
                    onLogout = onLogout,
                    modifier = Modifier.padding(innerPadding)
                )
            }
            BottomNavItem.Pipeline.route -> {
                PipelineScreen(modifier = Modifier.padding(innerPadding))
            }
            BottomNavItem.CallLog.route -> {
                // Of the three callbacks, only the call button leads to a call. Record and audio
                // URL clicks just log.
                CallLogScreen(
                    modifier = Modifier.padding(innerPadding),
                    onCallRecordClick = { callRecord ->
                        println("点击通话记录: ${callRecord.phoneNumber}, 状态: ${callRecord.status}")
                    },
                    onCallButtonClick = { phoneNumber ->
                        println("回拨号码: $phoneNumber")
                        initiatePhoneCall(context, phoneNumber)
                    },
                    onAudioUrlClick = { url ->
                        println("播放录音: $url")
                    }
                )
            }
            BottomNavItem.Contact.route -> {
                // ContactItem places the call itself, so this callback only logs: one tap, one call.
                ContactScreen(
                    modifier = Modifier.padding(innerPadding),
                    onContactClick = { contact ->
                        println("点击联系人: ${contact.name}, 电话: ${contact.phone}")
                    },
                    onCallContact = { phoneNumber ->
                        println("拨打联系人: $phoneNumber")
                    }
                )
            }
            BottomNavItem.Profile.route -> {
                ProfileScreen(modifier = Modifier.padding(innerPadding))
            }
        }
    }
}

/**
 * 发起电话呼叫
 */
private fun initiatePhoneCall(context: Context, phoneNumber: String) {
    // The explicit intent targets PhoneCallService, with the action string and a PHONE_NUMBER
    // extra describing the request.
    val intent = Intent(context, PhoneCallService::class.java).apply {
        action = "ACTION_INITIATE_CALL"
        putExtra("PHONE_NUMBER", phoneNumber)
    }

    // 启动前台服务
    ContextCompat.startForegroundService(context, intent)
}
