/*
 * The user record inside the getInfo response, with the user's department and roles.
 */
package com.example.initiateaphonecallapp.data.model

data class User(
    val userId: Long,
    val userName: String,
    val nickName: String,
    val email: String?,
    val phonenumber: String?,
    val sex: String?,
    val avatar: String?,
    val status: String?,
    val createTime: String?,
    val loginIp: String?,
    val loginDate: String?,
    val dept: Dept,
    val roles: List<Role>
) {
    data class Role(val roleId: Long, val roleName: String, val roleKey: String?)
}
