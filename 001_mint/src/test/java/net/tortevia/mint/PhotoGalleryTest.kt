/*
 * Tests the multi-image gallery dialog that getMultipleImagesFromGallery opens, fed by a fake
 * media content provider. setUp writes real files into two temporary folders and publishes three
 * of their paths as rows of the provider. open grants the read permission, starts the picker,
 * idles the looper and returns the newest dialog. cell and tap find a photo's item view by file
 * name, since the test does not rely on the adapter's order.
 */
package net.tortevia.mint

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper.getMainLooper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import net.tortevia.mint.adapters.MintPhotoGalleryAdapter
import net.tortevia.mint.extenstions.GalleryImageResultCode
import net.tortevia.mint.extenstions.GalleryImageResultCode.*
import net.tortevia.mint.extenstions.getMultipleImagesFromGallery
import net.tortevia.mint.ui.dialogs.MintPhotoGallery
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoGalleryTest {

    class Media : ContentProvider() {
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf("_data")).apply { rows.forEach { addRow(arrayOf(it)) } }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Kept in the companion so the provider, which Robolectric instantiates itself, can read the
     * rows that setUp assigns.
     */
    companion object { var rows = listOf<String>() }

    @get:Rule val tmp = TemporaryFolder()
    private lateinit var activity: ScreenActivity
    private var result: Pair<GalleryImageResultCode, List<String>?>? = null

    @Before
    fun setUp() {
        val one = tmp.newFolder("one"); val two = tmp.newFolder("two")
        // c.txt and e.webp also exist on disk, but only the three image paths are published as
        // rows, and exactly those three must appear in the dialog.
        listOf("a.jpg", "b.PNG", "c.txt").forEach { File(one, it).writeText("x") }
        listOf("d.jpeg", "e.webp").forEach { File(two, it).writeText("x") }
        rows = listOf("$one/a.jpg", "$one/b.PNG", "$two/d.jpeg")
        Robolectric.setupContentProvider(Media::class.java, "media")
        activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
    }

    private fun open(max: Int): MintPhotoGallery {
        shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE)
        activity.getMultipleImagesFromGallery({ code, paths -> result = code to paths }, "Pick", max)
        shadowOf(getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as MintPhotoGallery
    }

    private fun MintPhotoGallery.cell(name: String): View {
        val rv = findViewById<RecyclerView>(R.id.rvPhotos)
        val adapter = rv.adapter as MintPhotoGalleryAdapter
        val index = (0 until adapter.itemCount).first { adapter.getItem(it).path.endsWith(name) }
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so this
        // relies on every photo being bound.
        return rv.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun MintPhotoGallery.tap(name: String) {
        cell(name).findViewById<View>(R.id.photo).performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun selectsFilteredPhotosAndReturnsThemInOrder() {
        val dialog = open(3)
        assertEquals("Pick", dialog.findViewById<TextView>(R.id.heading).text)
        val adapter = dialog.findViewById<RecyclerView>(R.id.rvPhotos).adapter as MintPhotoGalleryAdapter
        assertEquals(setOf("a.jpg", "b.PNG", "d.jpeg"), (0 until adapter.itemCount).map { File(adapter.getItem(it).path).name }.toSet())

        // Selection order is kept: d.jpeg is tapped before a.jpg, and the returned list has them
        // in that order.
        dialog.tap("d.jpeg"); dialog.tap("a.jpg")
        assertEquals(View.VISIBLE, dialog.cell("d.jpeg").findViewById<View>(R.id.selOverlay).visibility)
        assertEquals("2", dialog.findViewById<TextView>(R.id.selCount).text)
        // Done is fully opaque while anything is selected. With nothing selected it drops to 0.3
        // alpha and clicking it produces no result.
        assertEquals(1f, dialog.findViewById<View>(R.id.btnDone).alpha)

        dialog.findViewById<View>(R.id.btnDone).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(OPERATION_COMPLETE, result!!.first)
        assertEquals(listOf("d.jpeg", "a.jpg"), result!!.second!!.map { File(it).name })
    }

    @Test
    fun capRefusesWithToastAndUnselectDimsDone() {
        val dialog = open(1)
        dialog.tap("a.jpg"); dialog.tap("b.PNG")
        // With a maximum of 1, the second tap is refused with a toast and its overlay stays
        // invisible.
        assertEquals("Selection limit is over", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, dialog.cell("b.PNG").findViewById<View>(R.id.selOverlay).visibility)

        dialog.tap("a.jpg")
        assertEquals(View.INVISIBLE, dialog.cell("a.jpg").findViewById<View>(R.id.selOverlay).visibility)
        assertEquals(0.3f, dialog.findViewById<View>(R.id.btnDone).alpha)
        dialog.findViewById<View>(R.id.btnDone).performClick()
        assertNull(result)

        // A back press ends the picker with OPERATION_CANCEL and a null list.
        dialog.onBackPressed()
        assertEquals(OPERATION_CANCEL to null, result)
    }

    @Test
    fun missingManifestPermissionShowsNothing() {
        // With the permission missing from the manifest, the picker reports synchronously and no
        // dialog is ever created.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).requestedPermissions = arrayOf()
        activity.getMultipleImagesFromGallery({ code, paths -> result = code to paths })
        assertEquals(NO_PERMISSION_DEFINED_IN_MANIFEST to null, result)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
