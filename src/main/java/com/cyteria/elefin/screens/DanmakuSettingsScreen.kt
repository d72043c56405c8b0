/*
 * Builds the danmaku settings page as one column of rows. Each row reads a value from
 * rememberPreference-backed state and writes a changed copy back. Most rows edit a single
 * DanmakuConfigData stored under the key "danmakuConfigData". Every change replaces that object
 * through copy, and each stepper row keeps a local value that is re-derived from it whenever it
 * changes. The enable switch and the server address are separate preferences outside that object,
 * so the reset button leaves them alone. DanmakuFontPreview renders a sample line from
 * configData.toDanmakuConfig(), and four private row composables share one layout: title and
 * secondary text on the left, buttons on the right.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.dravinor.danmaku.ui.DanmakuConfig
import com.dravinor.danmaku.ui.DanmakuStyle
import com.cyteria.elefin.R
import com.cyteria.elefin.rememberPreference
import kotlin.math.roundToInt

/**
 * Hosts every row, and the call order is the visual order. Each handler assigns a whole new value
 * to a delegated var rather than changing anything in place.
 */
@Composable
fun DanmakuSettingsScreen() {
    // Defaults captured once per composition. The size, stroke and speed rows express their values
    // as ratios of these, so they are the 100% reference points.
    val baseDanmakuConfig = remember { DanmakuConfig.default }
    val baseDanmakuStyle = remember { DanmakuStyle.default }
    // Master switch kept apart from configData, defaulting to off. The same string resource serves
    // as both title and subtitle of its row.
    var enableDanmaku by rememberPreference<Boolean>("danmakuEnabled", false)
    // Holds all per-type toggles and style values as one object. Every handler below replaces it
    // with copy(...) rather than changing fields, so each edit is a single assignment of the whole
    // value.
    var configData by rememberPreference(
        "danmakuConfigData",
        DanmakuConfigData.default,
        DanmakuConfigData.serializer()
    )
    // Plain remembered UI state, not a preference, so the dialog is closed again whenever this
    // screen leaves composition.
    var showServerDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // 弹幕开关
        SettingToggle(
            title = stringResource(R.string.enable_danmaku),
            subtitle = stringResource(R.string.enable_danmaku),
            checked = enableDanmaku,
            onClick = { enableDanmaku = !enableDanmaku }
        )

        // 弹幕服务器设置
        var danmakuServer by rememberPreference<String>(
            "danmakuServerUrl", 
            "https://api.dandanplay.net"
        )
        // Shows the stored address and opens the edit dialog. The address itself changes only
        // through the dialog's save button.
        SettingButton(
            title = "弹幕服务器",
            value = danmakuServer,
            label = stringResource(R.string.change),
            onClick = { showServerDialog = true }
        )
        
        if (showServerDialog) {
            // Created when the dialog enters composition, so each opening starts from the
            // currently saved address. Edits made before a cancel are discarded along with it.
            var tempServer by remember { mutableStateOf(danmakuServer) }
            // Dismissing (back or an outside tap) and the cancel button both just close the
            // dialog. Only the confirm button copies tempServer into the preference, exactly as
            // typed.
            AlertDialog(
                onDismissRequest = { showServerDialog = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            danmakuServer = tempServer
                            showServerDialog = false
                        }
                    ) { androidx.compose.material3.Text(stringResource(R.string.save)) }
                },
                dismissButton = {
                    TextButton(
                        onClick = { showServerDialog = false }
                    ) { androidx.compose.material3.Text(stringResource(R.string.cancel)) }
                },
                title = { androidx.compose.material3.Text("弹幕服务器") },
                text = {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        androidx.compose.material3.Text(
                            text = "输入弹幕服务器地址", 
                            modifier = Modifier.padding(bottom = 16.dp),
                            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                        )
                        // Single-line field bound only to the draft; nothing reaches danmakuServer
                        // until save.
                        OutlinedTextField(
                            value = tempServer,
                            onValueChange = { tempServer = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { androidx.compose.material3.Text("弹幕服务器") },
                            singleLine = true,
                        )
                    }
                }
            )
        }

        // 顶部弹幕开关
        SettingToggle(
            title = "顶部弹幕",
            subtitle = "启用顶部弹幕显示",
            checked = configData.enableTop,
            onClick = { configData = configData.copy(enableTop = !configData.enableTop) }
        )

        // 滚动弹幕开关
        SettingToggle(
            title = "滚动弹幕",
            subtitle = "启用滚动弹幕显示",
            checked = configData.enableFloating,
            onClick = { configData = configData.copy(enableFloating = !configData.enableFloating) }
        )

        // 底部弹幕开关
        SettingToggle(
            title = "底部弹幕",
            subtitle = "启用底部弹幕显示",
            checked = configData.enableBottom,
            onClick = { configData = configData.copy(enableBottom = !configData.enableBottom) }
        )

        // 彩色弹幕开关
        SettingToggle(
            title = "弹幕颜色",
            subtitle = "启用弹幕颜色显示",
            checked = configData.enableColor,
            onClick = { configData = configData.copy(enableColor = !configData.enableColor) }
        )

        // 弹幕效果预览
        DanmakuFontPreview(config = configData.toDanmakuConfig())

        // 弹幕透明度设置
        var danmakuOpacity by remember(configData) { mutableFloatStateOf(configData.alpha) }
        // The slider keeps its own remembered ratio, seeded from configData.alpha (again after a
        // reset), and writes every step back into configData. Steps are 0.1 and clamped to 0..1.
        // The label rounds to whole percent, so float drift such as 0.7999 still shows as 80%.
        SettingSlider(
            title = stringResource(R.string.danmaku_opacity),
            value = "${(danmakuOpacity * 100).roundToInt()}%",
            onDecrease = { 
                danmakuOpacity = (danmakuOpacity - 0.1f).coerceAtLeast(0f)
                configData = configData.copy(alpha = danmakuOpacity)
            },
            onIncrease = { 
                danmakuOpacity = (danmakuOpacity + 0.1f).coerceAtMost(1f)
                configData = configData.copy(alpha = danmakuOpacity)
            },
            decreaseEnabled = danmakuOpacity > 0f,
            increaseEnabled = danmakuOpacity < 1f
        )

        // 弹幕大小设置
        var danmakuSize by remember(configData) { mutableFloatStateOf(configData.fontSize / baseDanmakuStyle.fontSize.value) }
        // Size is a ratio of the default style's font size, stepped by 0.1 within 0.5..2. Example:
        // at ratio 1.0, one press of + gives 1.1 and stores fontSize = 1.1 × base value.
        // Re-reading then gives fontSize / base = 1.1 again.
        SettingSlider(
            title = stringResource(R.string.danmaku_font_size),
            value = "${(danmakuSize * 100).roundToInt()}%",
            onDecrease = { 
                danmakuSize = (danmakuSize - 0.1f).coerceAtLeast(0.5f)
                configData = configData.copy(fontSize = danmakuSize * baseDanmakuStyle.fontSize.value)
            },
            onIncrease = { 
                danmakuSize = (danmakuSize + 0.1f).coerceAtMost(2f)
                configData = configData.copy(fontSize = danmakuSize * baseDanmakuStyle.fontSize.value)
            },
            decreaseEnabled = danmakuSize > 0.5f,
            increaseEnabled = danmakuSize < 2f
        )

        // 弹幕描边设置
        var strokeWidth by remember(configData) { mutableFloatStateOf(configData.strokeWidth / baseDanmakuStyle.strokeWidth) }
        // Stroke is a ratio of the default stroke width within 0..2, so 0% stores a stroke width
        // of zero. The ratio is read back by dividing by that default.
        SettingSlider(
            title = stringResource(R.string.danmaku_stroke_width),
            value = "${(strokeWidth * 100).roundToInt()}%",
            onDecrease = { 
                strokeWidth = (strokeWidth - 0.1f).coerceAtLeast(0f)
                configData = configData.copy(strokeWidth = strokeWidth * baseDanmakuStyle.strokeWidth)
            },
            onIncrease = { 
                strokeWidth = (strokeWidth + 0.1f).coerceAtMost(2f)
                configData = configData.copy(strokeWidth = strokeWidth * baseDanmakuStyle.strokeWidth)
            },
            decreaseEnabled = strokeWidth > 0f,
            increaseEnabled = strokeWidth < 2f
        )

        // 弹幕字体粗细设置
        var fontWeight by remember(configData) { mutableFloatStateOf(configData.fontWeight.toFloat()) }
        // Font weight uses absolute values, not a ratio: steps of 100 between 100 and 900, stored
        // as Int. The float state only mirrors the other rows; toInt loses nothing because the
        // values stay whole hundreds.
        SettingSlider(
            title = stringResource(R.string.danmaku_font_weight),
            value = fontWeight.toInt().toString(),
            onDecrease = { 
                fontWeight = (fontWeight - 100f).coerceAtLeast(100f)
                configData = configData.copy(fontWeight = fontWeight.toInt())
            },
            onIncrease = { 
                fontWeight = (fontWeight + 100f).coerceAtMost(900f)
                configData = configData.copy(fontWeight = fontWeight.toInt())
            },
            decreaseEnabled = fontWeight > 100f,
            increaseEnabled = fontWeight < 900f
        )

        // 弹幕速度设置
        var danmakuSpeed by remember(configData) { mutableFloatStateOf(configData.speed / baseDanmakuConfig.baseSpeed) }
        // Speed is a ratio of the config's baseSpeed within 0.2..3, and the product is what gets
        // stored. If float drift leaves a ratio slightly above a bound, its button stays enabled
        // and the next press clamps it onto the bound exactly.
        SettingSlider(
            title = stringResource(R.string.danmaku_speed),
            value = "${(danmakuSpeed * 100).roundToInt()}%",
            onDecrease = { 
                danmakuSpeed = (danmakuSpeed - 0.1f).coerceAtLeast(0.2f)
                configData = configData.copy(speed = baseDanmakuConfig.baseSpeed * danmakuSpeed)
            },
            onIncrease = { 
                danmakuSpeed = (danmakuSpeed + 0.1f).coerceAtMost(3f)
                configData = configData.copy(speed = baseDanmakuConfig.baseSpeed * danmakuSpeed)
            },
            decreaseEnabled = danmakuSpeed > 0.2f,
            increaseEnabled = danmakuSpeed < 3f
        )

        // 弹幕显示区域
        var displayArea by remember(configData) { mutableStateOf(when(configData.displayArea) {
            // Maps the stored fraction to a 1-based option index by exact float equality. Any
            // value not among the five listed shows as option 2 (1/4 screen) until the user
            // cycles.
            0.125f -> 1
            0.25f -> 2
            0.5f -> 3
            0.75f -> 4
            1.0f -> 5
            else -> 2
        }) }
        // Parallel lists indexed by displayArea - 1. Both must keep five entries in the same order
        // as the mapping above.
        val displayAreaValues = listOf(0.125f, 0.25f, 0.5f, 0.75f, 1.0f)
        val displayAreaLabels = listOf("1/8 屏", "1/4 屏", "半屏", "3/4 屏", "全屏")
        // Each press advances the index cyclically: 5 % 5 + 1 = 1 wraps full screen back to 1/8,
        // while 2 % 5 + 1 = 3 moves 1/4 to half screen. The stored fraction comes from
        // displayAreaValues at the new index.
        SettingCycle(
            title = stringResource(R.string.danmaku_display_area),
            value = displayAreaLabels[displayArea - 1],
            label = displayAreaLabels[displayArea - 1],
            onClick = { 
                displayArea = (displayArea % 5) + 1
                configData = configData.copy(displayArea = displayAreaValues[displayArea - 1])
            }
        )

        Spacer(Modifier.height(16.dp))

        // Replaces the whole config with its default. Because the stepper and cycle states are
        // keyed on configData, they all reseed from the new values. The enable switch and server
        // address keep their current settings.
        Button(
            onClick = {
                configData = DanmakuConfigData.default
            },
            modifier = Modifier.fillMaxWidth().align(Alignment.CenterHorizontally),
            colors = ButtonDefaults.colors(
                containerColor = MaterialTheme.colorScheme.primary
            )
        ) {
            Text(text = stringResource(R.string.reset_default))
        }
    }
}

