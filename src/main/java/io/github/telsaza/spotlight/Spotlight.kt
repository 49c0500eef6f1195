/*
 * Holds one spotlight step as an immutable value: the target ids to highlight, the mode, and the
 * padding and corner radius around them.
 */
package io.github.telsaza.spotlight

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
data class Spotlight(
    val targets: Set<String>,
    val mode: SpotlightMode = SpotlightMode.Look,
    val padding: Dp = 8.dp,
    val cornerRadius: Dp = 12.dp,
    val key: Any = targets,
    val calloutYieldsTo: Set<String> = emptySet(),
    val context: Set<String> = emptySet(),
) {
    /**
     * Single-target shorthand: wraps target in a one-element set, so key also defaults to that
     * set.
     */
    constructor(
        target: String,
        mode: SpotlightMode = SpotlightMode.Look,
        padding: Dp = 8.dp,
        cornerRadius: Dp = 12.dp,
    ) : this(
        targets = setOf(target),
        mode = mode,
        padding = padding,
        cornerRadius = cornerRadius,
    )
}

/** Composition local carrying a [SpotlightState]; `null` when none is provided. */
val LocalSpotlightState: ProvidableCompositionLocal<SpotlightState?> = staticCompositionLocalOf<SpotlightState?> { null }

/** Remembers a [SpotlightState] across recompositions. */
@Composable
fun rememberSpotlightState(): SpotlightState = remember { SpotlightState() }

/**
 * Reports this element's on-screen bounds under [key].
 *
 * A key may be shared by any number of live elements: their measured rects union into one hole
 * (see [SpotlightState.boundsOf]).
 */
fun Modifier.spotlightTarget(key: String): Modifier = this then SpotlightTargetElement(key)
