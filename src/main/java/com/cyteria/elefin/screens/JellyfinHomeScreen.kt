package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyteria.elefin.R
import com.cyteria.elefin.jellyfin.JellyfinConfig

/** The home screen of the logged-in user. */
@Composable
fun JellyfinHomeScreen(onSwitchServer: () -> Unit, onMusic: () -> Unit) {
    val context = LocalContext.current
    val config = remember { JellyfinConfig(context) }
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.home), style = MaterialTheme.typography.headlineSmall)
        Text("${config.username} @ ${config.serverUrl}")
        OutlinedButton(onClick = onMusic) { Text("Music") }
        OutlinedButton(onClick = onSwitchServer) { Text(stringResource(R.string.select_server)) }
    }
}
