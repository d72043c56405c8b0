package com.cyteria.elefin.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// --- Pending ---
internal val requestPendingContent: @Composable (RowScope.()->Unit) = {
    androidx.tv.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.HourglassEmpty,
        contentDescription = null,
    )
    androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
    androidx.tv.material3.Text(
        text = "Request Pending",
    )
}

// --- Back Arrow ---
internal val backIconContent: @Composable (BoxScope.()->Unit) = {
    androidx.tv.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = androidx.compose.ui.graphics.Color.White,
    )
}

// --- Go Back ---
internal val goBackContent: @Composable (RowScope.()->Unit) = {
    androidx.tv.material3.Text(
        text = "Go Back",
    )
}

// --- On Jellyfin ---
internal val availableOnJellyfinContent: @Composable (RowScope.()->Unit) = {
    androidx.tv.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Check,
        contentDescription = null,
    )
    androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
    androidx.tv.material3.Text(
        text = "Available on Jellyfin",
    )
}
