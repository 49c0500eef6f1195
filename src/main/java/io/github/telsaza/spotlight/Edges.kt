/*
 * Resolves PaddingValues to pixel insets for a given density and layout direction, optionally
 * widening every side by a fixed amount, and gives the inner rectangle those insets leave in a
 * width × height area.
 */
package io.github.telsaza.spotlight

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/** Edge insets resolved to pixels. */
internal data class Edges(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    /** The region left after shrinking a `width` × `height` rect inward by these insets. */
    fun inside(width: Float, height: Float): Rect =
        Rect(left, top, width - right, height - bottom)

    companion object {
        fun of(
            padding: PaddingValues,
            density: Density,
            direction: LayoutDirection,
            extra: Float = 0f,
        ): Edges = with(density) {
            // Left and right go through the layout direction, so start padding lands on the right
            // in right-to-left layouts; extra is already in pixels and is added after the dp
            // conversion.
            Edges(
                left = padding.calculateLeftPadding(direction).toPx() + extra,
                top = padding.calculateTopPadding().toPx() + extra,
                right = padding.calculateRightPadding(direction).toPx() + extra,
                bottom = padding.calculateBottomPadding().toPx() + extra,
            )
        }
    }
}
