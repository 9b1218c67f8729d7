/*
 * Adds a debounced text-change callback to EditText, plus email and emptiness shortcuts that
 * delegate to the text's own checks.
 */
package net.tortevia.mint.extenstions

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

// Wraps the EditText.addTextChangedListener and provide callback after delay when typing the text
fun EditText.addDelayWatcher(delayInMills: Long = 1000L, callback: (text: String) -> Unit) {
    class ETRunnable(private val editText: EditText, private val callback: (text: String) -> Unit) : Runnable {
        override fun run() {
            // The text is read when the runnable runs, so the callback gets the latest content.
            callback.invoke(editText.text.toString())
        }
    }
    val runnable = ETRunnable(this, callback)
    // Handler() binds to the calling thread's looper, so this must be called on a looper thread.
    val handler = Handler()
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            // Each edit cancels the pending run and reschedules it: with a 1000 ms delay and
            // keystrokes 300 ms apart, the callback fires once, 1000 ms after the last keystroke.
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, delayInMills)
        }
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })
}

fun Editable.isValidEmail() = toString().isValidEmail()

fun EditText.isValidEmail() = text.isValidEmail()

fun EditText.isEmpty() = text.isEmpty()
