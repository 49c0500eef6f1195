/*
 * Computes where a callout card sits inside a bounding rect around a spotlight hole. candidates
 * builds ordered top-left offsets from the preference, clampInto pulls each one inside bounds, and
 * placeCallout keeps the first that clears the gap-inflated hole, or else the one overlapping the
 * hole least. calloutFits runs the same clearance test without choosing a spot. tailToward then
 * picks the card edge facing the hole and the tail offset along that edge. No state is shared;
 * every function is pure geometry on its arguments.
 */
package io.github.telsaza.spotlight

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import kotlin.math.max
import kotlin.math.min

// Top-left of the rendered card plus the optional tail the card's
// arrow should anchor on.
@Immutable
data class CalloutPlacement(
    val topLeft: Offset,
    val tail: CalloutTail?,
)

/**
 * Places a callout card of [callout] size on screen so it does not cover the spotlight
 * [hole]. Candidate positions follow [preference]; the first one that, clamped inside
 * [bounds], stays clear of the hole inflated by [gap] wins, otherwise the one with the
 * least overlap with the hole.
 *
 * @param hole the hole's rect, or `null` when there is no target.
 * @return the resolved top-left in [CalloutPlacement.topLeft] and a [CalloutTail] pointing
 *   back at the hole, or `null` when there is no hole to point at.
 */
fun placeCallout(
    bounds: Rect,
    hole: Rect?,
    callout: Size,
    preference: CalloutPreference,
    gap: Float,
    tailInset: Float,
): CalloutPlacement {
    // With no hole there is nothing to avoid or point at, so the card is centred, clamped into
    // bounds and given no tail.
    if (hole == null) {
        val centred = centredIn(bounds, callout)
        return CalloutPlacement(clampInto(centred, callout, bounds), tail = null)
    }

    // Keep the card clear of the hole inflated by the gap. Fall back to raw-hole overlap
    // only as a last resort when no clear spot exists.
    val clearance = hole.inflate(gap)
    val candidates = candidates(bounds, hole, callout, preference, gap)
    // Each candidate is tested after clamping, because a raw offset may lie outside bounds. minBy
    // cannot throw, since candidates always returns five offsets.
    val chosen = candidates.firstOrNull { candidate ->
        Rect(clampInto(candidate, callout, bounds), callout).overlaps(clearance).not()
    } ?: candidates.minBy { candidate ->
        val topLeft = clampInto(candidate, callout, bounds)
        // The fallback scores overlap with the raw hole, not the clearance band, so a card that
        // only touches the gap band scores zero.
        overlapArea(Rect(topLeft, callout), hole)
    }
    // chosen is still the raw candidate, so it is clamped again to get the position that was
    // actually tested.
    val resolved = clampInto(chosen, callout, bounds)
    val tail = tailToward(Rect(resolved, callout), hole, tailInset)
    return CalloutPlacement(topLeft = resolved, tail = tail)
}

/**
 * Whether the card can be kept clear of the hole's clearance band inside [bounds].
 *
 * A pure-geometry check, mirroring [placeCallout]: it confirms that at least one
 * candidate lands, once clamped into [bounds], fully clear of the hole inflated by [gap].
 */
fun calloutFits(
    bounds: Rect,
    hole: Rect,
    callout: Size,
    preference: CalloutPreference,
    gap: Float,
): Boolean {
    val clearance = hole.inflate(gap)
    return candidates(bounds, hole, callout, preference, gap).any { candidate ->
        val topLeft = clampInto(candidate, callout, bounds)
        Rect(topLeft, callout).overlaps(clearance).not()
    }
}

