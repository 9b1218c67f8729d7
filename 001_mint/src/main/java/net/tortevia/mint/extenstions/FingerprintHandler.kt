/*
 * Turns the system's fingerprint authentication events into a FingerprintResultCode plus message,
 * passed to a single callback. instance hands out one shared handler and rebinds its callback and
 * helper on each call. startAuth creates a fresh CancellationSignal and starts a scan; stopAuth
 * cancels through that signal. isScanning follows only these two calls, so it stays true when a
 * scan ends through an event.
 */
package net.tortevia.mint.extenstions

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal

/**
 * Receives the result code and its message text.
 */
typealias FingerprintCallback = (FingerprintResultCode, String) -> Unit

internal class FingerprintHandler(var callback: FingerprintCallback,
                         var helper: Helper) : FingerprintManager.AuthenticationCallback() {

    private var cancellationSignal: CancellationSignal? = null
    var isScanning = false

    companion object {
        private var _instance: FingerprintHandler? = null
        fun instance(callback: (FingerprintResultCode, String) -> Unit,
                     helper: Helper): FingerprintHandler {
            // One handler is shared, so a running scan can be stopped; it reports to the latest
            // call's callback and helper.
            _instance = _instance ?: FingerprintHandler(callback, helper)
            return _instance!!.also { it.callback = callback; it.helper = helper }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("MissingPermission")
    fun startAuth(manager: FingerprintManager, cryptoObject: FingerprintManager.CryptoObject) {
        // A new signal for each scan, because a cancelled CancellationSignal stays cancelled.
        cancellationSignal = CancellationSignal()
        isScanning = true
        // Passes this as the callback, so the overrides below receive the scan's events.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null)
    }

    fun stopAuth() {
        // Before any startAuth the signal is null, so only isScanning is reset.
        cancellationSignal?.cancel()
        isScanning = false
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        printDebug("$errorCode - ${errString!!}")
        // A cancelled scan is only logged, never forwarded to the callback.
        if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
            callback(FingerprintResultCode.AUTH_ERROR, errString.toString())
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
        callback(FingerprintResultCode.AUTH_HELP, helpString!!.toString())
    }

    override fun onAuthenticationFailed() {
        callback(FingerprintResultCode.AUTH_FAILED, "Authentication failed")
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        callback(FingerprintResultCode.AUTH_SUCCESS, "Authentication success")
    }

}
