/*
 * The profile screen: the signed-in user's info from getInfo (name, dept, roles, login data), a
 * refresh button, and the error text when loading fails.
 */
package com.example.initiateaphonecallapp.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Shows one of three states of ProfileState above a refresh button. The button sits outside the
 * when, so it appears in every state, including Loading.
 */
@Composable
fun ProfileScreen(
    modifier: Modifier = Modifier,
    viewModel: ProfileViewModel = viewModel()
) {
    val state by viewModel.profileState.collectAsState()

    Column(modifier = modifier.fillMaxSize().padding(16.dp)) {
        Text("个人中心", style = MaterialTheme.typography.headlineMedium)
        // state is a delegated property and cannot be smart-cast, so it is copied into current
        // before matching.
        when (val current = state) {
            is ProfileState.Loading -> CircularProgressIndicator()
            is ProfileState.Error -> Text(current.message, color = MaterialTheme.colorScheme.error)
            is ProfileState.Success -> with(current.profile) {
                Text("用户名: $userName")
                Text("昵称: $nickName")
                Text("部门: $dept")
                // Roles are joined with 、. An empty list leaves just the label.
                Text("角色: ${roles.joinToString("、")}")
                Text("手机: $phonenumber")
                Text("邮箱: $email")
                Text("性别: $sex")
                Text("状态: $status")
                Text("创建时间: $createTime")
                Text("登录IP: $loginIp")
                Text("登录时间: $loginDate")
            }
        }
        // refreshProfile is expected to move profileState back through Loading, which this when
        // then shows.
        Button(onClick = viewModel::refreshProfile) { Text("刷新") }
    }
}
