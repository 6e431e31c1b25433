package garvovik.intcart.model.adyen;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts card data for the backend with its RSA public key (system data "publicKey", written
 * "exponentHex|modulusHex"). Each call makes a fresh AES-256 key and 12-byte IV, encrypts the UTF-8
 * text with AES/GCM/NoPadding (128-bit tag) and wraps the key with RSA/ECB/PKCS1Padding. The
 * result is three standard Base64 parts joined by "$":
 * Base64(wrapped key) + "$" + Base64(IV) + "$" + Base64(ciphertext followed by the tag).
 */
public class Encrypter {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final PublicKey publicKey;

    /**
     * @param publicKey "exponentHex|modulusHex"
     * @throws EncrypterException if the key cannot be read
     */
    public Encrypter(String publicKey) throws EncrypterException {
        try {
            String[] parts = publicKey.split("\\|");
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(parts[1], 16), new BigInteger(parts[0], 16));
            this.publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new EncrypterException("Invalid public key", e);
        }
    }

    /**
     * @param plainText the card JSON
     * @return the three-part string described on the class
     * @throws EncrypterException if any cipher step fails
     */
    public String encrypt(String plainText) throws EncrypterException {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256, RANDOM);
            SecretKey aesKey = keyGenerator.generateKey();
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);

            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
            byte[] cipherText = aes.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] wrappedKey = rsa.doFinal(aesKey.getEncoded());

            return Base64.encodeToString(wrappedKey, Base64.NO_WRAP) + "$"
                    + Base64.encodeToString(iv, Base64.NO_WRAP) + "$"
                    + Base64.encodeToString(cipherText, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new EncrypterException("Encryption failed", e);
        }
    }
}
