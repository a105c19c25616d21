/*
 * Chooses a Material 3 color scheme and wraps the content in MaterialTheme with that scheme and
 * the shared Typography. On API S and above, with dynamic color enabled, the scheme comes from the
 * device through the current context. Otherwise the dark-theme flag picks one of the two fixed
 * palettes below.
 */
package com.syrifen.lifetracker.ui.theme

import android.content.Context
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Fallback light scheme. Roles not set here keep the library's light defaults.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = Teal500,
    onPrimary = Color.White,
    secondary = Amber400,
    tertiary = BlueGrey400,
    background = BackgroundLight,
    onBackground = NeutralDark,
    surface = SurfaceLight,
    onSurface = NeutralDark,
    error = CoralRed,
)

/**
 * Fallback dark scheme. Unset roles keep the library's dark defaults.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = Teal200,
    onPrimary = TealDark,
    secondary = Amber200,
    tertiary = BlueGrey200,
    background = BackgroundDark,
    onBackground = NeutralLight,
    surface = SurfaceDark,
    onSurface = NeutralLight,
    error = CoralLight,
)

@Composable
fun LifeTrackerTheme(
    useDarkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    val colorScheme: ColorScheme = when {
        // Dynamic color takes priority whenever it is enabled and supported. For example,
        // dynamicColor true on API 30 falls through to the useDarkTheme check.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context: Context = LocalContext.current
            if (useDarkTheme) {
                dynamicDarkColorScheme(context)
            } else {
                dynamicLightColorScheme(context)
            }
        }

        // Reached when dynamic color is off or the device is below API S.
        useDarkTheme -> {
            DarkColors
        }

        else -> {
            LightColors
        }
    }
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content,
    )
}
