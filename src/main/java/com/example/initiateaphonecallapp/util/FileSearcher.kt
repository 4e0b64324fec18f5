/*
 * Scans a fixed set of call-recording folders on shared storage for audio files. It matches by
 * extension alone, or by extension plus a case-insensitive name substring. Both public suspend
 * methods run on Dispatchers.IO, visit only roots that exist as directories, and pass one mutable
 * results list down a depth-first recursive walk. The outcome is a SearchState holding the matches
 * and the roots visited, or an error message if the root loop throws.
 */
package com.example.initiateaphonecallapp.util

import com.example.initiateaphonecallapp.data.model.SearchResult
import com.example.initiateaphonecallapp.data.model.SearchState
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSearcher {
    /**
     * Roots are absolute paths under primary shared storage. Absent roots are skipped, so a device
     * with none of them yields empty results rather than an error.
     */
    private val possibleDirs = listOf(
        File("/storage/emulated/0/MIUI/sound_recorder/call_rec/"),
        File("/storage/emulated/0/Record/call/"),
        File("/storage/emulated/0/Sounds/CallRecord/"),
        File("/storage/emulated/0/AudioRecord/")
    )

    /**
     * 搜索录音文件（suspend 函数）
     * @param fileExtensions 匹配的文件扩展名列表（默认 .mp3, .m4a, .aac, .wav, .amr）
     * @param maxDepth 最大搜索深度（默认10层）
     */
    suspend fun searchFiles(
        fileExtensions: List<String> = listOf(".mp3", ".m4a", ".aac", ".wav", ".amr"),
        maxDepth: Int = 10
    ): SearchState = withContext(Dispatchers.IO) {
        try {
            val results = mutableListOf<SearchResult>()
            val searchedDirs = mutableListOf<String>()

            // searchedDirs lists every existing root, even one with no matches, so callers can
            // tell which folders were examined.
            for (dir in possibleDirs) {
                if (dir.exists() && dir.isDirectory) {
                    searchedDirs.add(dir.absolutePath)
                    searchInDirectory(dir, fileExtensions, maxDepth, results)
                }
            }

            SearchState(
                isSearching = false,
                results = results,
                searchedDirs = searchedDirs
            )
        } catch (e: Exception) {
            // Reached only for exceptions escaping the root loop itself, because searchInDirectory
            // catches its own failures for each folder.
            SearchState(
                isSearching = false,
                error = "搜索失败: ${e.message}"
            )
        }
    }

    /**
     * 递归搜索目录
     * @param directory 要搜索的目录
     * @param extensions 匹配的文件扩展名列表
     * @param maxDepth 最大搜索深度
     * @param results 结果收集器
     * @param currentDepth 当前递归深度（默认0）
     */
    private fun searchInDirectory(
        directory: File,
        extensions: List<String>,
        maxDepth: Int,
        results: MutableList<SearchResult>,
        currentDepth: Int = 0
    ) {
        // Depth 0 is the root. With maxDepth 10 a folder at depth 10 is still listed, but its
        // subfolders (depth 11) return here, so files up to ten folder levels below the root are
        // found.
        if (currentDepth > maxDepth) return

        // An exception ends the rest of this folder's listing, but it is caught and printed, so
        // the caller's loop over sibling folders continues.
        try {
            // listFiles returns null for an unreadable path, and that folder is then skipped.
            val files = directory.listFiles() ?: return

            for (file in files) {
                if (file.isDirectory) {
                    searchInDirectory(file, extensions, maxDepth, results, currentDepth + 1)
                } else {
                    // Both sides are lowercased and a dot is prepended, so call.MP3 matches either
                    // ".mp3" or ".MP3" in the list.
                    val fileExtension = file.extension.lowercase()
                    // 检查文件扩展名是否匹配
                    val matches = extensions.any { ext ->
                        ext.lowercase() == ".$fileExtension"
                    }

                    // With an empty extension list nothing matches here, unlike the pattern
                    // search, where an empty list accepts any extension.
                    if (extensions.isNotEmpty() &&
                        matches
                    ) {
                        results.add(
                            SearchResult(
                                file = file,
                                directory = file.parent ?: "",
                                fileName = file.name,
                                fileSize = file.length(),
                                lastModified = file.lastModified()
                            )
                        )
                    }
                }
            }
        } catch (e: SecurityException) {
            // 记录访问权限问题
            e.printStackTrace()
        } catch (e: Exception) {
            // 记录其他异常
            e.printStackTrace()
        }
    }

    /**
     * 带文件名过滤的扩展搜索
     * @param pattern 文件名匹配模式（不区分大小写）
     */
    suspend fun searchFilesWithPattern(
        pattern: String,
        fileExtensions: List<String> = listOf(".mp3", ".m4a", ".aac", ".wav", ".amr")
    ): SearchState = withContext(Dispatchers.IO) {
        try {
            val results = mutableListOf<SearchResult>()
            val searchedDirs = mutableListOf<String>()

            for (dir in possibleDirs) {
                if (dir.exists() && dir.isDirectory) {
                    searchedDirs.add(dir.absolutePath)
                    searchInDirectoryWithPattern(dir, pattern, fileExtensions, results)
                }
            }

            SearchState(
                isSearching = false,
                results = results,
                searchedDirs = searchedDirs
            )
        } catch (e: Exception) {
            SearchState(
                isSearching = false,
                error = "搜索失败: ${e.message}"
            )
        }
    }

    /**
     * Same walk as searchInDirectory but without a depth counter, so it descends through every
     * nested folder. A file matches when its extension passes and its lowercased name contains the
     * lowercased pattern; for example, pattern "Rec" matches "call_REC_01.amr".
     */
    private fun searchInDirectoryWithPattern(
        directory: File,
        pattern: String,
        extensions: List<String>,
        results: MutableList<SearchResult>
    ) {
        try {
            val files = directory.listFiles() ?: return

            for (file in files) {
                if (file.isDirectory) {
                    searchInDirectoryWithPattern(file, pattern, extensions, results)
                } else {
                    val fileExtension = file.extension.lowercase()
                    val fileName = file.name.lowercase()
                    val patternLower = pattern.lowercase()

                    // 检查扩展名和文件名是否匹配（扩展名列表为空时不限制扩展名）
                    val extensionMatches = extensions.isEmpty() ||
                            extensions.any { ext -> ext.lowercase() == ".$fileExtension" }

                    if (extensionMatches && fileName.contains(patternLower)) {
                        results.add(
                            SearchResult(
                                file = file,
                                directory = file.parent ?: "",
                                fileName = file.name,
                                fileSize = file.length(),
                                lastModified = file.lastModified()
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure ends only this folder's walk. It is printed, not reported in the
            // SearchState.
            e.printStackTrace()
        }
    }
}
