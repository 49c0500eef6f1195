/*
 * Keeps the callout layer a pointer-input target by waiting on its events in an endless loop,
 * which ends only when the input scope is cancelled.
 */
package io.github.telsaza.spotlight

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Keeps the callout layer hit-testable: it awaits every pointer event over it without acting on
 * it, so taps on the callout are not delivered to the scrim below.
 */
internal object CalloutLayerPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                // The event is neither consumed nor inspected; only the act of awaiting matters.
                awaitPointerEvent()
            }
        }
    }
}