/** Candidate top-left offsets, in preference order, for the callout around [hole]. */
private fun candidates(
    bounds: Rect,
    hole: Rect,
    callout: Size,
    preference: CalloutPreference,
    gap: Float,
): List<Offset> {
    // Beside spots centre the card vertically on the hole, and below and above spots centre it
    // horizontally. For example, a hole with right edge 100 and a gap of 8 gives besideRight an x
    // of 108.
    val besideRight =
        Offset(hole.right + gap, hole.center.y - callout.height / 2f)
    val besideLeft =
        Offset(hole.left - gap - callout.width, hole.center.y - callout.height / 2f)
    val belowCentre =
        Offset(hole.center.x - callout.width / 2f, hole.bottom + gap)
    val aboveCentre =
        Offset(hole.center.x - callout.width / 2f, hole.top - gap - callout.height)
    val trailing =
        Offset(bounds.right - callout.width, bounds.center.y - callout.height / 2f)
    val centred = centredIn(bounds, callout)

    val beside = listOf(besideRight, besideLeft, belowCentre, aboveCentre)
    return when (preference) {
        // CenterEnd and Center try their fixed spot first, then below and above before right and
        // left. Beside tries right, left, below and above, and trailing last.
        CalloutPreference.CenterEnd -> listOf(trailing) + beside.drop(2) + beside.take(2)
        CalloutPreference.Beside -> beside + trailing
        CalloutPreference.Center -> listOf(centred) + beside.drop(2) + beside.take(2)
    }
}

private fun centredIn(bounds: Rect, size: Size): Offset = Offset(
    x = bounds.center.x - size.width / 2f,
    y = bounds.center.y - size.height / 2f,
)

private fun clampInto(topLeft: Offset, size: Size, bounds: Rect): Offset {
    // The max keeps the upper bound at or above the lower bound. For example, bounds 0..300 with
    // width 100 allow x in 0..200, while width 400 pins x to 0.
    val x = topLeft.x.coerceIn(bounds.left, max(bounds.left, bounds.right - size.width))
    val y = topLeft.y.coerceIn(bounds.top, max(bounds.top, bounds.bottom - size.height))
    return Offset(x, y)
}

/**
 * The side of the card facing the hole and the clamped tangential offset, or `null` when
 * the card overlaps the hole on every side (no distinct edge to point from).
 */
private fun tailToward(callout: Rect, hole: Rect, inset: Float): CalloutTail? {
    // When the card is not wider/taller than the two insets the tail sits in the middle,
    // so the clamp range stays valid (coerceIn requires min <= max).
    val horizontalRange: () -> Float = if (callout.width > 2 * inset) {
        { (hole.center.x - callout.left).coerceIn(inset, callout.width - inset) }
    } else {
        { callout.width / 2f }
    }
    val verticalRange: () -> Float = if (callout.height > 2 * inset) {
        { (hole.center.y - callout.top).coerceIn(inset, callout.height - inset) }
    } else {
        { callout.height / 2f }
    }
    // Gap between the card's edge and the hole along each cardinal direction; the tail
    // goes on the side with the largest gap.
    val below = hole.top - callout.bottom
    val above = callout.top - hole.bottom
    val right = hole.left - callout.right
    val left = callout.left - hole.right
    val max = maxOf(below, above, right, left)
    // A negative maximum means the card reaches past the hole on all four sides, so no edge faces
    // it.
    if (max < 0f) return null
    // Equal gaps resolve in the order below, above, right, left.
    return when (max) {
        below -> CalloutTail(CalloutEdge.Bottom, horizontalRange())
        above -> CalloutTail(CalloutEdge.Top, horizontalRange())
        right -> CalloutTail(CalloutEdge.Right, verticalRange())
        else -> CalloutTail(CalloutEdge.Left, verticalRange())
    }
}

private fun overlapArea(rect: Rect, other: Rect): Float {
    val intersection = rect.intersect(other)
    // Intersecting disjoint rects yields a non-positive width or height, which counts as zero
    // area.
    return if (intersection.width <= 0f || intersection.height <= 0f) {
        0f
    } else {
        intersection.width * intersection.height
    }
}

internal fun Rect.union(other: Rect): Rect = Rect(
    left = min(left, other.left),
    top = min(top, other.top),
    right = max(right, other.right),
    bottom = max(bottom, other.bottom),
)
