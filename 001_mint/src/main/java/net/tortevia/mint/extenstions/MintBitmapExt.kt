/*
 * Bitmap extensions that encode a bitmap as PNG bytes, wrap it as a Drawable, or make transformed
 * copies. Rotation and zoom each apply one Matrix through createBitmap with filtering. Resize
 * picks the target size, may derive one side from the source aspect ratio through the private
 * helpers, and then copies the result into a mutable bitmap.
 */
package net.tortevia.mint.extenstions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.ByteArrayOutputStream
import kotlin.math.ceil

/*
 *   Extensions Bitmap
 */
val Bitmap.toByteArray: ByteArray
    get() {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        this.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

fun Bitmap.toDrawable(context: Context): Drawable = BitmapDrawable(context.resources, this)

fun Bitmap.rotate(degree: Float): Bitmap {
    val mat = Matrix()
    mat.postRotate(degree)
    // The output is sized to the rotated bounds, so a 90 degree turn swaps width and height.
    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, mat, true)
}

fun Bitmap.zoom(sf: Float): Bitmap {
    return this.zoom(sf, sf)
}

fun Bitmap.zoom(wf: Float, hf: Float): Bitmap {
    val mat = Matrix()
    mat.postScale(wf, hf)
    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, mat, true)
}

fun Bitmap.resize(
    width: Int,
    height: Int,
    mode: ResizeMode = ResizeMode.AUTOMATIC,
    isExcludeAlpha: Boolean = false
): Bitmap {
    val sourceWidth = this.width
    val sourceHeight = this.height
    var mWidth = width
    var mHeight = height
    var mMode: ResizeMode = mode

    // AUTOMATIC fits width for a LANDSCAPE source and fits height otherwise, keeping the aspect
    // ratio. Any other non-fit mode uses both given sizes as they are.
    if (mode == ResizeMode.AUTOMATIC) {
        mMode = calculateResizeMode(sourceWidth, sourceHeight)
    }

    if (mMode == ResizeMode.FIT_TO_WIDTH) {
        mHeight = calculateHeight(sourceWidth, sourceHeight, width)
    } else if (mMode == ResizeMode.FIT_TO_HEIGHT) {
        mWidth = calculateWidth(sourceWidth, sourceHeight, height)
    }

    // The copy is mutable. RGB_565 drops the alpha channel.
    return Bitmap.createScaledBitmap(
        this,
        mWidth, mHeight,
        true
    )
        .copy(
            if (isExcludeAlpha) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888,
            true
        )
}

private fun calculateResizeMode(width: Int, height: Int): ResizeMode {
    return if (ImageOrientation.getOrientation(
            width,
            height
        ) == ImageOrientation.LANDSCAPE
    ) {
        ResizeMode.FIT_TO_WIDTH
    } else {
        ResizeMode.FIT_TO_HEIGHT
    }
}

private fun calculateWidth(originalWidth: Int, originalHeight: Int, height: Int): Int {
    // For a 400x200 source and height 100, this gives 400 / 2.0 = 200. The ceil rounds any
    // fraction up.
    return ceil(originalWidth / (originalHeight.toDouble() / height)).toInt()
}

private fun calculateHeight(originalWidth: Int, originalHeight: Int, width: Int): Int {
    return ceil(originalHeight / (originalWidth.toDouble() / width)).toInt()
}
