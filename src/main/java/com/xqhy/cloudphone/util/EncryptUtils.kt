/*
 * Decrypts server data by Base64-decoding it and then AES-decrypting it with the UTF-8 bytes of
 * appKey as the key, so appKey must be 16, 24 or 32 bytes long.
 */
package com.xqhy.cloudphone.util

import android.util.Base64
import app.common.util.GameAppConfig
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    /**
     * 服务器的 data 为 AES/ECB/PKCS5Padding 加密后的 Base64, 密钥为 appKey
     */
    fun decrypt(data: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(GameAppConfig.appKey.toByteArray(), "AES"))
        // A wrong key or a corrupt input throws from decode or doFinal, and nothing here catches
        // it.
        return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)))
    }
}
