/*
 * Draws a fixed-size rounded box in the primary container colour, with the title centred as a
 * placeholder. It layers a Coil image over the title when AppState.coverUrl returns a non-empty
 * address.
 */
package com.pridaro.novel.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.pridaro.novel.ui.AppState

/**
 * 封面：书名占位，有封面地址时由 Coil 加载并盖在占位上。
 * 默认 76dp 宽，列表行 16 + 76 + 12 = 104dp 正好对齐分隔线。
 */
@Composable
fun BookCover(url: String, title: String, width: Int = 76, height: Int = 104) {
    // The clip comes before the background, so the fill also gets the 4dp rounded corners.
    Box(
        Modifier
            .size(width.dp, height.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            title,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(6.dp),
        )
        // The image is drawn after the title in the same Box, so it covers the title once loaded.
        // While it loads, the title underneath still shows. If coverUrl returns an empty string,
        // no request is made.
        val src = AppState.coverUrl(url)
        if (src.isNotEmpty()) {
            AsyncImage(model = src, contentDescription = title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
    }
}
