/*
 * Builds the callout bubble's outline: a rounded rectangle, optionally merged with a triangular
 * tail that points out of one edge. createOutline converts the dp sizes to pixels, draws the
 * triangle on the tail's side and unions it with the rounded body. Value-based equals and hashCode
 * let Compose treat shapes with the same settings as unchanged.
 */
package io.github.telsaza.spotlight

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * A rounded bubble with a small pointer ("tail") on one edge.
 *
 * With a null [tail], the shape is a plain rounded rectangle. Otherwise a triangular tail with a
 * base of [tailWidth] sticks out [tailLength] from the tail's edge, its tip at the tail's position.
 * The base is inset by a pixel into the rectangle so the two overlap.
 */
@Immutable
internal class SpeechBubbleShape(
    private val cornerRadius: Dp,
    private val tail: CalloutTail?,
    private val tailWidth: Dp = 16.dp,
    private val tailLength: Dp = 8.dp,
) : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val width = size.width
        val height = size.height
        val radius = with(density) { cornerRadius.toPx() }
        val rounded = RoundRect(0f, 0f, width, height, CornerRadius(radius))
        // Without a tail, no path is built and the outline is just the rounded rectangle.
        if (tail == null) return Outline.Rounded(rounded)

        // The base is centred on the tail position; for example, tailWidth 16dp at density 2 gives
        // halfWidth 16f, so a tip at 100 has its base from 84 to 116.
        val halfWidth = with(density) { tailWidth.toPx() } / 2f
        val length = with(density) { tailLength.toPx() }

        // The tip's base sits a pixel inside the edge it joins, so the union below overlaps it.
        val tip = Path().apply {
            when (tail.edge) {
                CalloutEdge.Top -> {
                    moveTo(tail.position - halfWidth, 1f)
                    // The tip's y is negative, so the tail reaches outside the size the shape was
                    // given.
                    lineTo(tail.position, -length)
                    lineTo(tail.position + halfWidth, 1f)
                }
                CalloutEdge.Bottom -> {
                    moveTo(tail.position - halfWidth, height - 1f)
                    lineTo(tail.position, height + length)
                    lineTo(tail.position + halfWidth, height - 1f)
                }
                // On the side edges the axes swap: position runs along y, and the tip sits at x =
                // -length.
                CalloutEdge.Left -> {
                    moveTo(1f, tail.position - halfWidth)
                    lineTo(-length, tail.position)
                    lineTo(1f, tail.position + halfWidth)
                }
                CalloutEdge.Right -> {
                    moveTo(width - 1f, tail.position - halfWidth)
                    lineTo(width + length, tail.position)
                    lineTo(width - 1f, tail.position + halfWidth)
                }
            }
            close()
        }

        val body = Path().also { it.addRoundRect(rounded) }
        // The union yields one outline, so filling or clipping treats the body and tail as a
        // single shape.
        return Outline.Generic(Path().apply { op(body, tip, PathOperation.Union) })
    }

    // Compare by the values that change the outline.
    override fun equals(other: Any?): Boolean =
        other is SpeechBubbleShape &&
            other.cornerRadius == cornerRadius &&
            other.tail == tail &&
            other.tailWidth == tailWidth &&
            other.tailLength == tailLength

    /**
     * Hashes the same four values that equals compares, so equal shapes hash alike; a null tail
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = cornerRadius.hashCode()
        result = 31 * result + (tail?.hashCode() ?: 0)
        result = 31 * result + tailWidth.hashCode()
        result = 31 * result + tailLength.hashCode()
        return result
    }
}
