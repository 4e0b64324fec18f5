/*
 * Holds one department record with audit fields and a free-form params map. children holds more
 * Dept values, so these records can form a tree of any depth.
 */
package com.example.initiateaphonecallapp.data.model

data class Dept(
    val createBy: String?,
    val createTime: String?,
    val updateBy: String?,
    val updateTime: String?,
    val remark: String?,
    val params: Map<String, Any?>?,
    val deptId: Long,
    val parentId: Long,
    val ancestors: String,
    val deptName: String,
    val orderNum: Int,
    val leader: String?,
    val phone: String?,
    val email: String?,
    val status: String,
    val delFlag: String?,
    val parentName: String?,
    val children: List<Dept>
)
