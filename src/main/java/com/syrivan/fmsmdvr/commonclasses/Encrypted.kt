package com.syrivan.fmsmdvr.commonclasses

import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Field encryption of the fleet API: every request field goes out through encryptData and every
 * reply field comes back through decryptData. AES-128/CBC/PKCS5 with a fixed key and IV, carried
 * as Base64 text (java.util.Base64, so plain JVM code can use this class too).
 */
class Encrypted {
    companion object {
        private const val KEY = "Fm5MdvrFleetK3y!"
        private const val IV = "Fm5MdvrFleet1v00"
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

        private fun cipher(mode: Int): Cipher {
            // A Cipher is not thread-safe, so each call gets its own.
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                mode,
                SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
                IvParameterSpec(IV.toByteArray(Charsets.UTF_8))
            )
            return cipher
        }

        /**
         * Encrypts the UTF-8 bytes of text and returns them as Base64. A null text, such as an
         * unset session value, gives "".
         */
        @JvmStatic
        fun encryptData(text: String?): String {
            if (text == null) return ""
            val bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray(Charsets.UTF_8))
            return Base64.getEncoder().encodeToString(bytes)
        }

        /**
         * Reverses encryptData, so decryptData(encryptData(x)) == x. A field the reply left out
         * (null) or an empty one gives "". Text that is not a value encryptData produced comes
         * back unchanged.
         */
        @JvmStatic
        fun decryptData(text: String?): String {
            if (text.isNullOrEmpty()) return ""
            return try {
                val bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text))
                String(bytes, Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                text
            } catch (e: java.security.GeneralSecurityException) {
                text
            }
        }
    }
}
