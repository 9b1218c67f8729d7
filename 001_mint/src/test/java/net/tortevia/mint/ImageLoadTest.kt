/*
 * Drives the ImageView set extension with local files and pumps the main looper until a callback
 * has recorded something. shown() unwraps a TransitionDrawable to its second layer, because the
 * loaded image may appear as a transition from the placeholder.
 */
package net.tortevia.mint

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView
import net.tortevia.mint.extenstions.set
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoadTest {

    @get:Rule val tmp = TemporaryFolder()
    private val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
    private val view = activity.findViewById<ImageView>(R.id.photo)
    private val seen = mutableListOf<Any?>()

    private fun awaitCallback() = idleMainUntil { seen.isNotEmpty() }

    private fun shown() = view.drawable.let { if (it is TransitionDrawable) it.getDrawable(1) else it }

    @Test
    fun loadsAFileCircleCroppedAtTheGivenSize() {
        val file = File(tmp.root, "red.png")
        // A solid red 40 by 20 PNG. After the circle crop at size 16, the centre pixel must be red
        // and the corner fully transparent.
        file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        view.set(file, R.drawable.photo_ph, success = { seen += it }, applyCircleTransform = true, resize = 16)
        // The placeholder is already on the view synchronously, before the load completes.
        assertEquals(R.drawable.photo_ph, shadowOf(view.drawable).createdFromResId)
        awaitCallback()
        assertEquals(listOf(view), seen)
        val bitmap = (shown() as BitmapDrawable).bitmap
        assertEquals(16 to 16, bitmap.width to bitmap.height)
        assertEquals(Color.RED, bitmap.getPixel(8, 8))
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
    }

    @Test
    fun missingFileCallsErrorAndShowsTheErrorPlaceholder() {
        // The file does not exist, so the error callback receives a non-null value and the error
        // placeholder ends up displayed.
        view.set(File(tmp.root, "missing.png"), error = { seen += it }, errorPlaceholder = R.drawable.photo_ph, width = 10)
        awaitCallback()
        assertNotNull(seen.single())
        assertEquals(R.drawable.photo_ph, shadowOf(shown()).createdFromResId)
    }
}
