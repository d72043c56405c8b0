/*
 * Holds the danmaku overlay settings in a serializable form. Every field defaults to the overlay
 * library's own defaults. toDanmakuConfig rebuilds the library's configuration from these plain
 * values. The field enableFloating feeds the library's enableScroll. The font size is kept as a
 * bare float of sp, and the weight is kept as its integer value.
 */
package com.cyteria.elefin.screens

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dravinor.danmaku.ui.DanmakuConfig
import com.dravinor.danmaku.ui.DanmakuStyle
import kotlinx.serialization.Serializable

/** The danmaku settings as DanmakuSettingsScreen stores them (one preference); the defaults are the overlay's. */
@Serializable
data class DanmakuConfigData(
    val enableTop: Boolean = DanmakuConfig.default.enableTop,
    val enableFloating: Boolean = DanmakuConfig.default.enableScroll,
    val enableBottom: Boolean = DanmakuConfig.default.enableBottom,
    val enableColor: Boolean = DanmakuConfig.default.enableColor,
    val alpha: Float = DanmakuStyle.default.alpha,
    val fontSize: Float = DanmakuStyle.default.fontSize.value,
    val strokeWidth: Float = DanmakuStyle.default.strokeWidth,
    val fontWeight: Int = DanmakuStyle.default.fontWeight.weight,
    val speed: Float = DanmakuConfig.default.baseSpeed,
    val displayArea: Float = DanmakuConfig.default.displayArea,
) {
    /**
     * Converts the stored values back into typed ones: the Float fontSize becomes sp and the Int
     * weight becomes a FontWeight. The result then goes into a DanmakuStyle along with alpha and
     * strokeWidth.
     */
    fun toDanmakuConfig() = DanmakuConfig(
        style = DanmakuStyle(fontSize.sp, FontWeight(fontWeight), alpha, strokeWidth),
        baseSpeed = speed,
        enableTop = enableTop,
        enableScroll = enableFloating,
        enableBottom = enableBottom,
        enableColor = enableColor,
        displayArea = displayArea,
    )

    companion object {
        // An instance with every constructor default, equal to DanmakuConfigData().
        val default = DanmakuConfigData()
    }
}
