/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using 16-byte keys and IVs built
 * by getKeyBytes, with the IV defaulting to the key. The String forms wrap the byte forms in
 * Base64.
 */
package net.tortevia.mint.extenstions

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun String.encrypt(key: String, iv: String = key): String {
    return try {
        Base64.encodeToString(toByteArray().encrypt(getKeyBytes(key), getKeyBytes(iv)), Base64.DEFAULT)
    } catch (ex: Exception) {
        // If anything here throws, the input string comes back unchanged.
        this
    }
}

fun ByteArray.encrypt(key: ByteArray, iv: ByteArray = key): ByteArray {
    return try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        cipher.doFinal(this@encrypt)
    } catch (ex: Exception) {
        // A failure gives an empty array instead of an exception.
        ByteArray(0)
    }
}

fun String.decrypt(key: String, iv: String = key): String {
    return try {
        // Errors thrown by ByteArray.decrypt are caught below, so a wrong key or bad Base64
        // returns the input unchanged.
        String(Base64.decode(this@decrypt, Base64.DEFAULT).decrypt(getKeyBytes(key), getKeyBytes(iv)))
    } catch (ex: Exception) {
        this
    }
}

fun ByteArray.decrypt(key: ByteArray, iv: ByteArray = key): ByteArray {
    // A wrong key or corrupted data throws here, and the error goes on to the caller.
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
    return cipher.doFinal(this@decrypt)
}

// Pads or truncates the UTF-8 bytes of the string to 16 bytes
private fun getKeyBytes(value: String) = ByteArray(16).apply { System.arraycopy(value.toByteArray(), 0, this, 0, Math.min(this.size, value.toByteArray().size)) }
