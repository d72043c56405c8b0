/*
 * Composes the settings screen as a category list beside an options pane, with a sign-out
 * confirmation dialog on top. Focusing or clicking a category replaces the pane. CategoryOptions
 * picks the rows for that category, except for the subtitle colours, which the screen lists
 * itself. Each row type (Toggle, Choice, TextSetting, LoginSetting) copies its AppSettings
 * property into local state when it enters composition and writes the property back through a
 * property reference. Toggles and choices write at once, while text rows write only on the confirm
 * button of TextDialog, which hands the field texts back to the row that opened it.
 */
package com.cyteria.elefin.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyteria.elefin.R
import com.cyteria.elefin.database.ServerConfigEntity
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinConfig
import com.cyteria.elefin.jellyseerr.JellyseerrAuthType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.reflect.KMutableProperty0

/**
 * Colour names paired with ARGB values; the hex literals exceed Int and so are Long, and toInt
 * keeps the same 32 bits, e.g. 0xFFFFFFFF becomes -1.
 */
private val subtitleColors = listOf(
    "White" to 0xFFFFFFFF.toInt(), "Yellow" to 0xFFFFFF00.toInt(), "Green" to 0xFF00FF00.toInt(),
    "Cyan" to 0xFF00FFFF.toInt(), "Blue" to 0xFF0000FF.toInt(), "Magenta" to 0xFFFF00FF.toInt(),
    "Red" to 0xFFFF0000.toInt(), "Black" to 0xFF000000.toInt(),
)

