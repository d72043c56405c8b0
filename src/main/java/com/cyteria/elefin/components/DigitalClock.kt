/*
 * Shows the current local time as bold white text, updated by a once-per-second loop that writes
 * to remembered state so the Text recomposes.
 */
package com.cyteria.elefin.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import kotlinx.coroutines.delay
import java.time.LocalTime
import java.time.format.DateTimeFormatter

@Composable
fun DigitalClock(
    modifier: Modifier = Modifier,
    use24HourFormat: Boolean = false
) {

    // remember keeps the loop's updates across recompositions instead of resetting the time.
    var currentTime by remember { mutableStateOf(LocalTime.now()) }


    // The Unit key starts the loop once when the clock is composed; leaving composition cancels it
    // during delay.
    LaunchedEffect(Unit) {
        while (true) {
            currentTime = LocalTime.now()
            delay(1000L)
        }
    }


    // Example: 14:05 shows as "14:05" in 24-hour mode, otherwise "2:05 PM" in an English locale.
    val formatter = DateTimeFormatter.ofPattern(
        if (use24HourFormat) "HH:mm" else "h:mm a"
    )
    val formattedTime = currentTime.format(formatter)
    // Scales labelLarge to 82%, so 14sp becomes about 11.5sp.
    val boldFontStyle = MaterialTheme.typography.labelLarge.copy(
        fontSize = MaterialTheme.typography.labelLarge.fontSize * 0.82f,
        fontWeight = FontWeight.Bold
    )
    Text(
        text = formattedTime,
        modifier = modifier.padding(end = 38.dp),
        style = boldFontStyle,
        color = Color.White
    )
}
