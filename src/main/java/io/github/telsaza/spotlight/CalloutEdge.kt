/*
 * Enumerates the four sides of a rectangle, in left-top-right-bottom order.
 */
package io.github.telsaza.spotlight

enum class CalloutEdge {
    Left,
    Top,
    Right,
    Bottom,
}
