/*
 * Fetches the current user's info through RetrofitClient.loginApiService and exposes the result to
 * the UI as a ProfileState flow. Each load first publishes Loading, then either Success with a
 * Profile mapped from the response's user, or Error with a message. Loading starts at construction
 * and can be repeated through refreshProfile, and every run writes to the same flow.
 */
package com.example.initiateaphonecallapp.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.initiateaphonecallapp.data.model.Profile
import com.example.initiateaphonecallapp.data.network.RetrofitClient

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// 个人中心页面的ViewModel类
class ProfileViewModel : ViewModel() {

    // 私有可变状态流，用于在ViewModel内部更新状态
    private val _profileState = MutableStateFlow<ProfileState>(ProfileState.Loading)
    // 公开的不可变状态流，供UI层观察
    val profileState: StateFlow<ProfileState> = _profileState.asStateFlow()

    /**
     * Because loading starts here, the first collector sees Loading and then the result without
     * the UI having to trigger a fetch.
     */
    init {
        // ViewModel初始化时立即加载数据
        loadProfile()
    }

    // 加载个人中心数据的函数
    fun loadProfile() {
        // Each call launches a new coroutine in viewModelScope without cancelling earlier ones, so
        // the state reflects whichever run writes last.
        viewModelScope.launch {
            _profileState.value = ProfileState.Loading // 设置为加载中状态

            // Exceptions thrown by the request or while building the Profile end in Error rather
            // than escaping the coroutine.
            try {
                // 第一步：调用RetrofitClient中的getInfo()函数，异步请求用户信息数据
                val response = RetrofitClient.loginApiService.getInfo()

                // 第二步：检查网络响应是否成功
                if (response.isSuccessful) {
                    val userInfoResponse = response.body() // 解析返回的数据
                    // A 2xx HTTP status is not enough, because the body's own code must also be
                    // 200.
                    if (userInfoResponse != null && userInfoResponse.code == 200) {
                        // Null email, phone and time fields become placeholder text, and any sex
                        // or status other than "0" or "1", including null, maps to an unknown
                        // label.
                        val user = userInfoResponse.user // 从返回数据中提取用户信息
                        // 第三步：将网络数据模型(User)转换为UI数据模型(Profile)
                        val profile = Profile(
                            userId = user.userId,           // 直接使用原始字段名
                            userName = user.userName,
                            nickName = user.nickName,
                            email = user.email ?: "未设置",
                            phonenumber = user.phonenumber ?: "未设置",
                            sex = when (user.sex) {
                                "0" -> "男"
                                "1" -> "女"
                                else -> "未知"
                            },
                            avatar = user.avatar,
                            dept = user.dept.deptName, // 只取部门名称
                            roles = user.roles.map { it.roleName }, // 只取角色名称
                            createTime = user.createTime ?: "未知",
                            loginIp = user.loginIp ?: "未知",
                            loginDate = user.loginDate ?: "未知",
                            status = when (user.status) {
                                "0" -> "正常"
                                "1" -> "停用"
                                else -> "未知"
                            }
                        )

                        // 第四步：成功获取并转换数据，更新状态
                        _profileState.value = ProfileState.Success(profile)
                    } else {
                        // 服务器返回了错误码（如token过期等）
                        val errorMessage = userInfoResponse?.msg ?: "获取个人信息失败"
                        // The server's msg is shown when present, with a default text used if the
                        // body or msg is null.
                        _profileState.value = ProfileState.Error(errorMessage)
                    }
                } else {
                    // 网络请求本身失败（如404、500服务器错误等）
                    _profileState.value = ProfileState.Error("网络请求失败: ${response.code()}")
                }
            } catch (e: Exception) {
                // 捕获其他可能的异常（如网络超时、连接中断等）
                _profileState.value = ProfileState.Error("加载失败: ${e.message}")
            }
        }
    }

    // 刷新个人中心数据的函数（供UI调用）
    fun refreshProfile() {
        // Delegates to loadProfile unchanged, so a refresh during a load starts a second request
        // alongside the first.
        loadProfile()
    }
}
