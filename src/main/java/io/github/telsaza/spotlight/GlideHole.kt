/*
 * Decides how the animated hole reaches each newly reported rect: a snap, a travel glide or stiff
 * tracking. The choice rests on the previous key held in lastKey and on the gliding flag, and both
 * persist between calls.
 */
package io.github.telsaza.spotlight

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect

/**
 * Moves the hole to [step]'s rect. It snaps on the first measurement or under reduce motion,
 * glides with a softer spring on a step change (or while such a glide is running), and tracks
 * re-reports of the same key with a stiff spring.
 */
internal suspend fun glideHole(
    step: Pair<Any, Rect?>,
    lastKey: MutableState<Any?>,
    hole: Animatable<Rect, AnimationVector4D>,
    gliding: MutableState<Boolean>,
    latestReduceMotion: State<Boolean>,
) {
    val (key, rect) = step
    // With a null rect, nothing changes and lastKey is not updated, so the next non-null rect
    // under a different key still counts as a step change.
    if (rect == null) return
    // First measurement: land instantly.
    val fresh = lastKey.value == null || hole.value == Rect.Zero
    // A new key is a step change — it gets the travel glide. The same key re-reporting its
    // rect (scroll, reflow) is content motion — stiff, so it never visibly lags.
    val newStep = key != lastKey.value
    // The key is recorded before any animation suspends, so later calls compare against it even
    // while this call is still animating.
    lastKey.value = key
    when {
        // On the first report, lastKey is null and the hole lands immediately. With reduce motion
        // on, every move snaps whatever the key.
        fresh || latestReduceMotion.value -> hole.snapTo(rect)
        newStep || gliding.value -> {
            // Set before the animation starts, so re-measurements arriving mid-glide keep the
            // glide spring instead of a stiff retarget.
            gliding.value = true
            hole.animateTo(
                rect,
                spring(stiffness = Spring.StiffnessMediumLow),
            )
            // Cleared only after animateTo returns, so calls that arrive mid-glide take the branch
            // above.
            gliding.value = false
        }
        else -> hole.animateTo(
            rect,
            spring(stiffness = Spring.StiffnessHigh),
        )
    }
}
