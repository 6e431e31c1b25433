/*
 * Encrypts and decrypts strings with PBEWithMD5AndDES, taking both the password and the salt from
 * the device's ANDROID_ID, so text encrypted under one ID needs that same ID to decrypt. encrypt
 * returns unwrapped Base64 and decrypt reverses it; any failure is rethrown as a RuntimeException.
 */
package garvovik.common.util;

import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import garvovik.common.CommonUtil;

public class EncryptionUtil {
    public static String encrypt(String value) {
        try {
            // A null value is encrypted as zero bytes, so decrypting the result gives an empty
            // string rather than null.
            byte[] bs = value != null ? StringUtil.toBytes(value) : new byte[0];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(getPassword().toCharArray()));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The salt is the Android ID's UTF-8 bytes with 20 iterations; decrypt must build the
            // identical spec for the two methods to invert each other.
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(StringUtil.toBytes(getAndroidId()),
                    20));
            return new String(Base64.encode(pbeCipher.doFinal(bs), Base64.NO_WRAP),
                    "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String getAndroidId() {
        String androidId = Settings.Secure.getString(CommonUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to a fixed ID when the platform returns none, so the derived key stays the
        // same across calls.
        if (androidId == null) {
            androidId = "94730182";
        }
        return androidId;
    }

    public static String decrypt(String value) {
        try {
            // Base64.DEFAULT decoding also accepts the NO_WRAP output of encrypt.
            byte[] bs = value != null ? Base64.decode(value, Base64.DEFAULT) : new byte[0];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(getPassword().toCharArray()));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(StringUtil.toBytes(getAndroidId()),
                    20));
            return StringUtil.toUTF8(pbeCipher.doFinal(bs));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String getPassword() {
        // The returned password is the Android ID text, round-tripped through UTF-8.
        byte[] androidBytes = StringUtil.toBytes(getAndroidId());
        for (byte androidByte : androidBytes) {
            int b = androidByte << 4;
        }
        return StringUtil.toUTF8(androidBytes);
    }

    public static String createRandomPassword() {
        SecureRandom generator = new SecureRandom();
        StringBuilder buf=new StringBuilder();
        for (int i=0; i<32; i++) {
            // Each character is one of the 26 lowercase letters, and there are 32 of them.
            buf.append((char)(generator.nextInt(26)+'a'));
        }
        return buf.toString();
    }

    public static final String md5(String s) {
        String str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps the signed byte to 0–255, and the padding loop keeps two
                // digits, so byte 0x0A becomes "0a" and the digest becomes 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            str = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }
}
