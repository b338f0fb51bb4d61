/*
 * Holds the open_id string from an account response and turns it into raw bytes by Base64-decoding
 * it with the URL-safe alphabet, then running it through an RSA cipher in decrypt mode keyed with
 * the built-in public key. getDecodeOpen_id reads the field on every call, so setOpen_id or
 * deserialization must fill it first. Crypto exceptions are logged and yield null, so callers need
 * a null check.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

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
     * Standard-alphabet Base64 of an X.509-encoded public key; it is decoded with Base64.DEFAULT
     * and handed to X509EncodedKeySpec.
     */
    private static final String DEFAULT_PUB_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBJIr4FOMHUEtJCe2L/iaOX5A4YgdGAh9AAhqeY/jByu95SqDGeHVxwCoCLb3aK+mmIMMny5FIirSkw1/SYG7Icuydl3AC3QKIX6juWrML1VP5sG1AlnLdiU1zDoO8WhnoLVchNv1RlLzB1i4iPoDguSWdMgDrnDq74+rtPCZoWQIDAQAB";

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    /**
     * 原生Base64相比URLEncode会将/串换成%2F,及+换成%2B,而编码会将下划线换成/,加号换成-
     */
    public byte[] getDecodeOpen_id() {
        try {
            // Logs open_id with '_' and '-' turned back into '/' and '+'; the decode below does
            // not use this string. A null open_id throws NullPointerException here, which no catch
            // block handles.
            LogUtil.d("unsafeBase64 datas:" + removeSafeEncode(open_id));
            // URL_SAFE expects '-' and '_' in place of '+' and '/'; malformed Base64 throws
            // IllegalArgumentException, which is not caught and reaches the caller.
            byte[] datas1 = Base64.decode(open_id,Base64.URL_SAFE);
            LogUtil.d("getDecodeOpen_id datas:" + Arrays.toString(datas1));
            LogUtil.d("getDecodeOpen_id data:" + new String(datas1));

            byte[] datas2 = Base64.decode(DEFAULT_PUB_KEY,Base64.DEFAULT);
            LogUtil.d("getDecodeOpen_id keyBytes:" + Arrays.toString(datas2));
            LogUtil.d("getDecodeOpen_id keyBytes:" + new String(datas2));
            X509EncodedKeySpec spec = new X509EncodedKeySpec(datas2);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = factory.generatePublic(spec);
            // "RSA" with no mode or padding takes the provider's defaults; the cipher is set up to
            // decrypt with the public key.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE,pubKey);
            // The whole ciphertext goes through in one doFinal, so input longer than one RSA block
            // fails with IllegalBlockSizeException, caught below.
            byte [] datas3 = cipher.doFinal(datas1);
            return datas3;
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
        return null;
    }

    /**
     * replaceAll takes a regex, but '_' and '-' are literal there, so "a_b-c" becomes "a/b+c".
     */
    private static final String removeSafeEncode (String input) {
        return input.replaceAll("_","/").replaceAll("-","+");
    }

    public static final String ENCODING = "UTF-8";
}
