/*
 * Checks and requests broad external storage access for the given context, choosing the mechanism
 * by SDK level. On Android 11 (R) and later it asks isExternalStorageManager and opens the
 * all-files-access settings screen, with the app details screen as fallback. Below R it checks the
 * read and write storage permissions. The activity must forward its onActivityResult here, which
 * re-checks access for either request code.
 */
package com.example.initiateaphonecallapp.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat

/**
 * 存储权限管理器
 */
class StoragePermissionManager(private val context: Context) {

    private val TAG = "StoragePermissionManager"

    companion object {
        /**
         * These two codes tell the two settings screens apart, but onActivityResult treats them
         * the same.
         */
        const val REQUEST_CODE_ALL_FILES_ACCESS = 1002
        const val REQUEST_CODE_APP_DETAILS = 1003
    }

    /**
     * 检查是否拥有全文件访问权限
     */
    fun hasAllFilesAccess(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 使用 MANAGE_EXTERNAL_STORAGE
            Environment.isExternalStorageManager()
        } else {
            // Android 10及以下使用传统存储权限
            hasReadWritePermissions()
        }
    }

    /**
     * 检查是否拥有读写权限（兼容老版本）
     */
    private fun hasReadWritePermissions(): Boolean {
        val readPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        val writePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        // Both permissions must be granted; if either is missing the result is false.
        return readPermission && writePermission
    }

    /**
     * 请求全文件访问权限
     */
    fun requestAllFilesAccess(activity: Activity) {
        // Below R this starts no activity, so no result with these codes will arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Log.d(TAG, "请求所有文件访问权限")
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                    data = Uri.parse("package:${activity.packageName}")
                }
                activity.startActivityForResult(intent, REQUEST_CODE_ALL_FILES_ACCESS)
            } catch (e: Exception) {
                Log.e(TAG, "启动权限请求失败", e)
                // 如果指定的Intent失败，使用应用详情页作为备选
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${activity.packageName}")
                }
                activity.startActivityForResult(intent, REQUEST_CODE_APP_DETAILS)
            }
        }
    }

    /**
     * 处理权限请求结果
     */
    fun onActivityResult(requestCode: Int, resultCode: Int): Boolean {
        // resultCode is not consulted. Access is read fresh from the system through
        // hasAllFilesAccess.
        return when (requestCode) {
            REQUEST_CODE_ALL_FILES_ACCESS, REQUEST_CODE_APP_DETAILS -> {
                val hasPermission = hasAllFilesAccess()
                Log.d(TAG, "权限请求返回，当前权限状态: $hasPermission")
                hasPermission
            }
            else -> false
        }
    }

}
