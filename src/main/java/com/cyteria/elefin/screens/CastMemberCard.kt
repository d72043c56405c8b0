/*
 * Renders one cast or crew member as a fixed-width card and turns a click into a navigation to
 * that person's details screen. The person's id drives both the portrait request and the
 * navigation. Without an id, the click does nothing and no image URL is built. The service
 * supplies both the image URL and the request headers, so the portrait is fetched with the same
 * headers the service provides for every image.
 */
package com.cyteria.elefin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Card
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyteria.elefin.MovieDetailsActivity
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem
import com.cyteria.elefin.jellyfin.Person

/**
 * A round portrait of a cast or crew member with the name and the role; a click opens the person's filmography (the
 * details activity for the person's item). A person without an id cannot be opened.
 */
@Composable
fun CastMemberCard(person: Person, apiService: JellyfinApiService) {
    // The context serves two uses: it starts the details activity and it builds the Coil image
    // request.
    val context = LocalContext.current
    // The card is 96 dp wide and holds a 72 dp portrait. The click wraps the id and name in a
    // JellyfinItem of type "Person", so the details activity treats it as a person rather than a
    // movie.
    Card(
        onClick = {
            person.id?.let { context.startActivity(MovieDetailsActivity.createIntent(context, JellyfinItem(it, person.name, "Person"))) }
        },
        modifier = Modifier.width(96.dp),
    ) {
        Column(Modifier.padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A 200-pixel maximum width is requested for the portrait. Crop fills the 72 dp
            // square, the clip then rounds it, and the dark background shows behind it until an
            // image is drawn.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(person.id?.let { apiService.getImageUrl(it, "Primary", person.primaryImageTag, maxWidth = 200) })
                    .headers(apiService.getImageRequestHeaders())
                    .build(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(72.dp).clip(CircleShape).background(Color(0xFF2A2A2A)),
            )
            // Long names stay on one line and end in an ellipsis, so every card keeps the same
            // height for the name.
            Text(person.name, maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center, fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp))
            // The role line appears only when role is non-null. It is smaller than the name and
            // drawn at 70% white.
            person.role?.let {
                Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center, fontSize = 10.sp,
                    color = Color.White.copy(alpha = 0.7f))
            }
        }
    }
}
