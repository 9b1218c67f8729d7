/*
 * Drives the camera, gallery and permission helpers on a Robolectric-built ScreenActivity and
 * checks the codes and values each callback receives. Each test starts a request, takes the intent
 * the helper launched from the activity shadow, and answers it with receiveResult, so a callback
 * fires only once the test feeds it a result. Permission prompts are answered through
 * answerPermissionRequest, which must run while the permission intent is the next unread started
 * activity. The results list gathers callback arguments in arrival order, so assertions compare
 * whole sequences.
 */
package net.tortevia.mint

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager.*
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import net.tortevia.mint.extenstions.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickersAndPermissionsTest {

    /**
     * JUnit makes a fresh test instance for each test method, so every test gets its own activity;
     * setup() takes it through create, start and resume before any helper is called.
     */
    private val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
    /**
     * A getter rather than a stored value, because controller.recreate() replaces the activity and
     * later calls must reach the new one.
     */
    private val activity get() = controller.get()
    private val results = mutableListOf<Any?>()

    /**
     * Answers the pending permission request as the system dialog would. It checks that the
     * started intent is the permission request, and when granted is true it grants the names in
     * the shadow application so that later permission checks agree. It then delivers a result
     * whose grant array has one entry per requested name, all granted or all denied.
     */
    private fun answerPermissionRequest(granted: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ACTION_REQUEST_PERMISSIONS, request.intent.action)
        val names = request.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        if (granted) shadowOf(activity.application).grantPermissions(*names)
        shadowOf(activity).receiveResult(request.intent, RESULT_OK, Intent()
            .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { if (granted) PERMISSION_GRANTED else PERMISSION_DENIED }))
    }

    @Test
    fun cameraAsksPermissionThenReturnsTheCapturedBitmap() {
        activity.getImageFromCamera { code, bitmap -> results += code; results += bitmap }
        answerPermissionRequest(granted = true)
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertEquals(999, capture.requestCode)
        val photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
        // The photo is returned under the "data" extra, which is where ACTION_IMAGE_CAPTURE puts
        // its thumbnail when no output URI is given; the callback must pass back an equal Bitmap.
        shadowOf(activity).receiveResult(capture.intent, RESULT_OK, Intent().putExtra("data", photo))
        assertEquals(listOf(CameraResultCode.OPERATION_COMPLETE, photo), results)
        // The test expects the CAMERA_FRAGMENT fragment to be gone only after queued main-looper
        // work has run, so it idles the looper before checking.
        shadowOf(getMainLooper()).idle()
        assertNull(activity.fragmentManager.findFragmentByTag("CAMERA_FRAGMENT"))
    }

    @Test
    fun cameraDenialAndMissingManifestEntry() {
        activity.getImageFromCamera { code, _ -> results += code }
        answerPermissionRequest(granted = false)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // Emptying requestedPermissions in the shadow package info leaves CAMERA undeclared. The
        // second call must therefore report NO_PERMISSION_DEFINED_IN_MANIFEST without showing a
        // prompt.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).requestedPermissions = arrayOf()
        activity.getImageFromCamera { code, _ -> results += code }
        assertEquals(listOf(CameraResultCode.USER_DENIED_PERMISSION, CameraResultCode.NO_PERMISSION_DEFINED_IN_MANIFEST), results)
    }

    @Test
    fun galleryChooserReturnsTheBitmapOrCancel() {
        activity.getImageFromGallery("Choose") { code, bitmap -> results += code; results += bitmap }
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(888, chooser.requestCode)
        assertEquals("Choose", chooser.intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        assertEquals(Intent.ACTION_PICK, chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { (it as Intent).action }.single())
        shadowOf(activity).receiveResult(chooser.intent, RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/1")))
        assertEquals(GalleryImageResultCode.OPERATION_COMPLETE, results[0])
        assertTrue(results[1] is Bitmap)

        activity.getImageFromGallery { code, bitmap -> results += code; results += bitmap }
        // A cancelled result with null data must still call back, with OPERATION_CANCEL and a null
        // bitmap; drop(2) skips the two entries from the first round.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, RESULT_CANCELED, null)
        assertEquals(listOf(GalleryImageResultCode.OPERATION_CANCEL, null), results.drop(2))
    }

    @Test
    fun permissionsCheckManifestAndRequest() {
        val app = shadowOf(activity.application)
        assertTrue(activity.hasPermissionInManifest(listOf(CAMERA, READ_EXTERNAL_STORAGE)))
        // With SEND_SMS undeclared the call returns false. The callback gets PERMISSION_DENIED
        // together with the names that are declared, here only CAMERA, which has not been granted
        // yet.
        assertFalse(activity.hasPermissionInManifest(listOf(CAMERA, "android.permission.SEND_SMS")) { code, granted -> results.add(code); results.add(granted) })
        assertEquals(listOf(PERMISSION_DENIED, listOf(CAMERA)), results)

        app.grantPermissions(CAMERA)
        assertTrue(activity.hasPermission(CAMERA))
        assertFalse(activity.hasPermission(listOf(CAMERA, READ_EXTERNAL_STORAGE)))
        results.clear()
        assertTrue(activity.checkAndRequestPermission(listOf(CAMERA)) { code, granted -> results.add(code); results.add(granted) })
        assertEquals(listOf(PERMISSION_GRANTED, listOf(CAMERA)), results)

        results.clear()
        // Because READ_EXTERNAL_STORAGE is missing, the call returns false and nothing is reported
        // until the prompt is answered. The callback then lists only READ_EXTERNAL_STORAGE, not
        // the CAMERA permission that was already held.
        assertFalse(activity.checkAndRequestPermission(listOf(CAMERA, READ_EXTERNAL_STORAGE)) { code, granted -> results.add(code); results.add(granted) })
        assertTrue(results.isEmpty())
        answerPermissionRequest(granted = true)
        assertEquals(listOf(PERMISSION_GRANTED, listOf(READ_EXTERNAL_STORAGE)), results)
    }

    @Test
    fun withoutAnActivityRequestsReportInsteadOfCrashing() {
        shadowOf(activity.application).grantPermissions(CAMERA)
        // The Application is a Context but not an Activity. Each helper must report a cancel or a
        // denial here instead of throwing.
        activity.application.getImageFromCamera { code, _ -> results += code }
        activity.application.getImageFromGallery { code, _ -> results += code }
        activity.application.checkAndRequestPermission(listOf(READ_EXTERNAL_STORAGE)) { code, _ -> results += code }
        assertEquals(listOf(CameraResultCode.OPERATION_CANCEL, GalleryImageResultCode.OPERATION_CANCEL, PERMISSION_DENIED), results)
    }

    @Test
    fun requestsOutliveTheActivityBeingRecreated() {
        shadowOf(activity.application).grantPermissions(CAMERA)
        activity.getImageFromCamera { code, _ -> results += code }
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        activity.getImageFromGallery { code, _ -> results += code }
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        activity.checkAndRequestPermission(listOf(READ_EXTERNAL_STORAGE)) { code, _ -> results += code }
        // The capture, chooser and permission requests are still open when the activity is
        // replaced. Results sent to the new activity must still reach the callbacks registered
        // through the old one, in the order they are delivered.
        controller.recreate()
        shadowOf(activity).receiveResult(capture, RESULT_CANCELED, null)
        shadowOf(activity).receiveResult(chooser, RESULT_CANCELED, null)
        answerPermissionRequest(granted = true)
        assertEquals(listOf(CameraResultCode.OPERATION_CANCEL, GalleryImageResultCode.OPERATION_CANCEL, PERMISSION_GRANTED), results)
    }
}
