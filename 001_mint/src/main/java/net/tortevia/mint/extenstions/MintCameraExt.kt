/*
 * Takes a photo with the system camera and passes the outcome to a callback. The manifest is
 * checked first, then the runtime permission is requested. Once it is granted, a headless
 * RequestFragment is added to the current Activity and launches the capture intent itself, so the
 * result arrives in that fragment, which calls the callback and removes itself.
 */
package net.tortevia.mint.extenstions

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore

fun Context.getImageFromCamera(callback: (CameraResultCode, Bitmap?) -> Unit) {
    if (hasPermissionInManifest(Manifest.permission.CAMERA)) {
        checkAndRequestPermission(listOf(Manifest.permission.CAMERA)) { resultCode, _ ->
            if (resultCode == PackageManager.PERMISSION_GRANTED) {
                // Without an Activity nothing can receive the photo, so this counts as a cancel.
                val mFragmentManager = getActivity()?.fragmentManager
                    ?: return@checkAndRequestPermission callback(CameraResultCode.OPERATION_CANCEL, null)
                // Retained, so a recreated activity keeps this fragment and its callback.
                val requestFragment = RequestFragment(mFragmentManager, callback).apply { retainInstance = true }
                mFragmentManager.beginTransaction().add(requestFragment, "CAMERA_FRAGMENT").commitAllowingStateLoss()
                // Runs the add at once so the fragment is attached before it starts an activity
                // for a result.
                mFragmentManager.executePendingTransactions()

                val callCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Request code 999 must match the check in RequestFragment, or every result is
                // reported as a cancel.
                requestFragment.startActivityForResult(callCameraIntent, 999)
            } else {
                callback(CameraResultCode.USER_DENIED_PERMISSION, null)
            }
        }
    } else {
        callback(CameraResultCode.NO_PERMISSION_DEFINED_IN_MANIFEST, null)
    }
}

fun android.support.v4.app.Fragment.getImageFromCamera(callback: (CameraResultCode, Bitmap?) -> Unit) = this.context.getImageFromCamera(callback)
