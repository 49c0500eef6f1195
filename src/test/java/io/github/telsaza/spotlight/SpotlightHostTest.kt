/*
 * Drives SpotlightHost over a fixed 400 × 300 dp screen and checks what it draws, which input it
 * lets through and what it announces. The step and reduceMotion fields are snapshot state read
 * inside setContent, so a test may set the first step before show and later assignments recompose
 * the running host. Drawing is checked by sampling a fresh capture of the root, converting dp to
 * pixels with the rule's density. Input is sent as pixel offsets built from dp by at, and its
 * effects are read from the two counters once the rule is idle.
 */
package io.github.telsaza.spotlight

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class SpotlightHostTest {
    @get:Rule
    val rule = createComposeRule()

    private val state = SpotlightState()
    /**
     * Null means no overlay; a test assigns a Spotlight here to start or change the tour step.
     */
    private var step by mutableStateOf<Spotlight?>(null)
    private var reduceMotion by mutableStateOf(false)
    /**
     * Counts taps that reach target "t" itself, while scrimTaps counts onScrimTap calls from any
     * blocker.
     */
    private var clicks = 0
    private var scrimTaps = 0

    /**
     * A 400 × 300 dp white screen with three 40 dp targets in a row at y 60: "t" (clickable) at
     * x 60, "y" at x 120 and "b" at x 180.
     */
    private fun show(style: SpotlightStyle = SpotlightStyle(), callout: @Composable SpotlightCalloutScope.() -> Unit = {}) {
        rule.setContent {
            SpotlightHost(
                state, step, onScrimTap = { scrimTaps++ }, style = style, scrimActionLabel = "Next",
                reduceMotion = reduceMotion, callout = callout,
            ) {
                Box(Modifier.size(400.dp, 300.dp).background(Color.White)) {
                    Box(Modifier.offset(60.dp, 60.dp).size(40.dp).spotlightTarget("t").clickable { clicks++ })
                    Box(Modifier.offset(120.dp, 60.dp).size(40.dp).spotlightTarget("y"))
                    Box(Modifier.offset(180.dp, 60.dp).size(40.dp).spotlightTarget("b"))
                }
            }
        }
    }

    /**
     * Captures the whole root on every call, so it sees the scrim, the ring and the callout drawn
     * over the white content.
     */
    private fun pixel(x: Int, y: Int): Color = with(rule.density) {
        rule.onRoot().captureToImage().toPixelMap()[x.dp.roundToPx(), y.dp.roundToPx()]
    }

    /**
     * Undimmed white has a red channel of 1, and the check relies on the default scrim pulling it
     * below 0.95.
     */
    private fun lit(x: Int, y: Int) = pixel(x, y).red > 0.95f

    /**
     * Touch input takes pixel offsets, so dp coordinates are converted here.
     */
    private fun at(x: Int, y: Int) = with(rule.density) { Offset(x.dp.toPx(), y.dp.toPx()) }

    /**
     * With no step the host returns right after providing the state, so targets still report and
     * taps reach the content.
     */
    @Test
    fun withoutAStepContentReportsAndTakesInput() {
        show()
        assertNotNull(state.boundsOf("t"))
        rule.onRoot().performTouchInput { click(at(80, 80)) }
        rule.runOnIdle { assertEquals(1, clicks) }
        rule.onNodeWithTag(SpotlightTags.SCRIM).assertDoesNotExist()
    }

    @Test
    fun scrimDimsAllButTheHoleWithItsOutline() {
        step = Spotlight("t")
        show(SpotlightStyle(outline = Color.Red))
        assertFalse(lit(300, 250))
        assertTrue(lit(80, 80))
        // The hole spans 52..108 with the default 8 dp padding; the 2 dp ring lies just outside.
        assertEquals(Color.Red, pixel(109, 80))

        // No element has the key "missing", so there is no hole and the whole layer is dimmed,
        // including where "t" was lit.
        step = Spotlight("missing")
        assertFalse(lit(80, 80))
    }

    @Test
    fun newStepGlidesWhileReduceMotionSnaps() {
        step = Spotlight("t")
        show()
        // Freezes the clock so the glide moves only when the test advances it.
        rule.mainClock.autoAdvance = false
        step = Spotlight("b")
        rule.mainClock.advanceTimeBy(100)
        // Mid-way the hole lies between the two targets, over neither.
        assertTrue(lit(140, 80))
        assertFalse(lit(80, 80))
        assertFalse(lit(200, 80))

        rule.mainClock.advanceTimeBy(2_000)
        // After the finished glide, reduce motion makes the hole snap back to "t", so 50 ms is
        // enough for it to be lit there.
        reduceMotion = true
        step = Spotlight("t")
        rule.mainClock.advanceTimeBy(50)
        assertTrue(lit(80, 80))
    }

    @Test
    fun scrimTapCallsOnScrimTapButADragDoesNot() {
        step = Spotlight("t")
        show()
        rule.onRoot().performTouchInput { click(at(300, 250)) }
        rule.runOnIdle { assertEquals(1, scrimTaps) }
        rule.onRoot().performTouchInput { swipe(at(300, 250), at(200, 150)) }
        rule.runOnIdle { assertEquals(1, scrimTaps) }

        // Each of the up to four scrim strips carries the "Next" click action, so several nodes
        // match and the first one is used.
        rule.onAllNodes(SemanticsMatcher("scrim action") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "Next" })
            .onFirst().performSemanticsAction(SemanticsActions.OnClick)
        rule.runOnIdle { assertEquals(2, scrimTaps) }
    }

    @Test
    fun lookBlocksTheTargetWhileDoLetsItWork() {
        step = Spotlight("t")
        show()
        // In Look the hole blocker over "t" takes this tap and calls onScrimTap, so clicks stays 0
        // while scrimTaps becomes 1.
        rule.onRoot().performTouchInput { click(at(80, 80)) }
        rule.runOnIdle { assertEquals(0, clicks) }

        step = Spotlight("t", mode = SpotlightMode.Do)
        rule.onRoot().performTouchInput { click(at(80, 80)) }
        rule.runOnIdle {
            assertEquals(1, clicks)
            // The one scrim tap is the earlier Look tap; in Do the click reached "t" and called
            // nothing more.
            assertEquals(1, scrimTaps)
        }
    }

    /**
     * The callout records the tail it is given and wraps a clickable text in 30 dp of padding, so
     * the tests can hit the text or the padding separately.
     */
    @Test
    fun calloutClearsHoleAndYieldedKeysPointsBackAndKeepsItsTaps() {
        var tail: CalloutTail? = null
        var calloutClicks = 0
        step = Spotlight(setOf("t"), calloutYieldsTo = setOf("y"))
        show {
            tail = this.tail
            Box(Modifier.padding(30.dp)) {
                BasicText(spotlight.targets.first(), Modifier.clickable { calloutClicks++ })
            }
        }
        // Beside the hole alone it would start at 122 dp, over "y", which ends at 160 dp.
        val bounds = rule.onNodeWithTag(SpotlightTags.CALLOUT).getBoundsInRoot()
        // With "y" (120..160 dp) yielded, the callout avoids the union of the hole and "y", which
        // ends at 160 dp, and its left-edge tail points back at the hole.
        assertTrue(bounds.left >= 160.dp)
        assertEquals(CalloutEdge.Left, tail?.edge)

        // A tap on the bubble's padding stays with the callout; one on its text reaches the text.
        rule.onNodeWithTag(SpotlightTags.CALLOUT).performTouchInput { click(Offset(5f, 5f)) }
        rule.onNodeWithTag(SpotlightTags.CALLOUT).performTouchInput { click() }
        rule.runOnIdle {
            assertEquals(1, calloutClicks)
            assertEquals(0, scrimTaps)
        }
    }

    @Test
    fun pulsePlaysARingOutFromTheHole() {
        step = Spotlight("t")
        show()
        val scrim = pixel(300, 250).red
        // The column above the hole, which ends at 52 dp.
        fun brightestAbove() = (30 until 52).maxOf { pixel(80, it).red }
        assertEquals(scrim, brightestAbove(), 0.01f)

        rule.mainClock.autoAdvance = false
        // The pulse count taken when the host appeared is ignored, so only this later call starts
        // the 700 ms ring.
        state.pulse()
        rule.mainClock.advanceTimeBy(150)
        // 150 ms in, the ring has moved out from the outline and has not yet faded, so some pixel
        // above the hole is brighter than the scrim.
        assertTrue(brightestAbove() > scrim + 0.1f)
    }
}
