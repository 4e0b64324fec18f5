/*
 * The profile screen's view of the user: User with labels in place of codes and nulls.
 */
package com.example.initiateaphonecallapp.data.model

data class Profile(
    val userId: Long,
    val userName: String,
    val nickName: String,
    val email: String,
    val phonenumber: String,
    val sex: String,
    val avatar: String?,
    val dept: String,
    val roles: List<String>,
    val createTime: String,
    val loginIp: String,
    val loginDate: String,
    val status: String
)
