/*
 * Holds the keyguard, fingerprint manager, key store, cipher and key for a fingerprint check; each
 * is lateinit, so reading one before it is set throws.
 */
package net.tortevia.mint.extenstions

import android.app.KeyguardManager
import android.hardware.fingerprint.FingerprintManager
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.SecretKey

internal class Helper {
    val keyName = "myKey"
    lateinit var key: SecretKey
    lateinit var keyguardManager: KeyguardManager
    lateinit var fingerprintManager: FingerprintManager
    lateinit var keyStore: KeyStore
    lateinit var cipher: Cipher

    /**
     * component1 and component2 let a Helper be destructured into its keyguard and fingerprint
     * managers.
     */
    operator fun component1(): KeyguardManager = keyguardManager

    operator fun component2(): FingerprintManager = fingerprintManager
}
