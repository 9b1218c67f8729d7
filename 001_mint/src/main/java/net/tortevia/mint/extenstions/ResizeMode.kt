/*
 * Names four resize choices; no behaviour is attached here.
 */
package net.tortevia.mint.extenstions

enum class ResizeMode {
    AUTOMATIC,
    FIT_TO_WIDTH,
    FIT_TO_HEIGHT,
    FIT_EXACT
}
