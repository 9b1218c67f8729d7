package net.tortevia.mint.extenstions

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Detect that this device has at least one enrolled fingerprint
 */
@get:SuppressLint("MissingPermission")
@get:TargetApi(value = Build.VERSION_CODES.M)
val Context.hasEnrolledFingerprints get(): Boolean {
    // Below API 23 there is no FingerprintManager, so older devices report false without asking
    // for the service.
    return if (isMarshmallowOrAbove()) {
        val (_, fingerprintManager) = Helper().apply {
            this.keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            this.fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
        }
        fingerprintManager.hasEnrolledFingerprints()
    } else false
}

/**
 * Scan user's fingerprint
 *
 * @param callback receives the result code and a message
 * @receiver Context
 */
@SuppressLint("MissingPermission")
@TargetApi(value = Build.VERSION_CODES.M)
fun Context.scanFingerprint(
    callback: FingerprintCallback = { _: FingerprintResultCode, _: String -> }
) {
    // check for this app has granted its runtime permission for use fingerprint
    if (isPermissionChecked(callback, this)) {
        if (isMarshmallowOrAbove()) {
            // initialize keyguard and fingerprint manager
            Helper().apply {
                this.keyguardManager =
                        this@scanFingerprint.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                this.fingerprintManager =
                        this@scanFingerprint.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
            }.apply {
                // check for this device has fingerprint scanner or not
                if (!fingerprintManager.isHardwareDetected) {
                    // The checks run as hardware, then enrolment, then lock screen. Only the first
                    // failure reaches the callback, and no scan starts.
                    callback(
                        FingerprintResultCode.NO_HARDWARE_DETECTED,
                        "No hardware detected"
                    )
                    return
                }
                // check for user has registered at least one fingerprint
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    callback(
                        FingerprintResultCode.NO_FINGERPRINT_ENROLLED,
                        "Registered at least one fingerprint"
                    )
                    return
                }
                // check for lock screen should be include password or pin
                if (!keyguardManager.isKeyguardSecure) {
                    callback(
                        FingerprintResultCode.KEYGUARD_IS_NOT_SECURE,
                        "Lock screen is not secure from password or pin"
                    )
                    return
                }
                // generate fingerprint key in to android keystore
                if (!isGenerateKey(callback, helper = this)) return
                // initialize cipher
                if (!initCipher(callback, helper = this)) return
                // create crypto object
                val cryptoObject = FingerprintManager.CryptoObject(cipher)
                FingerprintHandler.instance(callback, helper = this).apply {
                    // If the handler from instance is still scanning, that scan is stopped first,
                    // so only one authentication listens at a time.
                    if (isScanning) stopAuth()
                }.startAuth(fingerprintManager, cryptoObject)
            }
        } else {
            callback(
                FingerprintResultCode.VERSION_IS_BELOW_FROM_MARSHMALLOW,
                "Support only marshmallow or above"
            )
        }
    }
}

@TargetApi(Build.VERSION_CODES.M)
private fun isGenerateKey(callback: FingerprintCallback, helper: Helper): Boolean {
    return try {
        val algorithm = KeyProperties.KEY_ALGORITHM_AES
        val purpose = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        val padding = KeyProperties.ENCRYPTION_PADDING_PKCS7
        val keystore = "AndroidKeyStore"
        val block = KeyProperties.BLOCK_MODE_CBC

        // initialize keystore instance
        helper.keyStore = KeyStore.getInstance(keystore)

        // generate a key for fingerprint
        KeyGenerator.getInstance(algorithm, keystore).apply {
            // Each scan generates a key under the same keyName again. Because the key requires
            // user authentication, it is only usable through the CryptoObject handed to the scan.
            val parameter = KeyGenParameterSpec.Builder(helper.keyName, purpose)
                .setBlockModes(block)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(padding)
                .build()
            init(parameter)
        }.generateKey()

        true
    } catch (ex: Exception) {
        // Any failure is reported as OTHER_EXCEPTION, and the caller stops before the cipher is
        // initialised.
        callback(FingerprintResultCode.OTHER_EXCEPTION, ex.message ?: ex.toString())
        false
    }
}

private fun initCipher(callback: FingerprintCallback, helper: Helper): Boolean {
    return try {
        val algorithm = KeyProperties.KEY_ALGORITHM_AES
        val block = KeyProperties.BLOCK_MODE_CBC
        val padding = KeyProperties.ENCRYPTION_PADDING_PKCS7
        // This must match the block mode and padding the key was generated with. Here it gives
        // "AES/CBC/PKCS7Padding"; any mismatch makes init throw.
        val transformation = "$algorithm/$block/$padding"

        // cipher that implements the specified transformation
        helper.cipher = Cipher.getInstance(transformation)

        // AndroidKeyStore has to be loaded before getKey. It takes no stream and no password,
        // hence the nulls.
        helper.keyStore.load(null)
        helper.key = helper.keyStore.getKey(helper.keyName, null) as SecretKey
        helper.cipher.init(Cipher.ENCRYPT_MODE, helper.key)
        true
    } catch (ex: Exception) {
        callback(FingerprintResultCode.OTHER_EXCEPTION, ex.message ?: ex.toString())
        false
    }
}

/**
 * This app has granted runtime permission for fingerprints
 *
 * @param callback
 * @param context Context
 * @return Boolean
 */
private fun isPermissionChecked(callback: FingerprintCallback, context: Context): Boolean {
    // A missing manifest entry does not skip the runtime request. Either failure makes the result
    // false, and both callbacks can fire.
    var result = true
    val permission = Manifest.permission.USE_FINGERPRINT

    // check for permission has defined in the manifest file
    if (!context.hasPermissionInManifest(permission = permission)) {
        callback(
            FingerprintResultCode.NO_PERMISSION_DEFINED_IN_MANIFEST,
            "No permission defined in manifest"
        )
        result = false
    }

    context.checkAndRequestPermission(listOf(permission)) { resultCode, _ ->
        if (resultCode != PackageManager.PERMISSION_GRANTED) {
            callback(
                FingerprintResultCode.USER_DENIED_PERMISSION,
                "User not allowed runtime permission"
            )
            result = false
        }
    }

    return result
}

/**
 * @return true if current device's SDK is marshmallow or above
 */
private fun isMarshmallowOrAbove(): Boolean {
    // Build.VERSION_CODES.M is API 23, the first level with FingerprintManager.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
