package net.tortevia.mint.extenstions

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.support.annotation.ColorInt
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

/**
 * Show android toast
 * @receiver Any
 * @param context Context
 * */
fun Any.toast(context: Context) = context.toast(this)

/**
 * Show toast
 * @receiver Context
 * @param message Any
 * @param duration Int
 * */
fun Context.toast(message: Any, duration: Int = Toast.LENGTH_LONG) =
    Toast.makeText(this, message.toString(), duration).show()

/**
 * Show android toast
 * @receiver Fragment
 * @param message Any
 * @param duration Int
 * */
fun Fragment.toast(message: Any, duration: Int = Toast.LENGTH_LONG) =
    context.toast(message, duration)

/**
 * Show android toast
 * @receiver Dialog
 * @param message Any
 * @param duration Int
 * */
fun Dialog.toast(message: Any, duration: Int = Toast.LENGTH_LONG) =
    context.toast(message, duration)

/**
 * Returns if internet is available or not
 * @receiver Fragment
 * */
fun Fragment.isInternetAvailable() = context.isInternetAvailable()

/**
 * Returns if internet is available or not
 * @receiver Dialog
 * */
fun Dialog.isInternetAvailable() = context.isInternetAvailable()

/**
 * Returns if internet is available or not
 * @receiver Context
 * */
fun Context.isInternetAvailable(): Boolean {
    // When the ACCESS_NETWORK_STATE check fails this reports no connection instead of asking
    // ConnectivityManager, which would need that permission.
    return if (hasPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)) {
        val connMgr =
            this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connMgr.activeNetworkInfo
        // A null activeNetworkInfo means there is no default network, so this counts as offline.
        activeNetworkInfo != null && activeNetworkInfo.isConnected
    } else {
        false
    }
}

/**
 * Returns if string is empty or not
 *
 * @receiver [String] char sequence
 * */
fun String.isEmpty(): Boolean {
    return TextUtils.isEmpty(this)
}

/**
 * Callback handler for android View click event
 * @receiver View
 * */
fun View.click(callback: (View) -> Unit): Unit {
    this.isClickable = true
    // Each call replaces any earlier listener, including one set by onTap.
    this.setOnClickListener {
        callback(it)
    }
}

/**
 * Callback handler for android View click event
 * @receiver View
 * */
fun View.onTap(callback: (View) -> Unit): Unit {
    this.isClickable = true
    // Each call replaces any earlier listener, including one set by click.
    this.setOnClickListener {
        callback(it)
    }
}


/**
 * Show android alert
 * @receiver Fragment
 * @param title String?
 * @param message String
 * @param positiveButton String?
 * @param cancelable Boolean
 * @param callback Function1<[DialogInterface], Unit> */
fun Fragment.alert(
    title: String? = "",
    message: String,
    positiveButton: String? = null,
    cancelable: Boolean = true,
    callback: (DialogInterface) -> Unit = {}
) {
    context.alert(title, message, positiveButton, cancelable, callback)
}


/**
 * Show android alert
 * @receiver Dialog
 * @param title String?
 * @param message String
 * @param positiveButton String?
 * @param cancelable Boolean
 * @param callback Function1<[DialogInterface], Unit> */
fun Dialog.alert(
    title: String? = "",
    message: String,
    positiveButton: String? = null,
    cancelable: Boolean = true,
    callback: (DialogInterface) -> Unit = {}
) {
    context.alert(title, message, positiveButton, cancelable, callback)
}

/**
 * Show android alert
 * @receiver Context
 * @param title String?
 * @param message String
 * @param positiveButton String?
 * @param cancelable Boolean
 * @param callback Function1<[DialogInterface], Unit> */
fun Context.alert(
    title: String? = "",
    message: String,
    positiveButton: String? = null,
    cancelable: Boolean = true,
    callback: (DialogInterface) -> Unit = {}
) {

    AlertDialog.Builder(this).apply {
        // A null or empty title leaves the title unset, so the default "" gives a dialog with no
        // title area.
        if (title.isNullOrEmpty().not())
            setTitle(title)
        setMessage(message)

        // A null label falls back to the platform "OK" string.
        setPositiveButton(positiveButton ?: getString(android.R.string.ok)) { dialog, _ ->
            callback.invoke(dialog)
        }
        // Back press or outside touch only cancels the dialog; neither callback runs then, because
        // both are bound to the buttons alone.
        setCancelable(cancelable)
    }.show()
}

/**
 * Shows android confirm dialog
 * @receiver Fragment
 * @param title String?
 * @param message String
 * @param positiveButton String?
 * @param negativeButton String?
 * @param callback Function1<[DialogInterface], Unit>
 * @param cancelCallback Function1<[DialogInterface], Unit>
 * */
fun Fragment.confirm(
    title: String? = "",
    message: String,
    positiveButton: String? = null,
    negativeButton: String? = null,
    cancelable: Boolean = true,
    callback: (DialogInterface) -> Unit = {},
    cancelCallback: (DialogInterface) -> Unit = {}
) {
    context.confirm(title, message, positiveButton, negativeButton, cancelable, callback, cancelCallback)
}

/**
 * Shows android confirm dialog
 * @receiver Dialog
 * @param title String?
 * @param message String
 * @param positiveButton String?
 * @param negativeButton String?
 * @param callback Function1<[DialogInterface], Unit>
 * @param cancelCallback Function1<[DialogInterface], Unit>
 * */
fun Dialog.confirm(
    title: String? = "",
    message: String,
    positiveButton: String? = null,
    negativeButton: String? = null,
    cancelable: Boolean = true,
    callback: (DialogInterface) -> Unit = {},
    cancelCallback: (DialogInterface) -> Unit = {}
) {
    context.confirm(title, message, positiveButton, negativeButton, cancelable, callback, cancelCallback)
}

