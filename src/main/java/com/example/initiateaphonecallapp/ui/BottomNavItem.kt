/*
 * Defines the fixed set of bottom navigation entries, each pairing a route string, a displayed
 * title and an icon lambda that draws a Material icon when called during composition.
 */
package com.example.initiateaphonecallapp.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Sealed, so these five objects are the only entries; the icon must be invoked from composable
 * code.
 */
sealed class BottomNavItem(
    val route: String,
    val title: String,
    val icon: @Composable () -> Unit
) {
    object Home : BottomNavItem("home", "系统主页", { Icon(Icons.Default.Home, contentDescription = "主页") })
    object Pipeline : BottomNavItem("pipeline", "客户管道", { Icon(Icons.Default.List, contentDescription = "客户管道") })
    object CallLog : BottomNavItem("call_log", "通话记录", { Icon(Icons.Default.Call, contentDescription = "通话记录") })
    object Contact : BottomNavItem("contact", "联系人", { Icon(Icons.Default.Person, contentDescription = "联系人") })
    /**
     * Shares the Person icon with Contact, so only title and content description tell them apart.
     */
    object Profile : BottomNavItem("profile", "个人中心", { Icon(Icons.Default.Person, contentDescription = "个人中心") })
}
