package net.tortevia.mint.extenstions

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import kotlin.math.max
import net.tortevia.mint.ui.dialogs.MintPhotoGallery

/**
 * Let user select image bitmap from gallery
 *
 * @param callback callback GalleryResultCode,
 * @param title Image selector title
 */
@Suppress("DEPRECATION")
fun Context.getImageFromGallery(
    title: String = "Select Image",
    callback: (resultCode: GalleryImageResultCode, bitmap: Bitmap?) -> Unit
) {

    val getIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
        type = "image/*"
    }

    val pickIntent = Intent(
        Intent.ACTION_PICK,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    ).apply {
        type = "image/*"
    }

    // The chooser lists the GET_CONTENT handlers plus the MediaStore pick intent as an extra
    // initial entry.
    val chooserIntent = Intent.createChooser(getIntent, title).apply {
        putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            // put the intents in the payload
            arrayOf(pickIntent)
        )
    }

    // get fragment manager from activity; without an Activity nothing can receive the picker's
    // result, so this counts as a cancel
    val fm = getActivity()?.fragmentManager ?: return callback(GalleryImageResultCode.OPERATION_CANCEL, null)

    // This headless fragment receives the picker result in place of the activity. Its inputs are
    // constructor arguments rather than a Bundle, hence the lint suppression.
    @SuppressLint("ValidFragment")
    class RequestFragment internal constructor(
        private val receiver: Context,
        private val callback: (resultCode: GalleryImageResultCode, bitmap: Bitmap?) -> Unit,
        val fm: FragmentManager?
    ) : Fragment() {

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // 888 matches the request code used at startActivityForResult. A different code or a
            // non-OK result counts as a cancel.
            if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
                callback(
                    GalleryImageResultCode.OPERATION_COMPLETE,
                    try {
                        // If data is null or decoding fails, the result is still
                        // OPERATION_COMPLETE but with a null bitmap. Callers must handle null on
                        // success.
                        MediaStore.Images.Media.getBitmap(receiver.contentResolver, data?.data)
                    } catch (e: Exception) {
                        null
                    }
                )
            } else {
                callback(GalleryImageResultCode.OPERATION_CANCEL, null)
            }

            // The fragment removes itself after delivering one result, so repeated picks don't
            // leave headless fragments behind. Loss is allowed because the result may arrive after
            // state was saved.
            fm?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }

    val fragment =
        RequestFragment(
            this,
            callback,
            fm
        ).apply {
            // Retained, so a recreated activity keeps this fragment and its callback.
            retainInstance = true
        }

    fm.beginTransaction().add(fragment, "REQUEST_FRAGMENT").commitAllowingStateLoss()
    // This attaches the fragment right away, so it is added before startActivityForResult runs.
    fm.executePendingTransactions()

    fragment.startActivityForResult(chooserIntent, 888)
}

@Suppress("unused")
/**
 * Let user select image bitmap from gallery
 *
 * @param callback callback GalleryResultCode,
 * @param title Image selector title
 */
fun android.support.v4.app.Fragment.getImageFromGallery(
    title: String = "Select Image",
    callback: (resultCode: GalleryImageResultCode, bitmap: Bitmap?) -> Unit
) {
    context.getImageFromGallery(title, callback)
}

/**
 * This method allow user to select multiple images
 *
 * @param callback callback: (result code for image gallery, list of image path)
 * @param title of the gallery picker
 * @param maxSelection maximum number of images that can be selected by user
 * @param filters image file extensions to filter by
 * @receiver Context
 */
fun Context.getMultipleImagesFromGallery(
    callback: (resultCode: GalleryImageResultCode, fileUrls: List<String>?) -> Unit,
    title: String = "Select Images",
    maxSelection: Int = 100,
    filters: Array<String> = arrayOf("jpg", "jpeg", "png", "bmp", "gif")
) {
    val permission = READ_EXTERNAL_STORAGE

    // check for permission has defined in the manifest file
    if (!hasPermissionInManifest(permission)) {
        // The callback returns Unit, so this reports the error and ends before any permission
        // request.
        return callback(GalleryImageResultCode.NO_PERMISSION_DEFINED_IN_MANIFEST, null)
    }

    // request storage permission if it has not been granted yet
    checkAndRequestPermission(listOf(permission)) { resultCode, _ ->
        if (resultCode == PackageManager.PERMISSION_GRANTED) {
            @Suppress("DEPRECATION")
            MintPhotoGallery(
                this@getMultipleImagesFromGallery,
                callback,
                title,
                maxSelection = max(0, maxSelection),
                filters = filters
            ).show()
        } else {
            callback(GalleryImageResultCode.USER_DENIED_PERMISSION, null)
        }
    }
}