/**
 * 弹幕预览
 */
@Composable
fun DanmakuFontPreview(
    config: DanmakuConfig,
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium,
) {
    // Renders one line of sample text styled from config.style, so changes to alpha, size and
    // weight show up right away.
    val context = LocalContext.current
    // Reads the preview string directly from the Context on each composition.
    val previewText = context.getString(R.string.danmaku_font_preview)
    val fontSize = config.style.fontSize
    // FontWeight accepts only 1..1000; the weight row on the settings screen stays within
    // 100..900.
    val fontWeight = FontWeight(config.style.fontWeight.weight)
    // The color is always white, with only its alpha following the config. The caller's textStyle
    // supplies every other attribute.
    val style = textStyle.copy(
        color = Color.White.copy(alpha = config.style.alpha),
        fontSize = fontSize,
        fontWeight = fontWeight
    )
    
    // A strip of fixed 64 dp height on a translucent surfaceVariant background. The height does
    // not grow with the font, and text wider than the strip is cut with an ellipsis.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = previewText,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = style
        )
    }
}

/**
 * Row with a title and the current value on the left and a single action button on the right; used
 * here for the server address.
 */
@Composable
private fun SettingButton(
    title: String,
    value: String,
    label: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            // Limited to one line with an ellipsis so a long address cannot push the button off
            // the row. The weighted column takes whatever width the button leaves.
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                modifier = Modifier.padding(top = 4.dp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Button(
            onClick = onClick
        ) {
            Text(text = label)
        }
    }
}

