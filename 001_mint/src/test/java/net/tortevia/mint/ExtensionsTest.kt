/*
 * Covers the general-purpose extension functions one area per test: shared preferences, AES on
 * strings and bytes, date helpers, bitmap sizing, delayed text watching, thread helpers, UI
 * helpers and logging. Every test runs inside a ScreenActivity built by Robolectric. Native
 * graphics mode makes bitmap encoding and pixel reads real. Timing checks advance the paused main
 * looper by explicit durations through idleFor, so posted work runs in a fixed order instead of
 * depending on the wall clock.
 */
package net.tortevia.mint

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import net.tortevia.mint.extenstions.*
import net.tortevia.mint.ui.dialogs.MintProgressDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExtensionsTest {

    private val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
    private val seen = mutableListOf<Any?>()

    private fun idleFor(millis: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun sharedPreferences() {
        // One key per supported value type, including a CharSequence that is not a String. The
        // List on the next line is refused with false and leaves no key behind.
        mapOf("s" to "text", "cs" to StringBuilder("chars"), "b" to true, "i" to 3, "l" to 4L, "f" to 1.5f, "d" to 2.25)
            .forEach { (key, value) -> assertTrue(activity.saveInSP(key, value)) }
        assertFalse(activity.saveInSP("x", listOf(1)))
        assertFalse(activity.checkInSP("x"))
        assertEquals(listOf("text", "chars", true, 3, 4L, 1.5f, 2.25), listOf(activity.findInSP("s", ""), activity.findInSP<CharSequence>("cs", ""),
            activity.findInSP("b", false), activity.findInSP("i", 0), activity.findInSP("l", 0L), activity.findInSP("f", 0f), activity.findInSP("d", 0.0)))
        // Reading the default preferences directly shows that the Double was stored as the string
        // 2.25.
        assertEquals("2.25", activity.getDefaultSP().getString("d", null))
        activity.removeInSP("s")
        assertFalse(activity.checkInSP("s"))
        assertEquals("none", activity.findInSP("s", "none"))
    }

    @Test
    fun aes() {
        // The two keys differ in length but share their first 16 characters, and each decrypts the
        // other's output. A wholly different key gives the input back unchanged instead of
        // throwing.
        val secret = "hello mint".encrypt("a key of more than sixteen bytes")
        assertNotEquals("hello mint", secret)
        assertEquals("hello mint", secret.decrypt("a key of more than 16"))
        assertEquals(secret, secret.decrypt("another key"))
        // The optional second argument takes part in the cipher: decrypting without the same value
        // does not return the plaintext.
        assertEquals("x", "x".encrypt("k", "iv").decrypt("k", "iv"))
        assertNotEquals("x", "x".encrypt("k", "iv").decrypt("k"))
        val key = ByteArray(16) { it.toByte() }
        assertArrayEquals(byteArrayOf(1, 2, 3), byteArrayOf(1, 2, 3).encrypt(key).decrypt(key))
    }

    @Test
    fun datesAndCalendar() {
        val cal = Calendar.getInstance().apply { clear(); set(2024, Calendar.JANUARY, 31, 10, 20, 30) }
        assertEquals("2024-01-31 10:20:30", cal.time.asString())
        assertEquals("31/01/2024", (cal.timeInMillis / 1000).asDateString(true, "dd/MM/yyyy"))
        assertEquals(cal.time, "2024-01-31 10:20:30".parseDate())
        assertNull("not a date".parseDate())
        assertEquals("31/01/2024", "2024-01-31".toDateString("yyyy-MM-dd", "dd/MM/yyyy"))
        assertEquals("bad", "bad".toDateString("yyyy-MM-dd", "dd/MM/yyyy"))
        // One month after 31 January clamps to 29 February because 2024 is a leap year, and two
        // months before gives 30 November.
        assertEquals("2024-02-29", cal.timeInMillis.addMonth(1).asDateString(format = "yyyy-MM-dd"))
        assertEquals("2023-11-30", cal.timeInMillis.subtractMonth(2).asDateString(format = "yyyy-MM-dd"))
        // The month is Calendar's zero-based value, so November comes out as 10.
        assertEquals(10 to 2023, cal.timeInMillis.subtractMonth(2).getMonthAndYear)
        val nov = Calendar.getInstance().apply { timeInMillis = cal.timeInMillis.subtractMonth(2) }
        // countMonths counts forward from the receiver: November to January is 2, and the reverse
        // order gives 0, not a negative number.
        assertEquals(2, nov.countMonths(cal))
        assertEquals(0, cal.countMonths(nov))

        val dialog = DatePickerDialog(activity, null, 2024, 0, 15)
        // With cal on 31 January, both expected bounds fall within January and keep cal's time of
        // day: the minimum on the 5th, the maximum on the 28th.
        dialog.boundWithDays(cal, 5, 40)
        assertEquals("2024-01-05 10:20:30", dialog.datePicker.minDate.asDateString())
        assertEquals("2024-01-28 10:20:30", dialog.datePicker.maxDate.asDateString())
    }

    @Test
    fun bitmapsAndDrawables() {
        val wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        fun Bitmap.size() = width to height
        // The encoded bytes decode back at the original 40 by 20 size.
        val png = wide.toByteArray
        assertEquals(40 to 20, BitmapFactory.decodeByteArray(png, 0, png.size).size())
        assertSame(wide, (wide.toDrawable(activity) as BitmapDrawable).bitmap)
        assertEquals(20 to 40, wide.rotate(90f).size())
        assertEquals(20 to 10, wide.zoom(0.5f).size())
        assertEquals(80 to 20, wide.zoom(2f, 1f).size())
        // By default the aspect ratio is kept inside both limits. A 40x20 bitmap into 10x99 is
        // bound by width and gives 10x5, and the rotated 20x40 into 99x10 is bound by height and
        // gives 5x10.
        assertEquals(10 to 5, wide.resize(10, 99).size())
        assertEquals(5 to 10, wide.rotate(90f).resize(99, 10).size())
        // FIT_TO_HEIGHT scales by height alone: 20 to 99 is a factor of 4.95, so the width of 40
        // becomes 198. FIT_EXACT ignores the aspect ratio.
        assertEquals(198 to 99, wide.resize(10, 99, ResizeMode.FIT_TO_HEIGHT).size())
        assertEquals(10 to 99, wide.resize(10, 99, ResizeMode.FIT_EXACT).size())
        assertEquals(Bitmap.Config.RGB_565, wide.resize(7, 9, ResizeMode.FIT_EXACT, isExcludeAlpha = true).config)

        assertSame(wide, BitmapDrawable(activity.resources, wide).getToBitmap())
        // A ColorDrawable has no intrinsic size, so it is rendered at 1x1, and the red pixel
        // survives encoding and decoding.
        val red = ColorDrawable(Color.RED).getToByteArray()
        val decoded = BitmapFactory.decodeByteArray(red, 0, red.size)
        assertEquals(1 to 1, decoded.size())
        assertEquals(Color.RED, decoded.getPixel(0, 0))
    }

    @Test
    fun textInput() {
        val edit = EditText(activity)
        // The watcher fires once, with the latest text, only after 500 ms without a change. The
        // second setText at 400 ms restarts the wait, so nothing arrives by 800 ms and ab arrives
        // by 1000 ms.
        edit.addDelayWatcher(500) { seen += it }
        edit.setText("a")
        idleFor(400)
        edit.setText("ab")
        idleFor(400)
        assertTrue(seen.isEmpty())
        idleFor(200)
        assertEquals(listOf("ab"), seen)

        assertTrue("me.you@mint-app.net".isValidEmail())
        assertFalse("me@mint".isValidEmail())
        edit.setText("me@mint.net")
        assertTrue(edit.isValidEmail() && edit.text.isValidEmail())
        assertFalse(edit.isEmpty())
        edit.setText("")
        assertTrue(edit.isEmpty())
    }

    @Test
    fun threads() {
        val done = CountDownLatch(1)
        // The runAsync block runs on a thread that has no Looper, and the latch holds the test
        // until it has run.
        runAsync { seen += (Looper.myLooper() == null); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        runOnUiThread { seen += "ui" }
        runDelayed({ seen += "delayed" }, 100)
        runDelayedOnUiThread({ seen += "delayed on ui" }, 200)
        assertEquals(listOf(true), seen)
        idleFor(150)
        assertEquals(listOf(true, "ui", "delayed"), seen)
        idleFor(100)
        assertEquals("delayed on ui", seen.last())

        seen.clear()
        // The first lambda runs at once on the caller's thread. The second runs off the main
        // thread, and its result reaches the third on the main thread, which is why the results
        // are init, false, true.
        doInBackground({ seen += "init" }, { Looper.myLooper() == getMainLooper() }, { seen += it; seen += (Looper.myLooper() == getMainLooper()) })
        assertEquals(listOf("init"), seen)
        idleMainUntil { seen.size >= 3 }
        assertEquals(listOf("init", false, true), seen)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun uiHelpers() {
        val fragment = BaseScreensTest.ScreenFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        activity.toast("a"); assertEquals("a", ShadowToast.getTextOfLatestToast())
        fragment.toast("b"); assertEquals("b", ShadowToast.getTextOfLatestToast())
        MintProgressDialog(activity).toast("c"); assertEquals("c", ShadowToast.getTextOfLatestToast())
        5.toast(activity); assertEquals("5", ShadowToast.getTextOfLatestToast())

        activity.alert("Title", "Message", "Yes") { seen += "alert" }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Title", shadowOf(alert).title)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The negative button of confirm defaults to the platform's No string, and clicking it
        // runs cancelCallback once the looper idles.
        activity.confirm(message = "Sure?", callback = { seen += "yes" }, cancelCallback = { seen += "no" })
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(android.R.string.no), confirm.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(getMainLooper()).idle()
        val view = View(activity)
        view.click { seen += "click" }; view.performClick()
        view.onTap { seen += "tap" }; view.performClick()
        assertEquals(listOf("alert", "no", "click", "tap"), seen)

        val edit = EditText(activity)
        activity.addContentView(edit, LayoutParams(10, 10))
        shadowOf(activity).setCurrentFocus(edit)
        val keyboard = activity.getSystemService(InputMethodManager::class.java)
        keyboard.showSoftInput(edit, 0)
        activity.hideKeyboard()
        assertFalse(shadowOf(keyboard).isSoftInputVisible)

        // getActivity unwraps nested context wrappers down to the activity, and an Application
        // yields null.
        assertSame(activity, ContextThemeWrapper(ContextWrapper(activity), 0).getActivity())
        assertNull(activity.application.getActivity())
        activity.setStatusNavBarColor(Color.RED)
        assertEquals(Color.RED to Color.RED, activity.window.statusBarColor to activity.window.navigationBarColor)
        assertNotNull(activity.inflate(R.layout.mint_photo_gallery_item).findViewById<View>(R.id.selOverlay))
        // Under xhdpi the density is 2, so 10 dp is 20 px, while 0.3 dp is 0.6 px and truncates to
        // 0.
        assertEquals(listOf(20, 0), listOf(activity.dip2px(10), activity.dip2px(0.3f)))
        assertEquals(listOf("OK", "5"), listOf(android.R.string.ok.str(activity), 5.str(activity)))
        // With reversed bounds the first one wins: 3 clamped with 10 and 0 gives 10.
        assertEquals(listOf(10, 10, 5), listOf(15.clamp(0, 10), 3.clamp(10, 0), 5.clamp(0, 10)))
        assertTrue("https://mint.net/a?b=c".isValidUrl())
        assertFalse("see https://mint.net".isValidUrl())
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "abc123")
        assertEquals("abc123", activity.getAndroidId())
        // isInternetAvailable reports false until ACCESS_NETWORK_STATE is granted, and true after
        // the grant.
        assertFalse(activity.isInternetAvailable())
        shadowOf(activity.application).grantPermissions(ACCESS_NETWORK_STATE)
        assertTrue(activity.isInternetAvailable())
        // A reading taken just before the system clock must lag it by no more than one second.
        assertTrue(currentTimeInMillis() - System.currentTimeMillis() in -1000..0)
    }

    @Test
    fun logging() {
        printVerbose("v"); "v2".v(); printDebug("d"); "d2".d(); printInfo("i"); "i2".i()
        printWarn("w"); "w2".w(); printError("e"); 7.e()
        assertEquals(listOf(Log.VERBOSE to "v", Log.VERBOSE to "v2", Log.DEBUG to "d", Log.DEBUG to "d2", Log.INFO to "i", Log.INFO to "i2",
            Log.WARN to "w", Log.WARN to "w2", Log.ERROR to "e", Log.ERROR to "7"), ShadowLog.getLogsForTag("mint->").map { it.type to it.msg })
    }
}
