/*
 * Queries the MediaStore audio table for files whose path contains any key of recordDirs, newest
 * first, and turns each row into a CallRecordFile with a phone number and timestamp parsed from
 * the display name and the label of the matching directory. recordDirs is the single source for
 * the SQL LIKE clauses, their bound arguments and the label lookup, so those three stay in step.
 * Each lookup function calls scanAllCallRecords again and filters the full list in memory, so
 * every lookup repeats the whole query. Errors during a scan are logged, and the records gathered
 * before the error are returned.
 */
package com.example.initiateaphonecallapp.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

/**
 * 专门用于扫描通话录音文件的扫描器
 */
object CallRecordScanner {

    private const val TAG = "CallRecordScanner"

    /**
     * 主要支持的通话录音目录
     */
    private val recordDirs = mapOf(
        "/MIUI/sound_recorder/call_rec/" to "小米",
        "/Record/call/" to "华为",
        "/Sounds/CallRecord/" to "华为其他机型",
        "/AudioRecord/" to "其他机型"
    )

    /**
     * 扫描所有类型的通话录音文件
     */
    fun scanAllCallRecords(context: Context): List<CallRecordFile> {
        // Created outside the try so that a failing query or cursor read still returns the rows
        // collected so far, or an empty list.
        val records = mutableListOf<CallRecordFile>()

        try {
            val projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DATA
            )

            // Both helpers walk recordDirs.keys in the same insertion order, so the n-th "?" in
            // the selection is bound to the n-th "%dir%" argument.
            val selection = buildPathSelectionQuery()
            val selectionArgs = buildPathSelectionArgs()

            Log.d(TAG, "开始扫描所有通话录音文件...")
            Log.d(TAG, "查询条件: $selection")
            Log.d(TAG, "查询参数: ${selectionArgs.joinToString()}")
            Log.d(TAG, "支持的目录:")
            recordDirs.forEach { (path, brand) ->
                Log.d(TAG, "  $brand: $path")
            }

            // The query may return null, in which case the use block is skipped and an empty list
            // comes back; the DESC sort makes records newest-first by modification time.
            val cursor: Cursor? = context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                "${MediaStore.Audio.Media.DATE_MODIFIED} DESC"
            )