/**
 * The settings: the categories on the left (focus or a click opens one), the options of AppSettings that the app
 * reads on the right. Each option is written to AppSettings at once. Server management shows the saved servers and
 * sign out, which clears the session in JellyfinConfig before [onSignOut].
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onServerSelected: (ServerConfigEntity) -> Unit,
    onAddServer: () -> Unit,
    onSignOut: () -> Unit,
) {
    val context = LocalContext.current
    val settings = remember { AppSettings(context) }
    // Starts at the first enum entry, which also receives the initial focus, so the first
    // category's pane shows on entry.
    var category by remember { mutableStateOf(SettingsCategory.entries.first()) }
    var confirmSignOut by remember { mutableStateOf(false) }
    val firstCategory = remember { FocusRequester() }
    // System back goes to onBack for as long as this screen is composed.
    BackHandler(onBack = onBack)
    LaunchedEffect(Unit) { firstCategory.requestFocus() }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Row(Modifier.padding(24.dp)) {
            // The category column takes weight 1 and the pane weight 2, so the list gets one third
            // of the row's inner width and the pane two thirds.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                Text(str(R.string.settings_title), style = MaterialTheme.typography.headlineSmall)
                // Focus alone selects a category, so moving along the list with the D-pad swaps
                // the pane without a click; only the entry with ordinal 0 carries the requester
                // focused at start.
                SettingsCategory.entries.forEach { c ->
                    ListItem(
                        selected = c == category,
                        onClick = { category = c },
                        headlineContent = { Text(c.title) },
                        modifier = Modifier.onFocusChanged { if (it.isFocused) category = c }
                            .let { if (c.ordinal == 0) it.focusRequester(firstCategory) else it },
                        leadingContent = { Icon(c.icon, contentDescription = null) },
                    )
                }
            }
            val pane = Modifier.weight(2f).padding(start = 24.dp)
            // SUBTITLES is built here with a LazyColumn, which is why its branch in
            // CategoryOptions is empty.
            if (category == SettingsCategory.SUBTITLES) {
                // remember sits inside this branch, so the colour is re-read from settings each
                // time the subtitles category is opened again.
                var color by remember { mutableIntStateOf(settings.subtitleColor) }
                val colors = ListItemDefaults.colors()
                LazyColumn(pane) {
                    // A heading row with a no-op click, placed as the first lazy item before one
                    // item per colour.
                    item { SettingRow(str(R.string.pref_sub_color_title), str(R.string.pref_sub_color_desc), null) {} }
                    items(subtitleColors.size) { index ->
                        val onSelected = { c: Int -> color = c; settings.subtitleColor = c }
                        // SubtitleColorItem returns a function, which is invoked here with this
                        // item scope and the index.
                        SubtitleColorItem(subtitleColors, color, onSelected, colors)(this, index)
                    }
                }
            } else Column(pane.verticalScroll(rememberScrollState())) {
                // The sign-out row only raises confirmSignOut; the actual sign out waits for the
                // dialog.
                CategoryOptions(category, settings, onServerSelected, onAddServer, onBack) { confirmSignOut = true }
            }
        }
    }

    // Confirming blanks accessToken and userId through a fresh JellyfinConfig before onSignOut, so
    // the stored session is gone when the callback runs; dismissing or Cancel only closes the
    // dialog.
    if (confirmSignOut) {
        AlertDialog(
            onDismissRequest = { confirmSignOut = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmSignOut = false
                    JellyfinConfig(context).apply { accessToken = ""; userId = "" }
                    onSignOut()
                }) { Text(stringResource(R.string.sign_out)) }
            },
            dismissButton = { TextButton(onClick = { confirmSignOut = false }) { Text(str(R.string.cancel)) } },
            text = { Text(stringResource(R.string.dialog_logout_msg)) },
        )
    }
}

/** The options of [category] other than the subtitle colours, which need a lazy list. */
@Composable
private fun CategoryOptions(
    category: SettingsCategory,
    settings: AppSettings,
    onServerSelected: (ServerConfigEntity) -> Unit,
    onAddServer: () -> Unit,
    onBack: () -> Unit,
    onSignOut: () -> Unit,
) {
    // One branch per category; a when on an enum subject must be exhaustive, so a new category
    // needs a branch here.
    when (category) {
        SettingsCategory.PLAYBACK -> {
            Toggle(settings::autoplayNextEpisode, str(R.string.pref_autoplay_next_title),
                str(R.string.pref_autoplay_next_desc))
            // Cycles 5, 10, 15, 20, 30 and back to 5, each labelled with an s suffix, e.g. "10 s".
            Choice(settings::autoplayCountdownSeconds, str(R.string.pref_autoplay_countdown_title),
                str(R.string.pref_autoplay_countdown_desc), listOf(5, 10, 15, 20, 30)) { "$it s" }
            Toggle(settings::useMpvPlayer, str(R.string.pref_mpv_title), str(R.string.pref_mpv_desc))
            Toggle(settings::autoTranscodeOnError, str(R.string.pref_auto_transcode_error_title),
                str(R.string.pref_auto_transcode_error_desc))
            Toggle(settings::fallbackToMpv, str(R.string.pref_fallback_mpv_title), str(R.string.pref_fallback_mpv_desc_installed))
        }
        SettingsCategory.VIDEO -> {
            Toggle(settings::serverTranscodingEnabled, str(R.string.header_server_transcoding), null)
            Choice(settings::transcodeTargetCodec, str(R.string.pref_target_codec_title),
                str(R.string.pref_target_codec_desc), listOf("h264", "hevc"))
            Choice(settings::transcodeMaxBitrateMbps, str(R.string.pref_max_bitrate_title),
                str(R.string.pref_max_bitrate_desc), listOf(4, 8, 10, 20, 40, 60, 80, 120)) { "$it Mbps" }
            Toggle(settings::transcodeAV1, str(R.string.pref_transcode_av1_title), str(R.string.pref_transcode_av1_desc))
            Toggle(settings::transcodeHEVC, str(R.string.pref_transcode_hevc_title), str(R.string.pref_transcode_hevc_desc))
            Toggle(settings::transcodeAacToAc3, str(R.string.pref_transcode_aac_title),
                str(R.string.pref_transcode_aac_desc))
        }
        SettingsCategory.APPEARANCE -> {
            Toggle(settings::remoteThemingEnabled, "Server theme", "Use the colours the server publishes.")
            Toggle(settings::navigationSoundsEnabled, str(R.string.pref_nav_sounds_title),
                str(R.string.pref_nav_sounds_desc))
            Toggle(settings::useLogoForTitle, str(R.string.pref_logo_title_title), str(R.string.pref_logo_title_desc))
            Toggle(settings::useGoogleTvCards, str(R.string.pref_google_cards_title), str(R.string.pref_google_cards_desc))
            Toggle(settings::use24HourClock, str(R.string.pref_24h_time_title), str(R.string.pref_24h_time_desc))
        }
        SettingsCategory.PERFORMANCE -> {
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            // Both toast texts are resolved here because stringResource is composable and cannot
            // be called inside the launched coroutine.
            val cleared = str(R.string.toast_cache_cleared)
            val failed = str(R.string.toast_cache_error)
            Toggle(settings::cacheLibraryImages, str(R.string.pref_cache_img_title), str(R.string.pref_cache_img_desc))
            Toggle(settings::reducePosterResolution, str(R.string.pref_reduce_poster_title),
                str(R.string.pref_reduce_poster_desc))
            Toggle(settings::disableUIAnimations, str(R.string.pref_disable_anim_title), str(R.string.pref_disable_anim_desc))
            SettingRow(str(R.string.pref_clear_cache_title), str(R.string.pref_clear_cache_desc), null) {
                scope.launch {
                    // clearImageCaches runs on the IO dispatcher, and runCatching turns any
                    // exception into the failure toast instead of letting it escape the click.
                    val ok = runCatching { withContext(Dispatchers.IO) { clearImageCaches(context) } }.isSuccess
                    Toast.makeText(context, if (ok) cleared else failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Row card count cycles from 5 up to 50 with the default plain label.
        SettingsCategory.LIBRARY -> Choice(settings::rowCardCount, str(R.string.pref_row_card_count_title),
            str(R.string.pref_row_card_count_desc), listOf(5, 10, 15, 20, 30, 50))
        SettingsCategory.ADVANCED -> {
            val keySet = str(R.string.pref_tmdb_key_configured)
            // The key itself never shows: the row reads the configured label when any text is
            // stored and stays blank when it is empty, and saving an empty field stores an empty
            // key.
            TextSetting(settings::tmdbApiKey, str(R.string.pref_tmdb_key_title), { it }) { if (it.isEmpty()) "" else keySet }
            // Empty text parses to null, so saving an empty field stores nothing and keeps the
            // previous address.
            TextSetting(settings::discoveryAddress, "Discovery address", { it.ifEmpty { null } })
            // With toIntOrNull, "8100" stores 8100, while "81a0" or an empty field gives null and
            // leaves the port unchanged.
            TextSetting(settings::discoveryPort, "Discovery port", { it.toIntOrNull() })
            // Shows the URL hint as a placeholder and labels the confirm button with the set-URL
            // string instead of Save.
            TextSetting(settings::jellyseerrUrl, str(R.string.pref_jellyseerr_url_title), { it },
                str(R.string.pref_jellyseerr_url_hint), R.string.pref_set_url)
            val byKey = str(R.string.pref_jellyseerr_key_hint)
            val byLogin = str(R.string.pref_jellyseerr_login_hint)
            // Cycles through every JellyseerrAuthType entry in declaration order, each labelled by
            // the matching hint.
            Choice(settings::jellyseerrAuthType, str(R.string.pref_auth_method_title), null, JellyseerrAuthType.entries) {
                if (it == JellyseerrAuthType.API_KEY) byKey else byLogin
            }
            // shown always returns an empty string, so the stored key never appears on the row.
            TextSetting(settings::jellyseerrApiKey, str(R.string.pref_jellyseerr_key_title), { it }, byKey, R.string.pref_set_key) { "" }
            // Shows the stored user name, or the login hint when none is set.
            LoginSetting(settings::jellyseerrUsername, settings::jellyseerrPassword, str(R.string.pref_jellyseerr_login_title)) {
                it.ifEmpty { byLogin }
            }
            Toggle(settings::jellyseerrIncludeInSearch, str(R.string.pref_include_search_title),
                str(R.string.pref_include_search_desc))
            // The first text shows when a key is stored, the second when it is empty.
            val openSubKey = str(R.string.pref_opensub_key_configured) to str(R.string.pref_opensub_key_missing)
            TextSetting(settings::openSubtitlesApiKey, str(R.string.pref_opensub_key_title), { it }) {
                if (it.isEmpty()) openSubKey.second else openSubKey.first
            }
            val openSubLogin = str(R.string.pref_opensub_logged_in) to str(R.string.pref_opensub_login_missing)
            LoginSetting(settings::openSubtitlesUsername, settings::openSubtitlesPassword, str(R.string.pref_opensub_login_title)) {
                if (it.isEmpty()) openSubLogin.second else openSubLogin.first
            }
            Toggle(settings::showDebugOutlines, str(R.string.pref_debug_outline_title), str(R.string.pref_debug_outline_desc))
        }
        SettingsCategory.UPDATES -> {
            // parse is identity, so each feed is stored as the trimmed text, empty text included.
            TextSetting(settings::updateFeedUrl, "Update feed", { it })
            TextSetting(settings::secondUpdateFeedUrl, "Second update feed", { it })
        }
        // DanmakuSettingsScreen supplies its own rows in this pane.
        SettingsCategory.DANMU -> DanmakuSettingsScreen()
        SettingsCategory.SERVER_MANAGEMENT -> {
            // onSignOut here is the screen's lambda that opens the confirmation dialog, placed
            // above the saved-server list.
            SettingRow(str(R.string.sign_out), str(R.string.pref_sign_out_desc), null, onSignOut)
            ServerSelectionScreen(onServerSelected = onServerSelected, onBack = onBack, onAddServer = onAddServer)
        }
        SettingsCategory.SUBTITLES -> {}
    }
}

@Composable
private fun str(id: Int) = stringResource(id)

@Composable
private fun SettingRow(title: String, desc: String?, value: String?, onClick: () -> Unit) = ListItem(
    selected = false,
    onClick = onClick,
    headlineContent = { Text(title) },
    supportingContent = desc?.let { { Text(it) } },
    trailingContent = value?.let { { Text(it) } },
)

@Composable
private fun Toggle(property: KMutableProperty0<Boolean>, title: String, desc: String?) {
    // Read from the property once when the row enters composition; each click flips the local
    // value and writes it through the property reference.
    var on by remember { mutableStateOf(property.get()) }
    SettingRow(title, desc, stringResource(if (on) R.string.on else R.string.off)) { on = !on; property.set(on) }
}

/** A click moves to the next of [choices]; a stored value not among them moves to the first. */
@Composable
private fun <T> Choice(
    property: KMutableProperty0<T>, title: String, desc: String?, choices: List<T>, label: (T) -> String = { "$it" },
) {
    var value by remember { mutableStateOf(property.get()) }
    SettingRow(title, desc, label(value)) {
        // Example with 5, 10, 15, 20, 30: from 30 the index 4 gives (4 + 1) % 5 = 0, so 5; a
        // stored 7 has index -1, giving 0 and also 5.
        value = choices[(choices.indexOf(value) + 1) % choices.size]
        property.set(value)
    }
}

/**
 * A click opens a text field ([hint] shows while it is empty); the [confirm] button stores what [parse] makes of the
 * text, and nothing when it gives null.
 */
@Composable
private fun <T> TextSetting(
    property: KMutableProperty0<T>, title: String, parse: (String) -> T?, hint: String? = null,
    confirm: Int = R.string.save, shown: (T) -> String = { "$it" },
) {
    var value by remember { mutableStateOf(property.get()) }
    var editing by remember { mutableStateOf(false) }
    // shown formats the remembered value, which changes only after a save that parses.
    SettingRow(title, null, shown(value)) { editing = true }
    // The field starts from the value's string form; parse sees the trimmed text, and a null
    // result leaves both the row and the property as they were.
    if (editing) TextDialog(title, listOf(title to "$value"), hint, confirm, { editing = false }) { texts ->
        parse(texts[0].trim())?.let { value = it; property.set(it) }
    }
}

/** A user name and password, stored together by Save; the row shows what [shown] makes of the name. */
@Composable
private fun LoginSetting(
    user: KMutableProperty0<String>, password: KMutableProperty0<String>, title: String, shown: (String) -> String,
) {
    var name by remember { mutableStateOf(user.get()) }
    var editing by remember { mutableStateOf(false) }
    SettingRow(title, null, shown(name)) { editing = true }
    if (editing) {
        // The password is read from its property each time the dialog composes, while the name
        // comes from the row's local state.
        val fields = listOf(str(R.string.username) to name, str(R.string.password) to password.get())
        // Save writes the trimmed name and the untrimmed password together; Cancel or dismiss
        // writes neither.
        TextDialog(title, fields, null, R.string.save, { editing = false }) { texts ->
            name = texts[0].trim(); user.set(name); password.set(texts[1])
        }
    }
}

/** A text field for each (label, text) of [fields], a second one hiding a password; [confirm] hands their texts to [onSave]. */
@Composable
private fun TextDialog(
    title: String, fields: List<Pair<String, String>>, hint: String?, confirm: Int, onClose: () -> Unit,
    onSave: (List<String>) -> Unit,
) {
    // remember has no keys: the texts are built once when the dialog appears, and since callers
    // drop the dialog on close, each opening starts from the fields given.
    val texts = remember { fields.map { mutableStateOf(it.second) } }
    // Confirm calls onSave with all field texts and then onClose; dismissing or Cancel only calls
    // onClose.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = { onSave(texts.map { it.value }); onClose() }) { Text(stringResource(confirm)) }
        },
        dismissButton = { TextButton(onClick = onClose) { Text(stringResource(R.string.cancel)) } },
        title = { Text(title) },
        text = {
            Column {
                // Fields line up with texts by index; only index 1, the second field, is masked as
                // a password, which LoginSetting relies on.
                fields.forEachIndexed { i, (label, _) ->
                    OutlinedTextField(texts[i].value, { texts[i].value = it }, label = { Text(label) }, singleLine = true,
                        placeholder = hint?.let { { Text(it) } },
                        visualTransformation = if (i == 1) PasswordVisualTransformation() else VisualTransformation.None)
                }
            }
        },
    )
}

@Composable
internal fun SubtitleColorName(name: String) = Text(name)

/**
 * A 24 dp circle filled with color, taken as an ARGB Int, with a 1 dp gray outline.
 */
@Composable
internal fun SubtitleColorSwatch(color: Int) =
    Box(Modifier.size(24.dp).background(Color(color), CircleShape).border(1.dp, Color.Gray, CircleShape))
