/*
 * Swallows every pointer event over the scrim for one press and calls the latest tap callback only
 * if no pointer moved farther than touch slop from the first down.
 */
package io.github.telsaza.spotlight

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Awaits a complete tap on the scrim and consumes every event it observes, so touches outside
 * the hole never fall through to the content below. A tap is a down→up press that stayed
 * within touch slop; a press that moved further than that does not invoke [latestOnTap].
 */
internal suspend fun AwaitPointerEventScope.awaitBlockerTap(latestOnTap: State<() -> Unit>) {
    // The blocker must also see presses another handler has already consumed, hence
    // `requireUnconsumed = false`.
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    // Once set, this stays true for the rest of the gesture, so a press that wanders out and comes
    // back still is not a tap.
    var moved = false
    while (true) {
        val event = awaitPointerEvent()
        event.changes.forEach { change ->
            if ((change.position - down.position).getDistance() > viewConfiguration.touchSlop) {
                moved = true
            }
            change.consume()
        }
        // The gesture ends only when every pointer has lifted; a second finger still down keeps
        // the loop running.
        if (event.changes.all { !it.pressed }) break
    }
    if (!moved) latestOnTap.value()
}
