/*
 * The overlay that joins the other parts. It provides the state to the content, and while a step
 * is set it dims everything but a rounded hole around the step's targets, glides that hole from
 * step to step, blocks input outside what the step lets through, plays a focus ring on each pulse
 * and places the callout bubble beside the hole with its tail pointing back at it.
 */
package io.github.telsaza.spotlight

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter

// How far a pulse ring travels out from the hole's outline while it fades, and for how long.
private val PulseSpread = 16.dp
private const val PulseMillis = 700

/**
 * Shows [content] and, while [spotlight] is set, the tour overlay over it: a [SpotlightStyle.scrim]
 * dim with a rounded hole around the step's targets and context, and the [callout] in a bubble
 * whose tail points at the hole.
 *
 * Every [spotlightTarget] inside [content] reports its bounds to [state]. Outside the hole no input
 * reaches [content]; a tap there calls [onScrimTap], which usually moves the tour on. Inside the
 * hole, [SpotlightMode.Look] blocks the targets too, while [SpotlightMode.Do] lets them be operated.
 *
 * @param calloutPreference where the callout is tried first around the hole.
 * @param calloutPadding insets the callout keeps from the host's edges, besides the callout gap.
 * @param scrimActionLabel label of the scrim's accessible click action.
 * @param reduceMotion snaps the hole to each step instead of gliding it there.
 */
@Composable
fun SpotlightHost(
    state: SpotlightState,
    spotlight: Spotlight?,
    onScrimTap: () -> Unit,
    modifier: Modifier = Modifier,
    style: SpotlightStyle = SpotlightStyle(),
    calloutPreference: CalloutPreference = CalloutPreference.Beside,
    calloutPadding: PaddingValues = PaddingValues(),
    scrimActionLabel: String? = null,
    reduceMotion: Boolean = false,
    callout: @Composable SpotlightCalloutScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The host's window frame: boundsOf gives window coordinates, the layer draws in its own.
    var frame by remember { mutableStateOf(Rect.Zero) }
    val latestOnTap = rememberUpdatedState(onScrimTap)
    val latestReduceMotion = rememberUpdatedState(reduceMotion)

    // The pulse lives outside the step's layer, so a pulse called as the first step starts still
    // plays; only calls made after the host appeared count.
    val pulse = remember { Animatable(0f) }
    val firstPulses = remember(state) { state.pulses }
    LaunchedEffect(state) {
        snapshotFlow { state.pulses }.filter { it != firstPulses }.collectLatest {
            pulse.snapTo(0f)
            pulse.animateTo(1f, tween(PulseMillis))
        }
    }

    Box(modifier.onGloballyPositioned { frame = Rect(it.positionInWindow(), it.size.toSize()) }) {
        CompositionLocalProvider(LocalSpotlightState provides state, content = content)
        if (spotlight == null) return@Box

        val density = LocalDensity.current
        val targets = state.unionOf(spotlight.targets, frame.topLeft)
        val hole = state.unionOf(spotlight.targets + spotlight.context, frame.topLeft)
            ?.inflate(with(density) { spotlight.padding.toPx() })
        val yields = state.unionOf(spotlight.calloutYieldsTo, frame.topLeft)

        // The drawn hole follows the target hole through glideHole, which keeps lastKey and
        // gliding between calls; collectLatest hands it each new rect even mid-glide.
        val drawn = remember { Animatable(Rect.Zero, Rect.VectorConverter) }
        val lastKey = remember { mutableStateOf<Any?>(null) }
        val gliding = remember { mutableStateOf(false) }
        val latestStep = rememberUpdatedState(spotlight.key to hole)
        LaunchedEffect(drawn) {
            snapshotFlow { latestStep.value }.collectLatest {
                glideHole(it, lastKey, drawn, gliding, latestReduceMotion)
            }
        }

        Box(
            Modifier
                .matchParentSize()
                .testTag(SpotlightTags.SCRIM)
                .drawBehind {
                    // While no key has bounds there is no hole, and the whole layer is dimmed.
                    if (hole == null) return@drawBehind drawRect(style.scrim)
                    val lit = drawn.value
                    val radius = spotlight.cornerRadius.toPx()
                    val cutout = Path().apply { addRoundRect(RoundRect(lit, CornerRadius(radius))) }
                    clipPath(cutout, ClipOp.Difference) { drawRect(style.scrim) }
                    val width = style.outlineWidth.toPx()
                    drawRing(lit, radius, width / 2f, width, style.outline)
                    val progress = pulse.value
                    if (progress > 0f && progress < 1f) {
                        val color = style.pulse.copy(alpha = style.pulse.alpha * (1f - progress))
                        drawRing(lit, radius, width / 2f + progress * PulseSpread.toPx(), width, color)
                    }
                },
        ) {
            val layer = Rect(Offset.Zero, frame.size)
            val scrim = BlockerRole.Scrim(scrimActionLabel)
            strips(layer, hole).forEach { Blocker(it, scrim, latestOnTap) }
            // The hole's padding and context block too; only the targets themselves may let input
            // through, and only in Do.
            if (hole != null) strips(hole, targets).forEach { Blocker(it, BlockerRole.Edge, latestOnTap) }
            if (targets != null && spotlight.mode == SpotlightMode.Look) {
                Blocker(targets, BlockerRole.Hole, latestOnTap)
            }

            val scope = remember { CalloutScope(spotlight) }
            scope.spotlight = spotlight
            Box(
                Modifier
                    .layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
                        val gap = style.calloutGap.toPx()
                        val bounds = Edges.of(calloutPadding, this, layoutDirection, extra = gap)
                            .inside(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat())
                        val size = Size(placeable.width.toFloat(), placeable.height.toFloat())
                        // Yielded keys are kept clear only where the callout still fits beside
                        // the hole and them together.
                        val withYields = if (hole != null && yields != null) hole.union(yields) else null
                        val avoided = withYields?.takeIf { calloutFits(bounds, it, size, calloutPreference, gap) } ?: hole
                        val placement =
                            placeCallout(bounds, avoided, size, calloutPreference, gap, style.tailInset.toPx())
                        scope.tail = placement.tail
                        layout(constraints.maxWidth, constraints.maxHeight) {
                            placeable.place(placement.topLeft.x.roundToInt(), placement.topLeft.y.roundToInt())
                        }
                    }
                    .testTag(SpotlightTags.CALLOUT)
                    // Keeps taps on the callout from reaching the blockers under it.
                    .pointerInput(Unit, CalloutLayerPointerHandler)
                    .background(Color.White, SpeechBubbleShape(spotlight.cornerRadius, scope.tail)),
            ) {
                scope.callout()
            }
        }
    }
}