            // use closes the cursor even when an exception leaves the loop; the outer catch then
            // logs it.
            cursor?.use {
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                // which ends the scan through the outer catch.
                val idColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val nameColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
                val sizeColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
                val dateColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)
                val dataColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)

                var count = 0
                while (it.moveToNext()) {
                    val id = it.getLong(idColumn)
                    val displayName = it.getString(nameColumn)
                    val size = it.getLong(sizeColumn)
                    val dateModified = it.getLong(dateColumn)
                    val filePath = it.getString(dataColumn)

                    // 解析手机号
                    val phoneNumber = extractPhoneNumberFromFileName(displayName)

                    // 解析品牌和目录
                    val (brand, directory) = getBrandAndDirectory(filePath)

                    // Builds a content URI for the row, for example id 42 gives
                    // EXTERNAL_CONTENT_URI with "/42" appended.
                    val uri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        id
                    )

                    val record = CallRecordFile(
                        id = id,
                        displayName = displayName,
                        filePath = filePath,
                        size = size,
                        dateModified = dateModified,
                        uri = uri,
                        phoneNumber = phoneNumber,
                        timestamp = extractTimestampFromFileName(displayName),
                        brand = brand,
                        directory = directory
                    )

                    records.add(record)
                    count++

                    Log.d(TAG, "找到通话录音 [$count]:")
                    Log.d(TAG, "  文件名: $displayName")
                    Log.d(TAG, "  路径: $filePath")
                    Log.d(TAG, "  品牌: $brand")
                    Log.d(TAG, "  目录: $directory")
                    Log.d(TAG, "  解析手机号: $phoneNumber")
                    Log.d(TAG, "  大小: ${formatFileSize(size)}")
                    // MediaStore's DATE_MODIFIED is in seconds since the epoch, while Date expects
                    // milliseconds, hence the factor of 1000.
                    Log.d(TAG, "  修改时间: ${formatDate(dateModified * 1000)}")
                }

                Log.d(TAG, "扫描完成，找到 $count 个通话录音文件")
            }

        } catch (e: Exception) {
            Log.e(TAG, "扫描通话录音失败: ${e.message}", e)
        }

        return records
    }

    /**
     * 按手机号前缀查找通话录音
     */
    fun findCallRecordsByPhonePrefix(context: Context, phonePrefix: String): List<CallRecordFile> {
        // A record matches if its parsed number starts with or contains the prefix, or if its
        // display name contains it, so records with no parsed number can still match by name; the
        // result is re-sorted newest first.
        val allRecords = scanAllCallRecords(context)
        return allRecords.filter { record ->
            record.phoneNumber?.startsWith(phonePrefix) == true ||
                    record.displayName.contains(phonePrefix) ||
                    record.phoneNumber?.contains(phonePrefix) == true
        }.sortedByDescending { it.dateModified }
    }

    /**
     * 查找指定手机号的最新通话录音
     */
    fun findLatestCallRecordByPhone(context: Context, phoneNumber: String): CallRecordFile? {
        // Besides an exact match or a display name that begins with the number, either string may
        // end with the other, so a stored "13800138000" matches a query of "+8613800138000";
        // maxByOrNull gives null when nothing matches.
        val allRecords = scanAllCallRecords(context)
        return allRecords.filter { record ->
            record.phoneNumber == phoneNumber ||
                    record.displayName.startsWith("${phoneNumber}_") ||
                    record.displayName.startsWith("$phoneNumber") ||
                    (record.phoneNumber?.endsWith(phoneNumber) == true) ||
                    (record.phoneNumber?.let { phoneNumber.endsWith(it) } == true)
        }.maxByOrNull { it.dateModified }
    }

    /**
     * 从文件名提取手机号
     */
    private fun extractPhoneNumberFromFileName(fileName: String): String? {
        // At most one extension from the list is removed. A name with any other extension keeps
        // it, so the end-anchored patterns 1 to 3 fail, and only patterns 5 and 6 can still find
        // digits. The patterns are tried in order, and the first one that yields 7 to 15 digits
        // wins.
        try {
            // 移除文件扩展名
            val nameWithoutExt = fileName
                .removeSuffix(".mp3")
                .removeSuffix(".MP3")
                .removeSuffix(".m4a")
                .removeSuffix(".M4A")
                .removeSuffix(".amr")
                .removeSuffix(".AMR")
                .removeSuffix(".wav")
                .removeSuffix(".WAV")

            Log.d(TAG, "解析文件名: $nameWithoutExt")

            // 格式1: 号码(同一号码)_时间 → 取第一个数字
            val pattern1 = Regex("^(\\d+)\\(\\1\\)_(\\d+)$")
            val match1 = pattern1.find(nameWithoutExt)
            if (match1 != null) {
                val phone = match1.groupValues[1]
                if (phone.length in 7..15) {
                    Log.d(TAG, "模式1匹配: 手机号=$phone")
                    return phone
                }
            }

            // 格式2: 两个号码：号码1(号码2)_时间 → 取第一个
            val pattern2 = Regex("^(\\d+)\\((\\d+)\\)_(\\d+)$")
            val match2 = pattern2.find(nameWithoutExt)
            if (match2 != null) {
                val phone1 = match2.groupValues[1]
                val phone2 = match2.groupValues[2]
                if (phone1.length in 7..15) {
                    Log.d(TAG, "模式2匹配: 手机号1=$phone1, 手机号2=$phone2")
                    return phone1 // 默认取第一个
                }
                if (phone2.length in 7..15) {
                    Log.d(TAG, "模式2匹配: 使用手机号2=$phone2")
                    return phone2
                }
            }

            // 格式3: 简单格式：号码_时间 → 取下划线前的部分
            val pattern3 = Regex("^(\\d+)_(\\d+)$")
            val match3 = pattern3.find(nameWithoutExt)
            if (match3 != null) {
                val phone = match3.groupValues[1]
                if (phone.length in 7..15) {
                    Log.d(TAG, "模式3匹配: 手机号=$phone")
                    return phone
                }
            }

            // 格式4: 纯数字：直接认为整个文件名就是手机号
            if (nameWithoutExt.all { it.isDigit() } && nameWithoutExt.length in 7..15) {
                Log.d(TAG, "模式4匹配: 纯数字手机号=$nameWithoutExt")
                return nameWithoutExt
            }

            // 格式5: 开头的数字序列
            val pattern5 = Regex("^(\\d+)")
            val match5 = pattern5.find(nameWithoutExt)
            if (match5 != null) {
                val phone = match5.value
                if (phone.length in 7..15) {
                    Log.d(TAG, "模式5匹配: 开头数字=$phone")
                    return phone
                }
            }

            // 格式6: 查找所有连续数字，取第一个合理长度的
            val allNumbers = Regex("\\d{7,15}").findAll(nameWithoutExt).toList()
            if (allNumbers.isNotEmpty()) {
                // 优先选择11位（标准手机号）
                val phone11 = allNumbers.find { it.value.length == 11 }
                if (phone11 != null) {
                    Log.d(TAG, "模式6匹配: 标准11位手机号=${phone11.value}")
                    return phone11.value
                }
                // 否则选择第一个
                val firstPhone = allNumbers.first()
                Log.d(TAG, "模式6匹配: 第一个数字序列=${firstPhone.value}")
                return firstPhone.value
            }

            Log.d(TAG, "未找到匹配的手机号格式")

        } catch (e: Exception) {
            Log.w(TAG, "提取手机号失败: $fileName, ${e.message}")
        }

        return null
    }

    /**
     * 从文件名提取时间戳
     */
    private fun extractTimestampFromFileName(fileName: String): String? {
        // Returns the digits as a raw string and does not parse them; formatTimestamp later turns
        // only the 14-digit form into a date.
        try {
            // 移除扩展名
            val nameWithoutExt = fileName
                .removeSuffix(".mp3")
                .removeSuffix(".MP3")
                .removeSuffix(".m4a")
                .removeSuffix(".M4A")
                .removeSuffix(".amr")
                .removeSuffix(".AMR")
                .removeSuffix(".wav")
                .removeSuffix(".WAV")

            Log.d(TAG, "提取时间戳 from: $nameWithoutExt")

            // 查找时间戳模式（下划线后末尾的13-14位数字）
            val timestampPattern = Regex("_(\\d{13,14})$")
            val timestampMatch = timestampPattern.find(nameWithoutExt)

            if (timestampMatch != null) {
                val timestamp = timestampMatch.groupValues[1]
                Log.d(TAG, "找到时间戳: $timestamp")
                return timestamp
            }

            // 如果没有找到下划线格式，尝试直接查找末尾的长数字
            val endNumberPattern = Regex("(\\d{13,14})$")
            val endMatch = endNumberPattern.find(nameWithoutExt)
            if (endMatch != null) {
                val timestamp = endMatch.value
                Log.d(TAG, "找到末尾时间戳: $timestamp")
                return timestamp
            }

            Log.d(TAG, "未找到时间戳")
        } catch (e: Exception) {
            Log.w(TAG, "提取时间戳失败: $fileName, ${e.message}")
        }
        return null
    }

    /**
     * 构建路径查询条件
     */
    private fun buildPathSelectionQuery(): String {
        // Yields one "_data LIKE ?" clause per directory joined by OR; the directory text is bound
        // through the arguments and is not written into the SQL.
        return recordDirs.keys.joinToString(" OR ") {
            "${MediaStore.Audio.Media.DATA} LIKE ?"
        }
    }

    /**
     * 构建路径查询参数
     */
    private fun buildPathSelectionArgs(): Array<String> {
        // The % on both sides lets the directory appear anywhere in the absolute path. LIKE treats
        // "_" as any single character and, in SQLite, ignores ASCII case, so a row can pass this
        // query yet fail the exact contains check in getBrandAndDirectory.
        return recordDirs.keys.map { "%$it%" }.toTypedArray()
    }

    /**
     * 获取品牌和目录信息
     */
    private fun getBrandAndDirectory(filePath: String): Pair<String, String> {
        // Uses the first directory in map order that the path contains, with case-sensitive
        // matching. The return inside the inline forEach leaves the whole function.
        recordDirs.forEach { (dir, brand) ->
            if (filePath.contains(dir)) {
                return Pair(brand, dir)
            }
        }
        // Fallback labels for rows that the LIKE query accepted but that contain none of the keys
        // exactly.
        return Pair("未知", "其他目录")
    }

    /**
     * 获取可用的查询路径
     */
    fun getQueryPaths(): List<Pair<String, String>> {
        // Swaps each entry into a (label, path) pair, in map order.
        return recordDirs.map { (path, brand) -> Pair(brand, path) }
    }

    /**
     * 获取支持的存储路径信息
     */
    fun getSupportedDirectories(): Map<String, String> {
        // Hands out the same map under the read-only Map type.
        return recordDirs
    }

    /**
     * 检查是否有可访问的录音目录
     */
    fun hasAccessibleRecordDirs(): Boolean {
        // Checks only that the map has entries and does not look at storage; with the four fixed
        // entries it returns true.
        return recordDirs.isNotEmpty()
    }

    /**
     * 格式化文件大小
     */
    private fun formatFileSize(size: Long): String {
        // Integer division truncates, so 1536 bytes shows as "1 KB" and 5,500,000 bytes as "5 MB".
        return when {
            size < 1024 -> "$size B"
            size < 1024 * 1024 -> "${size / 1024} KB"
            else -> "${size / (1024 * 1024)} MB"
        }
    }

    /**
     * 格式化日期
     */
    private fun formatDate(timestamp: Long): String {
        // A new formatter on each call uses the default locale and time zone of the device.
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
        return sdf.format(java.util.Date(timestamp))
    }

    /**
     * 格式化时间戳显示
     */
    fun formatTimestamp(timestamp: String): String {
        return try {
            // Only a 14-digit string is read as yyyyMMddHHmmss; a 13-digit string from
            // extractTimestampFromFileName comes back unchanged.
            if (timestamp.length == 14) {
                val sdf = java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.getDefault())
                val date = sdf.parse(timestamp)
                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(date)
            } else {
                timestamp
            }
        } catch (e: Exception) {
            // A parse failure returns the input text as it was, so callers always get a
            // displayable string.
            timestamp
        }
    }

    /**
     * 通话录音文件信息
     */
    data class CallRecordFile(
        val id: Long,
        val displayName: String,
        val filePath: String,
        val size: Long,
        val dateModified: Long,
        val uri: Uri,
        val phoneNumber: String?,
        val timestamp: String?,
        val brand: String,
        val directory: String
    )
}