/**
 * On/off row where checked only picks the button's label and color; the caller's onClick must do
 * the flip itself. Label defaults are resolved from string resources at each call.
 */
@Composable
private fun SettingToggle(
    title: String,
    subtitle: String,
    checked: Boolean,
    onClick: () -> Unit,
    onLabel: String = stringResource(R.string.on),
    offLabel: String = stringResource(R.string.off)
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                modifier = Modifier.padding(top = 4.dp)
            )
        }
        // Primary color marks the on state, surfaceVariant the off state.
        Button(
            onClick = onClick,
            colors = ButtonDefaults.colors(
                containerColor = if (checked) 
                    MaterialTheme.colorScheme.primary 
                else 
                    MaterialTheme.colorScheme.surfaceVariant
            )
        ) {
            Text(text = if (checked) onLabel else offLabel)
        }
    }
}

/**
 * Stepper row with - and + buttons that holds no value of its own. Callers do the stepping and
 * clamping, and supply the enabled flags that disable a button at its bound.
 */
@Composable
private fun SettingSlider(
    title: String,
    value: String,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    decreaseEnabled: Boolean,
    increaseEnabled: Boolean,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                modifier = Modifier.padding(top = 4.dp)
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = onDecrease,
                enabled = decreaseEnabled
            ) {
                Text(text = "-")
            }
            
            Button(
                onClick = onIncrease,
                enabled = increaseEnabled
            ) {
                Text(text = "+")
            }
        }
    }
}

/**
 * Row whose single button steps through a fixed set of options via onClick. The screen passes the
 * same text as value and label, so the option name shows both on the left and on the button.
 */
@Composable
private fun SettingCycle(
    title: String,
    value: String,
    label: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                modifier = Modifier.padding(top = 4.dp)
            )
        }
        // Always primary, unlike SettingToggle, because there is no on or off state to show.
        Button(
            onClick = onClick,
            colors = ButtonDefaults.colors(
                containerColor = MaterialTheme.colorScheme.primary
            )
        ) {
            Text(text = label)
        }
    }
}
