/*
 * A headless fragment receives the camera result, passes it to the callback and then removes
 * itself through fm.
 */
package net.tortevia.mint.extenstions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.Intent
import android.graphics.Bitmap

@SuppressLint("ValidFragment")
class RequestFragment(val fm: FragmentManager?, private val callback: (CameraResultCode, Bitmap?) -> Unit) : Fragment() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // The capture activity returns the photo as a Bitmap in the "data" extra, and if that
            // extra is missing, null is passed on.
            val bitmapImage = data?.extras?.get("data") as Bitmap?
            callback(CameraResultCode.OPERATION_COMPLETE, bitmapImage)
        } else {
            callback(CameraResultCode.OPERATION_CANCEL, null)
        }

        // With a null fm the fragment stays attached.
        fm?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}
