/*
 * Provides the crash screen's copy icon and its restart and share button labels as fixed
 * composable lambdas. The label lambdas take a RowScope receiver so they fit Material3 button
 * content slots, and they read their text from string resources each time they run. The icon has a
 * null content description, so accessibility services treat it as decorative.
 */
package com.cyteria.elefin.crash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.cyteria.elefin.R

/**
 * ComposableSingletons — 永不变化的 Compose lambda 单例。
 *
 * 这些 lambda 有固定的签名和语义，不依赖任何可变状态，
 * 因此定义为 object 属性后，Compose 不会每次重组都重新分配它们，
 * 既消除不必要的对象分配，也避免 Material3 组件因 lambda 参数变化导致额外重组。
 */
internal object ComposableSingletons {
    /**
     * Each property is created once, when this nested object is first accessed, and the same
     * instance is reused by all later callers.
     */
    object CrashScreen {
        /** ContentCopy 图标，无文字 */
        internal val copyIcon: @Composable () -> Unit = {
            Icon(
                imageVector        = Icons.Default.ContentCopy,
                contentDescription = null
            )
        }

        /** 重启应用按钮内容：纯文字 */
        internal val restartButtonText: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.crash_screen_restart)
            )
        }

        /** 分享崩溃日志按钮内容：纯文字 */
        internal val shareButtonText: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.crash_screen_share)
            )
        }
    }
}
