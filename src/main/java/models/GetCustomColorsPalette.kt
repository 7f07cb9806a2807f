package models

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

// The palette's call forms beside MaterialTheme.customColorsPalette; each JVM name differs from
// the property getter's.

@JvmName("customColorsPaletteOfTheme")
@Composable
@ReadOnlyComposable
fun MaterialTheme.getCustomColorsPalette(): CustomColorsPalette = customColorsPalette

@JvmName("customColorsPaletteOf")
@Composable
@ReadOnlyComposable
fun getCustomColorsPalette(colors: MaterialTheme): CustomColorsPalette = colors.customColorsPalette