/** A transparent box over [rect] that swallows presses and calls the latest tap callback on taps. */
@Composable
private fun Blocker(rect: Rect, role: BlockerRole, latestOnTap: State<() -> Unit>) {
    // Only the scrim is announced; the edge and hole blockers are part of what the scrim dims.
    val semantics = if (role is BlockerRole.Scrim) {
        Modifier.semantics { onClick(role.actionLabel) { latestOnTap.value(); true } }
    } else {
        Modifier
    }
    Box(
        Modifier
            .offset { IntOffset(rect.left.roundToInt(), rect.top.roundToInt()) }
            .layout { measurable, _ ->
                // Sized in whole pixels from rounded edges, so neighbouring strips leave no gap.
                val width = rect.right.roundToInt() - rect.left.roundToInt()
                val height = rect.bottom.roundToInt() - rect.top.roundToInt()
                val placeable = measurable.measure(Constraints.fixed(width, height))
                layout(width, height) { placeable.place(0, 0) }
            }
            .then(semantics)
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    while (true) awaitBlockerTap(latestOnTap)
                }
            },
    )
}

/** The union of the bounds of those [keys] that have any, moved into coordinates at [origin]. */
private fun SpotlightState.unionOf(keys: Set<String>, origin: Offset): Rect? =
    keys.mapNotNull { boundsOf(it)?.translate(-origin) }.reduceOrNull { acc, rect -> acc.union(rect) }

/** The up-to-four strips of [outer] around [inner]: all of [outer] when there is no [inner]. */
private fun strips(outer: Rect, inner: Rect?): List<Rect> {
    if (inner == null) return listOf(outer)
    val cut = inner.intersect(outer)
    return listOf(
        Rect(outer.left, outer.top, outer.right, cut.top),
        Rect(outer.left, cut.bottom, outer.right, outer.bottom),
        Rect(outer.left, cut.top, cut.left, cut.bottom),
        Rect(cut.right, cut.top, outer.right, cut.bottom),
    ).filter { it.width > 0f && it.height > 0f }
}

/** A [width]-wide ring around [hole], [spread] out from its outline. */
private fun DrawScope.drawRing(hole: Rect, radius: Float, spread: Float, width: Float, color: Color) {
    val ring = hole.inflate(spread)
    drawRoundRect(color, ring.topLeft, ring.size, CornerRadius(radius + spread), style = Stroke(width))
}
