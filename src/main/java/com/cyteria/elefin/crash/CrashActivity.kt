/*
 * Reads the stack trace that ElefinApplication's crash handler puts in EXTRA_LOG and shows it in a
 * scrolling monospace block under a title, with a copy icon beside the log heading. The bottom row
 * restarts the app from MainActivity in a new task, sends the log to a share chooser, or deletes
 * the database file by name, after which that button's hint text confirms the deletion. The
 * activity holds no state but the log string and one deleted flag.
 */
package com.cyteria.elefin.crash

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyteria.elefin.JellyfinAppTheme
import com.cyteria.elefin.MainActivity
import com.cyteria.elefin.R

/** Shows the log of the crash that ended the app: restart, share or copy it, or delete the local database. */
class CrashActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened without the extra, the screen shows an empty log instead of failing.
        val log = intent.getStringExtra(EXTRA_LOG).orEmpty()
        setContent {
            JellyfinAppTheme {
                // Only switches the button's hint text. Plain remember does not survive
                // recreation, so a rotated or recreated screen shows the hint again.
                var databaseDeleted by remember { mutableStateOf(false) }
                Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(32.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.crash_screen_title), style = MaterialTheme.typography.headlineMedium)
                    Text(stringResource(R.string.crash_screen_subtitle))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.crash_screen_logs_title), style = MaterialTheme.typography.titleMedium)
                        // Copies the same string the screen shows below, not a fresh read of the
                        // intent.
                        IconButton(onClick = { copy(log) }, content = ComposableSingletons.CrashScreen.copyIcon)
                    }
                    // weight(1f) gives the log the height left over after the headings and
                    // buttons, scrolling inside it, so the button row stays visible however long
                    // the trace is.
                    Text(log, Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
                        fontFamily = FontFamily.Monospace, fontSize = 11.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Button(onClick = ::restart, content = ComposableSingletons.CrashScreen.restartButtonText)
                        OutlinedButton(onClick = { share(log) }, content = ComposableSingletons.CrashScreen.shareButtonText)
                        // deleteDatabase removes the named file from the app's database folder. It
                        // runs on every click; a second click finds nothing to delete, and the
                        // flag simply stays true.
                        OutlinedButton(onClick = { deleteDatabase(DATABASE); databaseDeleted = true }) {
                            Column {
                                Text(stringResource(R.string.crash_screen_fix_crash))
                                Text(stringResource(if (databaseDeleted) R.string.crash_screen_database_deleted else R.string.crash_screen_database_hint),
                                    style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun restart() {
        // NEW_TASK with CLEAR_TASK clears the current task, so Back from MainActivity does not
        // lead back to this crash screen.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    private fun share(log: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, log)
        // createChooser shows the app picker every time, even when one app is the default for
        // text/plain.
        startActivity(Intent.createChooser(send, getString(R.string.crash_screen_share)))
    }

    /**
     * The logs title string serves as the clip's label, and the log replaces whatever primary clip
     * was there before.
     */
    private fun copy(log: String) =
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(getString(R.string.crash_screen_logs_title), log))

    companion object {
        /** The crash log (a stack trace) shown by the screen. */
        const val EXTRA_LOG = "crash_log"
        /** The app's Room database (ElefinDatabase), deleted by the "fix crash" action. */
        private const val DATABASE = "elefin_database"
    }
}
