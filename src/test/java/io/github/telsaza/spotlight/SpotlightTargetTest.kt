/*
 * Checks how spotlightTarget reports an element's bounds into a SpotlightState provided through
 * LocalSpotlightState, without any host. Elements sharing a key report the union of their bounds,
 * a removed element withdraws its part, an element with no area reports nothing and a changed key
 * moves the report. The expected rects come from px in pixels measured from the root at the window
 * origin, since boundsOf gives window coordinates.
 */
package io.github.telsaza.spotlight

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

class SpotlightTargetTest {
    @get:Rule
    val rule = createComposeRule()

    private val state = SpotlightState()

    /** A 200 × 200 dp root whose child boxes are placed at (x, y) with size (w, h), all in dp. */
    private fun px(x: Int, y: Int, w: Int, h: Int): Rect = with(rule.density) {
        Rect(x.dp.toPx(), y.dp.toPx(), (x + w).dp.toPx(), (y + h).dp.toPx())
    }

    @Test
    fun elementsReportTheirUnionAndWithdrawWhenRemoved() {
        var first by mutableStateOf(true)
        var second by mutableStateOf(true)
        rule.setContent {
            CompositionLocalProvider(LocalSpotlightState provides state) {
                Box(Modifier.size(200.dp)) {
                    if (first) Box(Modifier.offset(10.dp, 20.dp).size(30.dp, 40.dp).spotlightTarget("a"))
                    if (second) Box(Modifier.offset(100.dp, 5.dp).size(20.dp, 20.dp).spotlightTarget("a"))
                }
            }
        }
        // The union of (10, 20)–(40, 60) and (100, 5)–(120, 25) is (10, 5)–(120, 60), that is, 110
        // × 55 dp from (10, 5).
        rule.runOnIdle { assertEquals(px(10, 5, 110, 55), state.boundsOf("a")) }

        second = false
        // Removing the second element leaves only the first one's bounds under "a".
        rule.runOnIdle { assertEquals(px(10, 20, 30, 40), state.boundsOf("a")) }

        first = false
        // With no element left on the key, boundsOf returns null instead of an empty rect.
        rule.runOnIdle { assertNull(state.boundsOf("a")) }
    }

    @Test
    fun zeroSizeElementReportsNothing() {
        rule.setContent {
            CompositionLocalProvider(LocalSpotlightState provides state) {
                Box(Modifier.size(200.dp)) {
                    // Zero width with a height of 40 dp still counts as no area, so nothing is
                    // reported.
                    Box(Modifier.size(0.dp, 40.dp).spotlightTarget("a"))
                }
            }
        }
        rule.runOnIdle { assertNull(state.boundsOf("a")) }
    }

    @Test
    fun changingTheKeyMovesTheReport() {
        var key by mutableStateOf("a")
        rule.setContent {
            CompositionLocalProvider(LocalSpotlightState provides state) {
                Box(Modifier.size(200.dp)) {
                    Box(Modifier.offset(10.dp, 20.dp).size(30.dp, 40.dp).spotlightTarget(key))
                }
            }
        }
        rule.runOnIdle { assertEquals(px(10, 20, 30, 40), state.boundsOf("a")) }

        // The new key takes the report and the old key is cleared in the same pass.
        key = "b"
        rule.runOnIdle {
            assertNull(state.boundsOf("a"))
            assertEquals(px(10, 20, 30, 40), state.boundsOf("b"))
        }
    }
}
