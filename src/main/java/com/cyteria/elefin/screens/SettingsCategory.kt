/*
 * Lists the settings sections, each pairing a display title with a Material icon for its entry.
 */
package com.cyteria.elefin.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order is the order of entries and values(), so moving a constant reorders anything
 * built by iterating them.
 */
enum class SettingsCategory(val title: String, val icon: ImageVector) {
    PLAYBACK("播放", Icons.Default.PlayArrow),
    VIDEO("视频", Icons.Default.Videocam),
    /**
     * The title names audio as well as subtitles, so this section is not for subtitles alone.
     */
    SUBTITLES("音频与字幕", Icons.Default.Subtitles),
    APPEARANCE("外观", Icons.Default.Palette),
    PERFORMANCE("性能", Icons.Default.Speed),
    LIBRARY("媒体库", Icons.Default.VideoLibrary),
    ADVANCED("高级", Icons.Default.Settings),
    UPDATES("更新", Icons.Default.Update),
    DANMU("弹幕", Icons.Default.Message),
    SERVER_MANAGEMENT("服务器管理", Icons.Default.Storage)
}
