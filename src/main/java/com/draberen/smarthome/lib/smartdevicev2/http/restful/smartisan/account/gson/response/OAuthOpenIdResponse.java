/*
 * Holds the open_id string from a JSON reply and can turn it into raw bytes. getDecodeOpen_id
 * Base64-decodes open_id with the URL-safe alphabet and builds an RSA public key from the embedded
 * key constant. It then runs an RSA decrypt with that key over the whole decoded value. If any of
 * the checked crypto exceptions it catches is thrown, it logs the error and returns null.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response;

import android.util.Base64;

import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class OAuthOpenIdResponse {
    private String open_id;

    /**
     * Standard-alphabet Base64 of an X.509-encoded public key; it is parsed as such at the
     * X509EncodedKeySpec step.
     */
    private static final String DEFAULT_PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBJIr4FOMHUEtJCe2L/iaOX5A4YgdGAh9AAhqeY/jByu95SqDGeHVxwCoCLb3aK+mmIMMny5FIirSkw1/SYG7Icuydl3AC3QKIX6juWrML1VP5sG1AlnLdiU1zDoO8WhnoLVchNv1RlLzB1i4iPoDguSWdMgDrnDq74+rtPCZoWQIDAQAB";

    public static final String ENCODING = "UTF-8";

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    /**
     * Maps the URL-safe Base64 characters back to the standard ones ('_' to '/', '-' to '+'); both
     * patterns are literal regex characters, and a null argument throws NullPointerException.
     */
    private static final String removeSafeEncode(String data) {
        return data.replaceAll("_", "/").replaceAll("-", "+");
    }

    public byte[] getDecodeOpen_id() {
        try {
            // A null open_id throws NullPointerException here, which none of the catch clauses
            // handles, so it reaches the caller.
            String unsafeBase64 = removeSafeEncode(open_id);
            LogUtil.d("unsafeBase64 datas:" + unsafeBase64);
            // The URL_SAFE flag already accepts '-' and '_', so open_id is decoded directly;
            // malformed Base64 throws IllegalArgumentException, which is not caught.
            byte[] opendid_datas = Base64.decode(open_id, Base64.URL_SAFE);
            LogUtil.d("getDecodeOpen_id datas:" + Arrays.toString(opendid_datas));
            // Uses the platform default charset and serves only the log line below.
            String opendid_decode_utf8_str = new String(opendid_datas);
            LogUtil.d("getDecodeOpen_id data:" + opendid_decode_utf8_str);
            byte[] key_byte_datas = Base64.decode(DEFAULT_PUB_KEY, Base64.DEFAULT);
            LogUtil.d("getDecodeOpen_id keyBytes:" + Arrays.toString(key_byte_datas));
            String key_byte_utf8_str = new String(key_byte_datas);
            LogUtil.d("getDecodeOpen_id keyBytes:" + key_byte_utf8_str);
            X509EncodedKeySpec keySpec3 = new X509EncodedKeySpec(key_byte_datas);
            // KeyFactory plus X509EncodedKeySpec rebuild the PublicKey; a malformed key ends in
            // InvalidKeySpecException and a null result.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec3);
            // The bare "RSA" transformation leaves mode and padding to the provider's default.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // The whole decoded value is decrypted in one block, so it must be exactly one RSA
            // block for this key, or IllegalBlockSizeException or BadPaddingException leads to
            // null.
            byte[] plainText = cipher.doFinal(opendid_datas);
            return plainText;
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("NoSuchAlgorithmException e:" + e);
        } catch (InvalidKeySpecException e) {
            LogUtil.e("InvalidKeySpecException e:" + e);
        } catch (NoSuchPaddingException e) {
            LogUtil.e("NoSuchPaddingException e:" + e);
        } catch (InvalidKeyException e) {
            LogUtil.e("InvalidKeyException e:" + e);
        } catch (IllegalBlockSizeException e) {
            LogUtil.e("IllegalBlockSizeException e:" + e);
        } catch (BadPaddingException e) {
            LogUtil.e("BadPaddingException e:" + e);
        }
        // Reached only after one of the catch clauses above has logged its exception.
        return null;
    }
}
