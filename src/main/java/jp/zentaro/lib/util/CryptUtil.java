/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using a fixed IV and a key built by
 * getKeyString, and carries the ciphertext as Base64 text. encrypt and decrypt both delegate to
 * crypt, which returns null for null input or on any exception and logs the message through
 * LogUtil.
 */
package jp.zentaro.lib.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 汎用 暗号・復号クラス
 * 主にSharedPreferences に保存情報を暗号化・復号する
 */
public class CryptUtil {

    /**
     * 暗号化
     * @param str
     * @return 暗号化された string
     */
    public static String encrypt(String str) {
        return crypt(true, str);
    }

    /**
     * 復号
     * @param str
     * @return 復号された string
     */
    public static String decrypt(String str) {
        return crypt(false, str);
    }

    private static String crypt(boolean isCrypt, String value) {

        String msg = null;

        if (value != null) {
            try {
                String algo = "AES";
                String padding = "AES/CBC/PKCS5Padding";

                byte ivBytes[] = "u8W4Q7diS2cqixV4".getBytes();
                byte[] keyByte = getKeyString("0LKIqPEIgvungEuH").getBytes();
                Key keySpec = new SecretKeySpec(keyByte, algo);
                IvParameterSpec iv = new IvParameterSpec(ivBytes);

                Cipher cipher = Cipher.getInstance(padding);
                if (isCrypt) {
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
                    byte[] strbyte = value.getBytes("UTF-8");
                    // The output is Base64 of the ciphertext of the UTF-8 bytes, so decrypt must
                    // receive this same string form.
                    msg = Base64.encodeToString(cipher.doFinal(strbyte), Base64.DEFAULT);
                } else {
                    // Base64 is undone before decryption. A wrong key, altered text or bad padding
                    // throws and leaves msg null.
                    byte[] strbyte = Base64.decode(value, Base64.DEFAULT);
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
                    byte[] b = cipher.doFinal(strbyte);

                    msg = new String(b, "UTF-8");
                }

            } catch (Exception e) {
                LogUtil.error(e.getMessage());
            }
        }

        return msg;
    }

    private static String getKeyString(String str) {

        String key = "JeL5Qb2yUkS8sPlh";
        int keyLength = 16;

        // Inputs shorter than 16 characters get a fixed 16-character prefix, so at least 16
        // characters remain.
        if (str.length() < keyLength) {
            str = key + str;
        }

        char[] cArr = new char[keyLength];

        // Takes the last 16 characters in reverse order. For example, an input of length 20 yields
        // the characters at indices 19 down to 4.
        for (int i = 0; i < keyLength; i++) {
            cArr[i] = str.charAt(str.length() - 1 - i);
        }

        return new String(cArr);
    }
}
