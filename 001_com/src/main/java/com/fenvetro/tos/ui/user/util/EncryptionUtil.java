/*
 * Encrypts strings or bytes with a public key and returns Base64 text. init decodes the Base64 key
 * and builds the shared INSTANCE. Until init is called INSTANCE is null, and later calls keep the
 * first key and algorithm.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class EncryptionUtil {

    public static EncryptionUtil INSTANCE;

    private final Cipher cipher;

    private EncryptionUtil(byte[] publicKeyBytes, String publicKeyAlgorithm) {
        try {
            // The key algorithm name also serves as the cipher transformation, so the provider's
            // default mode and padding apply.
            cipher = Cipher.getInstance(publicKeyAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, readPublicKey(publicKeyBytes, publicKeyAlgorithm));
        } catch (InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            // Checked setup errors are wrapped in EncryptionException and then in
            // RuntimeException, because the constructor declares no checked exceptions.
            throw new RuntimeException(new EncryptionException(e));
        }
    }

    public static void init(String publicKey, String publicKeyAlgorithm) {
        if (INSTANCE != null)
            return;
        byte[] publicKeyBytes = Base64.DEFAULT.decode(publicKey);
        INSTANCE = new EncryptionUtil(publicKeyBytes, publicKeyAlgorithm);
    }

    private static PublicKey readPublicKey(byte[] publicKeyBytes, String publicKeyAlgorithm)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The key bytes must be an X.509 SubjectPublicKeyInfo encoding.
        KeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(publicKeyAlgorithm);
        return keyFactory.generatePublic(keySpec);
    }

    public String encrypt(String str) throws EncryptionException {
        try {
            // Text is encoded as UTF-8 before encryption, independent of the platform charset.
            return encrypt(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ue) {
            throw new EncryptionException(ue);
        }
    }

    /**
     * Synchronized because all callers share one Cipher; doFinal returns it to its initialized
     * state, so it can be reused on the next call. Input the cipher cannot take in one block fails
     * with IllegalBlockSizeException, which is rethrown as EncryptionException.
     */
    public synchronized String encrypt(byte... data) throws EncryptionException {
        try {
            return Base64.DEFAULT.encode(cipher.doFinal(data));
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new EncryptionException(e);
        }
    }

    public static class EncryptionException extends Exception {
        private static final long serialVersionUID = -2367716992114429348L;

        public EncryptionException(Exception e) {
            super(e);
        }
    }
}
