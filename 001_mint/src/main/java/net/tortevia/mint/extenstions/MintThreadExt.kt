/*
 * Threading helpers that run work on a new thread, or post it now or after a delay to the main
 * looper or to the calling thread's looper.
 */
package net.tortevia.mint.extenstions

import android.os.Handler
import android.os.Looper

fun runAsync(action: () -> Unit) = Thread(Runnable { action() }).start()

fun runOnUiThread(action: () -> Unit) = Handler(Looper.getMainLooper()).post(Runnable { action() })

fun runDelayed(action: () -> Unit, delayInMillis: Long) = Handler().postDelayed(Runnable{ action() }, delayInMillis)

fun runDelayedOnUiThread(action: () -> Unit, delayInMillis: Long) = Handler(Looper.getMainLooper()).postDelayed(Runnable{ action() }, delayInMillis)

inline fun <T> doInBackground(
        crossinline init: () -> Unit = {}, 
        crossinline run: () -> T, 
        crossinline finished: (T) -> Unit) {
    // init runs on the calling thread before the worker starts, and finished receives run's result
    // on the main thread.
    init()
    runAsync {
        val result = run()
        runOnUiThread {
            finished(result)
        }
    }
}
