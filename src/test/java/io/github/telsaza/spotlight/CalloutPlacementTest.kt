package io.github.telsaza.spotlight

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CalloutPlacementTest {
    private val bounds = Rect(0f, 0f, 400f, 300f)
    private val card = Size(100f, 50f)

    @Test
    fun firstClearSpotWinsClampedAndItsTailFacesTheHole() {
        // Beside right would cross the bounds' right edge, so once clamped it covers the hole;
        // beside left clears it, with its y pulled up into bounds.
        val hole = Rect(300f, 0f, 350f, 20f)
        val placement = placeCallout(bounds, hole, card, CalloutPreference.Beside, gap = 10f, tailInset = 20f)

        assertEquals(Offset(190f, 0f), placement.topLeft)
        // The hole's centre is 10 px down the card's right edge, which the inset raises to 20.
        assertEquals(CalloutTail(CalloutEdge.Right, 20f), placement.tail)
        assertTrue(calloutFits(bounds, hole, card, CalloutPreference.Beside, gap = 10f))
    }

    @Test
    fun fixedSpotsComeFirstThenBelow() {
        val hole = Rect(100f, 100f, 150f, 150f)
        val trailing = placeCallout(bounds, hole, card, CalloutPreference.CenterEnd, gap = 10f, tailInset = 20f)
        assertEquals(Offset(300f, 125f), trailing.topLeft)

        // The centred spot covers the hole, so below comes next, before beside right.
        val center = placeCallout(bounds, hole, card, CalloutPreference.Center, gap = 10f, tailInset = 20f)
        assertEquals(Offset(75f, 160f), center.topLeft)
        assertEquals(CalloutTail(CalloutEdge.Top, 50f), center.tail)
    }

    @Test
    fun withNoClearSpotTheLeastOverlapWinsAndNothingFits() {
        val small = Rect(0f, 0f, 120f, 100f)
        val hole = Rect(10f, 10f, 110f, 90f)
        val placement = placeCallout(small, hole, card, CalloutPreference.Beside, gap = 10f, tailInset = 20f)

        // Below overlaps the hole by 100 × 40, beside by 90 × 50; the card reaches past the hole
        // on every side, so it has no tail.
        assertEquals(CalloutPlacement(Offset(10f, 50f), tail = null), placement)
        assertFalse(calloutFits(small, hole, card, CalloutPreference.Beside, gap = 10f))
    }

    @Test
    fun noHoleCentresTheCardWithoutTail() {
        val placement = placeCallout(bounds, null, card, CalloutPreference.Beside, gap = 10f, tailInset = 20f)
        assertEquals(CalloutPlacement(Offset(150f, 125f), tail = null), placement)
    }
}
