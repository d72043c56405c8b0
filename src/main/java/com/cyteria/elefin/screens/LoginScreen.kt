/*
 * Drives a sign-in form whose state lives in remembered Compose state: the chosen method decides
 * both which inputs are drawn and whether a keyed effect runs the Quick Connect exchange. Both
 * paths end in the same finish step, which saves the configuration, shows a toast and only then
 * calls the callback. Errors from either path land in one shared message under the form.
 */
package com.cyteria.elefin.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.cyteria.elefin.R
import com.cyteria.elefin.database.ServerConfigManager
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Logs in to [serverUrl] with a user name and password, or with Quick Connect (a code approved on
 * another device). A successful login is saved as a server profile before [onLoginSuccess].
 */
@Composable
fun LoginScreen(serverUrl: String, onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val config = remember { JellyfinConfig(context) }
    val api = remember { JellyfinApiService(context) }
    var method by remember { mutableStateOf(LoginMethod.CREDENTIALS) }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // True only while a password sign-in request runs; it blocks a second tap and switches the
    // button label.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var quickConnectCode by remember { mutableStateOf<String?>(null) }
    // Focus goes to the "use password" button once, on first composition, so a remote or keyboard
    // user starts on the method choice.
    val firstFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { firstFocus.requestFocus() }

    // Called from a coroutine on both paths; the config is saved before onLoginSuccess, so
    // whatever the caller shows next can rely on it.
    val finish: suspend () -> Unit = {
        saveServerConfig(ServerConfigManager.getInstance(context), context, config)
        Toast.makeText(context, R.string.toast_login_success, Toast.LENGTH_SHORT).show()
        onLoginSuccess()
    }

    // Quick Connect: ask for a code, then poll until another device approves it.
    LaunchedEffect(method) {
        // Keyed on method: choosing Quick Connect starts this block, and switching back to
        // credentials or leaving the screen cancels it, which also ends the polling loop at its
        // next delay.
        if (method != LoginMethod.QUICKCONNECT) return@LaunchedEffect
        error = null
        // The first value is the secret used to poll and finish, the second the code the user
        // types on the other device; a null result means Quick Connect is reported as unavailable.
        val (secret, code) = api.initiateQuickConnect() ?: run {
            error = context.getString(R.string.quickconnect_unavailable)
            return@LaunchedEffect
        }
        quickConnectCode = code
        // Checks every 2000 ms with no limit on attempts; the loop ends only on approval or when
        // the effect is cancelled.
        while (!api.isQuickConnectAuthorized(secret)) delay(2000)
        // Approval alone does not sign in; the secret is exchanged for a session here, and a
        // failed exchange reuses the "unavailable" message.
        if (api.authenticateWithQuickConnect(secret)) finish() else error = context.getString(R.string.quickconnect_unavailable)
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.sign_in), style = MaterialTheme.typography.headlineSmall)
        Text(serverUrl)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = { method = LoginMethod.CREDENTIALS }, modifier = Modifier.focusRequester(firstFocus)) { Text(stringResource(R.string.use_password)) }
            OutlinedButton(onClick = { method = LoginMethod.QUICKCONNECT }) { Text(stringResource(R.string.use_quickconnect)) }
        }
        when (method) {
            LoginMethod.CREDENTIALS -> {
                OutlinedTextField(
                    value = username,
                    onValueChange = { username = it },
                    label = { Text(stringResource(R.string.username)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(stringResource(R.string.password_optional)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )
                Button(onClick = {
                    if (busy) return@Button
                    if (username.isBlank()) {
                        // Only the user name is required; an empty password is sent as typed,
                        // matching the optional password label.
                        error = context.getString(R.string.error_enter_creds)
                        return@Button
                    }
                    busy = true
                    error = null
                    scope.launch {
                        // The user name is trimmed; the password is sent exactly as entered.
                        if (api.authenticateByName(username.trim(), password)) {
                            finish()
                        } else {
                            error = "Invalid user name or password"
                        }
                        // Reset on both outcomes, on success after finish() has already called
                        // onLoginSuccess.
                        busy = false
                    }
                }) {
                    Text(stringResource(if (busy) R.string.signing_in else R.string.login))
                }
            }
            LoginMethod.QUICKCONNECT -> {
                Text(stringResource(R.string.step_1_phone))
                Text(stringResource(R.string.step_2_navigate))
                Text(stringResource(R.string.step_3_enter_code))
                // The code and the waiting line appear only once initiateQuickConnect has returned
                // a code.
                quickConnectCode?.let { Text(it, style = MaterialTheme.typography.displayMedium) }
                if (quickConnectCode != null) Text(stringResource(R.string.waiting_for_authorization))
            }
        }
        // Shared by both methods, so a Quick Connect failure stays visible after switching back to
        // credentials until the next sign-in attempt clears or replaces it.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