/**
 * Shows android confirm dialog
 * @receiver Context
 * @param title String?
 * @param message String
 * @param positiveButton String?
 * @param negativeButton String?
 * @param callback Function1<[DialogInterface], Unit>
 * @param cancelCallback Function1<[DialogInterface], Unit>
 * */
fun Context.confirm(
    title: String? = "",
    message: String,
    positiveButton: String? = null,
    negativeButton: String? = null,
    cancelable: Boolean = true,
    callback: (DialogInterface) -> Unit = {},
    cancelCallback: (DialogInterface) -> Unit = {}
) {

    AlertDialog.Builder(this).apply {
        if (title.isNullOrEmpty().not())
            setTitle(title)
        setMessage(message)

        setPositiveButton(positiveButton ?: getString(android.R.string.ok)) { dialog, _ ->
            callback.invoke(dialog)
        }
        // A null label falls back to the platform's android.R.string.no, which reads "Cancel" on
        // current platforms.
        setNegativeButton(negativeButton ?: getString(android.R.string.no)) { dialog, _ ->
            cancelCallback.invoke(dialog)
        }
        setCancelable(cancelable)
    }.show()
}

/**
 * Returns if char sequence is a valid email
 * @receiver String
 * @return Boolean
 * */
fun String.isValidEmail(): Boolean {
    val emailRegex = Regex("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")
    return this.matches(emailRegex)
}

/**
 * Returns True if the target CharSequence is valid URL.
 * @receiver String
 * @return Boolean
 */
fun String.isValidUrl(): Boolean {
    // matches() needs the whole string to be a URL; a URL inside other text fails.
    return Patterns.WEB_URL.matcher(this).matches()
}

fun Context.getAndroidId(): String {
    return Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
}

/**
 * Gives matched device pixels
 * @receiver Context
 * @param value Int or Float
 */

fun Context.dip2px(value: Int): Int {
    val density = this.resources.displayMetrics.density
    // toInt() truncates toward zero rather than rounding. At density 2.625, 10 gives 26.25, which
    // becomes 26.
    return (value * density).toInt()
}

fun Context.dip2px(value: Float): Int {
    val density = this.resources.displayMetrics.density
    // Truncates like the Int overload, so 0.3 at density 1.5 gives 0.45, which becomes 0.
    return (value * density).toInt()
}

fun Context.inflate(@LayoutRes layoutRes: Int, parent: ViewGroup? = null, attachToRoot: Boolean = false): View {
    // With attachToRoot false, the parent only supplies layout params and the inflated view is
    // returned unattached.
    return LayoutInflater.from(this).inflate(layoutRes, parent, attachToRoot)
}


/**
 * hides android soft keyboard
 * @receiver Fragment
 * */
fun Fragment.hideKeyboard() {
    activity.hideKeyboard()
}

/**
 * hides android soft keyboard
 * @receiver Activity
 * */
fun Activity.hideKeyboard() {
    // With no focused view nothing is hidden, so the keyboard may stay open.
    val view = this.currentFocus
    if (view != null) {
        val imm: InputMethodManager =
            this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}


/**
 * hides android soft keyboard
 * @receiver Dialog
 * */
fun Dialog.hideKeyboard() {
    val view = this.currentFocus
    if (view != null) {
        val imm: InputMethodManager =
            this.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * Gives Activity wrapped by the context
 * @receiver Context
 * */
fun Context.getActivity(): Activity? {
    var context = this
    // This walks down the ContextWrapper chain until it finds an Activity. Reaching a base that is
    // not a wrapper, such as the one under an Application, ends the loop with null.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * Gives Activity wrapped fragment context
 * @receiver Fragment
 * */
fun Fragment.getActivity(): Activity? = this.context.getActivity()

/**
 * Gives Activity wrapped dialog context
 * @receiver Dialog
 * */
fun Dialog.getActivity(): Activity? = this.context.getActivity()


/**
 * Sets Status Bar and Navigation Bar Color
 *
 * For android 4.4 and below does nothing returns
 * @receiver Activity
 * @param statusBarColor Int
 * @param window Window
 * @param navigationBarColor Int . Defaults to the status bar color
 * */

fun Activity.setStatusNavBarColor(
    @ColorInt statusBarColor: Int,
    window: Window = this.window,
    @ColorInt navigationBarColor: Int = statusBarColor
) {

    // Below API 21 the bar colors cannot be set, so the method returns without changes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        return
    }

    // The window draws the bar backgrounds only with this flag set and translucent status cleared.
    // Without both, the colors below have no visible effect.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = statusBarColor
    window.navigationBarColor = navigationBarColor
}


/**
 * Returns String natural resource as string
 * @receiver Int
 * @param ctx Context
 * */
fun Int.str(ctx: Context): String = this.str(ctx.resources)


/**
 * Returns String natural resource as string
 * @receiver Int
 * @param res Resources
 * */
fun Int.str(res: Resources): String {
    // Any failure to resolve the id, such as a missing resource, returns the number as text, so 5
    // gives "5".
    return try {
        res.getString(this)
    } catch (ex: Exception) {
        this.toString()
    }
}


fun Int.clamp(min: Int, max: Int): Int {
    // If min is greater than max, the result is always min. For example 15.clamp(0, 10) is 10 and
    // 3.clamp(10, 0) is 10.
    return Math.max(min, Math.min(this, max))
}

fun currentTimeInMillis() = System.currentTimeMillis()
