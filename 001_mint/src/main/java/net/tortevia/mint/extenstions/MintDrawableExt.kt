/*
 * Turns a Drawable into a Bitmap, and from there into bytes.
 */
package net.tortevia.mint.extenstions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.getToByteArray(): ByteArray{
    return getToBitmap().toByteArray
}


fun Drawable.getToBitmap(): Bitmap {
    if (this is BitmapDrawable) {
        // Returns the drawable's own bitmap rather than drawing a new one.
        return this.bitmap
    }

    // Drawables with no intrinsic size report zero or less, so 1 is used to keep createBitmap from
    // throwing.
    val width = if(this.intrinsicWidth > 0) this.intrinsicWidth else 1
    val height = if(this.intrinsicHeight > 0) this.intrinsicHeight else 1
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)

    return bitmap
}
