/*
 * Models the three states of the profile screen: loading, a loaded Profile, or an error message.
 */
package com.example.initiateaphonecallapp.ui.profile

import com.example.initiateaphonecallapp.data.model.Profile

// 个人中心页面的状态类（密封类）
sealed class ProfileState {
    object Loading : ProfileState()                 // 加载中
    data class Success(val profile: Profile) : ProfileState() // 加载成功，并包含 Profile 数据
    data class Error(val message: String) : ProfileState()   // 加载失败，并包含错误信息
}
