/*
 * Supplies the looper-pumping helper and the minimal MintActivity subclass that every test here
 * uses, and checks the base screen classes. ScreenActivity records whether its layout's photo view
 * exists in beforeInit and in init, which fixes that beforeInit runs before the content view is
 * set and init runs after. The single test then drives a fragment, two progress dialogs and an
 * adapter built on MintBaseAdapter.
 */
package net.tortevia.mint

import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import net.tortevia.mint.app.MintApp
import net.tortevia.mint.base.MintActivity
import net.tortevia.mint.base.MintBaseAdapter
import net.tortevia.mint.base.MintFragment
import net.tortevia.mint.adapters.MintPhotoGalleryAdapter
import net.tortevia.mint.ui.dialogs.MintProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done() holds (at most 5 s) while other threads call back, then once more. */
fun idleMainUntil(done: () -> Boolean) {
    // Sleeping 10 ms between idles lets other threads progress. If time runs out the loop simply
    // stops, leaving the caller's assertion to fail rather than hanging.
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
    shadowOf(getMainLooper()).idle()
}

class ScreenActivity : MintActivity() {
    val seen = mutableListOf<String>()
    override fun getLayout() = R.layout.mint_photo_gallery_item
    override fun beforeInit(bundle: Bundle?) { seen += "before:" + (findViewById<View>(R.id.photo) != null) }
    override fun init(bundle: Bundle?) { seen += "init:" + (findViewById<View>(R.id.photo) != null) }
}

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {

    class ScreenFragment : MintFragment() {
        var cancel: View? = null
        override fun getLayout() = R.layout.mint_progress_dialog
        override fun init(bundle: Bundle?) { cancel = root.findViewById(R.id.btnCancel) }
    }

    @Test
    fun activityFragmentDialogAndAdapter() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        assertEquals(listOf("before:false", "init:true"), activity.seen)
        assertTrue(activity.application is MintApp)

        val fragment = ScreenFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        assertNotNull(fragment.cancel)

        val plain = MintProgressDialog(activity).apply { show() }
        assertEquals(View.GONE, plain.findViewById<View>(R.id.btnCancel).visibility)
        val cancellable = MintProgressDialog(activity, true).apply { show() }
        assertEquals(View.VISIBLE, cancellable.findViewById<View>(R.id.btnCancel).visibility)

        val data = mutableListOf("a", "b", "c")
        // Reuses the photo gallery's ViewHolder and item layout, so a created holder exposes the
        // overlay view.
        val adapter = object : MintBaseAdapter<String, MintPhotoGalleryAdapter.ViewHolder>(activity, data, R.layout.mint_photo_gallery_item) {
            override fun getViewHolder(view: View) = MintPhotoGalleryAdapter.ViewHolder(view)
            override fun onBindViewHolder(holder: MintPhotoGalleryAdapter.ViewHolder?, position: Int) {}
        }
        assertNotNull(adapter.onCreateViewHolder(FrameLayout(activity), 0).overlay)
        // removeItem returns the removed element and closes the gap: removing index 1 from a, b, c
        // leaves c at index 1 and a count of 2.
        assertEquals("b", adapter.removeItem(1))
        assertEquals(2, adapter.itemCount)
        assertEquals("c", adapter.getItem(1))
    }
}
