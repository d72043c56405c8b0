/*
 * Shows a release prompt as a Material 3 alert dialog. Tapping outside and pressing Later both
 * call onDismiss, while Skip calls onSkip.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cyteria.elefin.updater.GitHubRelease

/** Shows a release's name, version and notes; Later closes it, Skip passes over this version. */
@Composable
fun UpdateDialog(release: GitHubRelease, onDismiss: () -> Unit, onSkip: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(release.name) },
        text = {
            Column {
                // The tag is shown as the version line.
                Text(release.tagName)
                // A release without notes shows an empty line.
                Text(release.body.orEmpty())
            }
        },
        confirmButton = { Button(onClick = onDismiss) { Text("Later") } },
        dismissButton = { OutlinedButton(onClick = onSkip) { Text("Skip") } },
    )
}
