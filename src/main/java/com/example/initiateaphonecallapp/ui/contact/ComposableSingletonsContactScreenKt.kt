/*
 * Holds the contact screen's fixed composable pieces as top-level internal lambdas: the title, the
 * add and refresh icons, the refresh label and the phone icon. Screens can pass the same instances
 * as slot content.
 */
package com.example.initiateaphonecallapp.ui.contact

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val contactTitleText: @Composable () -> Unit = { Text("联系人") }

internal val addIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Add, contentDescription = "添加") }

internal val refreshText: @Composable () -> Unit = { Text("刷新") }

internal val refreshIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Refresh, contentDescription = "刷新") }

/**
 * The tint is read from MaterialTheme when this composes, so the icon follows the active color
 * scheme.
 */
internal val phoneIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Phone, contentDescription = "拨打电话", tint = MaterialTheme.colorScheme.primary) }
