/*
 * Shows one chapter of an item as a card: the server's chapter image above the chapter's number
 * and start time. There are two ways in. The first is the ordinary composable. The second is an
 * overload renamed for the JVM that takes the Composer and changed bits explicitly and forwards
 * them through the stored lambda chapterCard. Both end in the same composable, so any layout
 * change belongs in the first function only.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Card
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyteria.elefin.jellyfin.ChapterInfo
import com.cyteria.elefin.jellyfin.JellyfinApiService

/** A chapter of an item: the server's chapter image (number [index]), the chapter's number and its start time. */
@Composable
fun ChapterCard(chapter: ChapterInfo, index: Int, itemId: String, apiService: JellyfinApiService, onClick: () -> Unit) {
    val context = LocalContext.current
    Card(onClick = onClick, modifier = Modifier.width(160.dp)) {
        // The image path embeds the zero-based index, so index 2 asks for "Chapter/2". No image
        // tag is passed. A width of 320 is requested for a card that is 160 dp wide.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(apiService.getImageUrl(itemId, "Chapter/$index", null, maxWidth = 320))
                .headers(apiService.getImageRequestHeaders())
                .build(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(90.dp).background(Color(0xFF2A2A2A)),
        )
        Column(Modifier.padding(6.dp)) {
            // The label is one-based: index 0 reads "Chapter 1".
            Text("Chapter ${index + 1}", fontSize = 12.sp)
            // The start time comes from startMs, formatted by formatPosition and drawn dimmer than
            // the chapter number.
            Text(formatPosition(chapter.startMs), fontSize = 11.sp, color = Color.White.copy(alpha = 0.7f))
        }
    }
}

/**
 * This lambda wraps the composable so that the explicit-composer overload can invoke it with a
 * Composer and changed bits of its own.
 */
private val chapterCard: @Composable (ChapterInfo, Int, String, JellyfinApiService, () -> Unit) -> Unit =
    { chapter, index, itemId, apiService, onClick -> ChapterCard(chapter, index, itemId, apiService, onClick) }

/** The explicit-composer form that the compiler-lowered chapter row calls. */
@JvmName("ChapterCardLowered")
fun ChapterCard(
    chapter: ChapterInfo, index: Int, itemId: String, apiService: JellyfinApiService, onClick: () -> Unit,
    composer: Composer, changed: Int,
) {
    (chapterCard as ComposableLambda).invoke(chapter, index, itemId, apiService, onClick, composer, changed)
}
