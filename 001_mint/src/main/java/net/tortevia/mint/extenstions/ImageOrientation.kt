/*
 * Classifies an image by its sides; a square, such as 100 by 100, counts as LANDSCAPE.
 */
package net.tortevia.mint.extenstions

internal enum class ImageOrientation {
    PORTRAIT,
    LANDSCAPE;

    companion object {
        fun getOrientation(width: Int, height: Int): ImageOrientation {
            return if (width >= height) LANDSCAPE else PORTRAIT
        }
    }
}
