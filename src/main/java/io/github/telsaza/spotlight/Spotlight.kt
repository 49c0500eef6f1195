/*
 * Holds one spotlight step as an immutable value: the target ids to highlight, the mode, and the
 * padding and corner radius around them.
 */
package io.github.telsaza.spotlight

import androidx.compose.runtime.Immutable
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
