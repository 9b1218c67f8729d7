/*
 * Extension functions that check whether Android permissions are granted or declared in the
 * manifest, and request the missing ones at runtime. checkAndRequestPermission collects the
 * permissions not yet granted and passes them to requestPermission. That function attaches a
 * headless, retained fragment to the activity's fragment manager, asks the system for the
 * permissions, reports the result through the callback and then removes the fragment. Each
 * callback receives PERMISSION_GRANTED or PERMISSION_DENIED plus a permission list. The Boolean
 * return values reflect the state at call time only, so the outcome of a request arrives only
 * through the callback.
 */
package net.tortevia.mint.extenstions

import android.annotation.SuppressLint
import android.app.FragmentManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

fun Context.hasPermission(permission: String) = hasPermission(listOf(permission))

// Verifies the list of permissions and returns the success or fail result
fun Context.hasPermission(list: List<String>, callback: (code: Int, permissions: MutableList<String>) -> Unit = { _, _ -> }): Boolean {
    // Holds the granted subset, which is passed to the callback in both branches so a partial
    // grant is visible: for [CAMERA, RECORD_AUDIO] with only CAMERA granted, the callback gets
    // DENIED with [CAMERA] and the function returns false.
    val registeredPerms = mutableListOf<String>()
    list.forEach {
        if (ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED) {
            registeredPerms.add(it)
        }
    }
    // Counts are compared rather than contents, so an empty input list gives 0 == 0 and reports
    // granted.
    return if (registeredPerms.size == list.size) {
        callback.invoke(PackageManager.PERMISSION_GRANTED, registeredPerms)
        true
    } else {
        callback.invoke(PackageManager.PERMISSION_DENIED, registeredPerms)
        false
    }
}

fun Context.hasPermissionInManifest(permission: String) = hasPermissionInManifest(listOf(permission))

// Verifies the list of permissions and returns the success or fail result
fun Context.hasPermissionInManifest(list: List<String>, callback: (code: Int, permissions: MutableList<String>) -> Unit = { _, _ -> }): Boolean {
    val registeredPerms = mutableListOf<String>()
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        // The loop runs over the manifest entries and keeps those present in the input, so an
        // input permission missing from the manifest leaves the count short and yields denied; the
        // ?. skips the loop when the array is null.
        packageInfo.requestedPermissions?.forEach {
            if (list.contains(it)) {
                registeredPerms.add(it)
            }
        }
    } catch (e: Exception) {
        // Any lookup failure is reported as denied, with whatever was collected before the
        // exception.
        e.printStackTrace()
        callback.invoke(PackageManager.PERMISSION_DENIED, registeredPerms)
        return false
    }
    return if (registeredPerms.size == list.size) {
        callback.invoke(PackageManager.PERMISSION_GRANTED, registeredPerms)
        true
    } else {
        callback.invoke(PackageManager.PERMISSION_DENIED, registeredPerms)
        false
    }
}

// Fragment extensions
// Check and request permission from the list if not available
fun Fragment.checkAndRequestPermission(permission: String) = context.checkAndRequestPermission(permission)

fun Fragment.checkAndRequestPermission(list: List<String>, callback: (code: Int, permissions: List<String>) -> Unit = { _, _ -> }) = context.checkAndRequestPermission(list, callback)

// Context extensions
// Check and request permission from the list if not available
fun Context.checkAndRequestPermission(permission: String) = checkAndRequestPermission(listOf(permission))

// check and request permission from the list if not available
fun Context.checkAndRequestPermission(list: List<String>, callback: (code: Int, permissions: List<String>) -> Unit = { _, _ -> }): Boolean {
    // Before API 23 permissions are granted at install time, so every requested permission is
    // reported as granted without checking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        callback.invoke(PackageManager.PERMISSION_GRANTED, list)
        return true
    }
    // Only the missing permissions are requested, so ones already granted are not asked for again.
    val notGranted = arrayListOf<String>()
    list.forEach {
        val result = ContextCompat.checkSelfPermission(this, it)
        if (result != PackageManager.PERMISSION_GRANTED) {
            notGranted.add(it)
        }
    }
    return if (notGranted.isEmpty()) {
        callback.invoke(PackageManager.PERMISSION_GRANTED, list)
        true
    } else {
        // Returns false at once; the user's answer reaches the caller later, only through the
        // callback.
        requestPermission(this, notGranted, callback)
        false
    }
}

@RequiresApi(Build.VERSION_CODES.M)
private fun requestPermission(context: Context, list: List<String>, callback: (code: Int, permissions: ArrayList<String>) -> Unit) {
    // Without an Activity the fragment manager is null and nothing can ask, so the request counts
    // as denied.
    val activity = context.getActivity()
    val fm = activity?.fragmentManager ?: return callback(PackageManager.PERMISSION_DENIED, arrayListOf())

    @SuppressLint("ValidFragment")
    class RequestFragment(val fm:FragmentManager?):android.app.Fragment() {
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // The granted list is rebuilt with checkSelfPermission rather than read from
            // grantResults.
            val permissionList = getVerifiedPermissions(permissions)
            val returnCode = if (verifyPermissions(grantResults)) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            callback.invoke(returnCode, permissionList)
            // The fragment removes itself after delivering the result, so each request leaves no
            // fragment behind.
            fm?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }

        private fun verifyPermissions(grantResults:IntArray): Boolean {
            // An empty result array counts as denied.
            if (grantResults.isEmpty()){
                return false
            }
            return grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        }

        private fun getVerifiedPermissions(permissions:Array<String>): ArrayList<String> {
            val permissionList = arrayListOf<String>()
            permissions.forEach {
                if (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED){
                    permissionList.add(it)
                }
            }
            return permissionList
        }
    }

    // Retained, so a recreated activity keeps this fragment and its callback.
    val fragment = RequestFragment(fm).apply { retainInstance = true }
    // Executing the pending transaction at once attaches the fragment before requestPermissions is
    // called on it.
    fm.beginTransaction().add(fragment, "FRAGMENT_TAG").commitAllowingStateLoss()
    fm.executePendingTransactions()
    // onRequestPermissionsResult does not check this request code.
    fragment.requestPermissions(list.toTypedArray(), 999)
}
