/*
 * Defines the Material 3 light and dark color schemes, serif headline typography and the reader's
 * paper palettes. JiyueTheme picks a scheme from the dark flag, which defaults to the system
 * setting. ReaderBackgrounds and ReaderTextColors are matched by index, so they must keep the same
 * length and order. readerIsDark treats the last background as dark.
 */
package com.pridaro.novel.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// 品牌色：墨绿
val Brand = Color(0xFF3F6B53)
val BrandDark = Color(0xFF2F5340)
val Brass = Color(0xFFB8894A)

/**
 * Brand and Brass supply primary and secondary here, while BrandDark is not referenced in this
 * scheme.
 */
private val LightColors = lightColorScheme(
    primary = Brand,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDDEBE2),
    onPrimaryContainer = Color(0xFF13291D),
    secondary = Brass,
    onSecondary = Color.White,
    background = Color(0xFFF5F3EF),
    onBackground = Color(0xFF22201D),
    surface = Color(0xFFFFFEFB),
    onSurface = Color(0xFF22201D),
    surfaceVariant = Color(0xFFEDE8DE),
    onSurfaceVariant = Color(0xFF6F6A61),
    error = Color(0xFFB3261E)
)

/**
 * No onSecondary is set here, so it keeps the darkColorScheme default.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF9CC7AE),
    onPrimary = Color(0xFF0E2318),
    primaryContainer = Color(0xFF274435),
    onPrimaryContainer = Color(0xFFD6EBDD),
    secondary = Color(0xFFD8B887),
    background = Color(0xFF14130F),
    onBackground = Color(0xFFEDE8DE),
    surface = Color(0xFF1C1B17),
    onSurface = Color(0xFFEDE8DE),
    surfaceVariant = Color(0xFF2A2823),
    onSurfaceVariant = Color(0xFFB7AFA2),
    error = Color(0xFFFFB4AB)
)

/** 阅读模式四切护眼背景（名称 → 纸色）。 */
val ReaderBackgrounds = listOf(
    "宣纸" to Color(0xFFF4F0E6),
    "纯白" to Color(0xFFFFFFFF),
    "青瓷" to Color(0xFFD8E6DC),
    "夜墨" to Color(0xFF1B1B1B)
)

/** 阅读正文字色按背景内嵌。 */
val ReaderTextColors = listOf(
    Color(0xFF2F2A24), // 宣纸
    Color(0xFF1A1A1A), // 纯白
    Color(0xFF22302A), // 青瓷
    Color(0xFFBDBDBD)  // 夜墨
)

/**
 * True when dark mode is on or the last background is chosen. With four backgrounds, index 3 gives
 * true even when darkMode is false, while index 0 simply follows darkMode.
 */
fun readerIsDark(bgIndex: Int, darkMode: Boolean): Boolean =
    darkMode || bgIndex == ReaderBackgrounds.lastIndex

/**
 * Only these four styles are overridden, and every other text style keeps the Material 3 default.
 */
private val BookTypo = Typography(
    headlineSmall = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Normal, fontFamily = FontFamily.Serif),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Normal, fontFamily = FontFamily.Serif, letterSpacing = 1.sp),
    titleMedium = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Normal, fontFamily = FontFamily.Serif),
    bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 26.sp)
)

@Composable
fun JiyueTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val scheme = if (darkTheme) DarkColors else LightColors
    MaterialTheme(colorScheme = scheme, typography = BookTypo, content = content)
}
