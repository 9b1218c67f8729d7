/*
 * A dialog that shows image files from the device media store in a three-column grid and lets the
 * user pick up to maxSelection of them. fillPhotosData queries the media store for image paths and
 * reduces them to a sorted set of parent directories. It then scans each directory and adds every
 * file whose lowercase extension is in filters to data. The adapter reports taps through onSelect
 * and onUnSelect, which keep selData, the count label and the Done button's opacity in step. Done
 * passes the selected paths to callback with OPERATION_COMPLETE, and a back press reports
 * OPERATION_CANCEL with null.
 */
package net.tortevia.mint.ui.dialogs

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import java.io.File
import java.util.TreeSet
import net.tortevia.mint.R
import net.tortevia.mint.adapters.MintPhotoGalleryAdapter
import net.tortevia.mint.base.MintDialog
import net.tortevia.mint.extenstions.GalleryImageResultCode
import net.tortevia.mint.extenstions.click
import net.tortevia.mint.extenstions.runOnUiThread
import net.tortevia.mint.extenstions.toast
import net.tortevia.mint.models.Photo

class MintPhotoGallery(context: Context,
                       private val callback: (GalleryImageResultCode, List<String>?) -> Unit,
                       private val title: String,
                       private val maxSelection: Int,
                       private val filters: Array<String>) :
        MintDialog(context), MintPhotoGalleryAdapter.OnPhotoGalleryListener {

    private val selData = arrayListOf<String>()
    private val data by lazy { arrayListOf<Photo>() }
    private val adapter by lazy {
        MintPhotoGalleryAdapter(context, data, R.layout.mint_photo_gallery_item)
    }

    override fun getLayout() = R.layout.mint_photo_gallery

    override fun init(bundle: Bundle?) {
        super.init(bundle)

        findViewById<TextView>(R.id.heading).text = title
        adapter.listener = this
        findViewById<RecyclerView>(R.id.rvPhotos).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.rvPhotos).adapter = adapter

        // Posting to the main looper defers the scan until after init returns, but the scan still
        // runs on the UI thread.
        runOnUiThread {
            fillPhotosData()
            adapter.notifyDataSetChanged()
        }

        findViewById<TextView>(R.id.btnDone).click {
            // Done does nothing while nothing is selected, so callback never receives an empty
            // list from here.
            if (selData.size > 0) {
                dismiss()
                callback(GalleryImageResultCode.OPERATION_COMPLETE, selData)
            }
        }
    }

    private fun fillPhotosData() {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.ImageColumns.DATA)
        var cursor: Cursor? = null
        val dirList = TreeSet<String>()
        var directories: Array<String>? = null
        if (uri != null) {
            cursor = context.contentResolver.query(uri, projection, null, null, null)
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                var tempDir = cursor.getString(0)
                // Keeps only the directory part, so /sdcard/DCIM/a.jpg becomes /sdcard/DCIM; the
                // TreeSet drops duplicates, so each folder is scanned once.
                tempDir = tempDir.substring(0, tempDir.lastIndexOf("/"))
                try {
                    dirList.add(tempDir)
                } catch (e: Exception) {
                }

            } while (cursor.moveToNext())
            directories = dirList.toTypedArray()
        }
        cursor?.close()

        for (i in 0 until dirList.size) {
            val imageDir = File(directories!![i])
            val files = imageDir.listFiles()

            if (files != null) {
                var imageList: Array<File> = files
                imageList.forEach { imageFile ->
                    try {
                        if (imageFile.isDirectory) {
                            imageList = imageFile.listFiles()
                        }

                        // For a name with no dot, substringAfterLast returns the whole name, so
                        // that file matches only if its full lowercase name is in filters.
                        val extension = imageFile.name.substringAfterLast(".").toLowerCase()

                        if (filters.contains(extension)) {
                            data.add(Photo(imageFile.absolutePath))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onSelect(photo: Photo): Boolean {
        // Returning false reports that the photo was not added once maxSelection paths are already
        // held.
        if (selData.size >= maxSelection) {
            toast("Selection limit is over")
            return false
        }
        selData.add(photo.path)
        findViewById<TextView>(R.id.selCount).text = selData.size.toString()
        findViewById<TextView>(R.id.btnDone).alpha = 1f
        return true
    }

    override fun onUnSelect(photo: Photo) {
        // remove drops the first equal path, and Done is dimmed back to 0.3 only when the list
        // becomes empty.
        selData.remove(photo.path)
        findViewById<TextView>(R.id.selCount).text = selData.size.toString()
        if (selData.size <= 0) {
            findViewById<TextView>(R.id.btnDone).alpha = 0.3f
        }
    }

    override fun isCancelable() = true

    override fun onBackPressed() {
        super.onBackPressed()
        // The cancel result is reported after the base class has handled the back press.
        callback(GalleryImageResultCode.OPERATION_CANCEL, null)
    }
}
