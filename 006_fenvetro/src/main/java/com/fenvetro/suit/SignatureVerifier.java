package com.fenvetro.suit;

import com.fenvetro.jnlp.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.jetbrains.annotations.Nullable;

/**
 * Checks that a setting value was signed by the holder of a trusted key. The trusted public keys
 * are X.509-encoded resources of this package's "keys" folder; without its key a verifier accepts
 * no signature.
 */
public final class SignatureVerifier {
    public static final SignatureVerifier DEFAULT = new SignatureVerifier("DSA", "SHA1withDSA", "keys/default.pub");
    public static final SignatureVerifier DEFAULT_RSA = new SignatureVerifier("RSA", "SHA256withRSA", "keys/default_rsa.pub");

    private final String signatureAlgorithm;
    @Nullable
    private final PublicKey publicKey;

    private SignatureVerifier(String keyAlgorithm, String signatureAlgorithm, String keyResource) {
        this.signatureAlgorithm = signatureAlgorithm;
        this.publicKey = loadKey(keyAlgorithm, keyResource);
    }

    @Nullable
    private static PublicKey loadKey(String keyAlgorithm, String keyResource) {
        try (InputStream in = SignatureVerifier.class.getResourceAsStream(keyResource)) {
            if (in == null) {
                Logger.getInstance().out("SignatureVerifier: no trusted key " + keyResource + ", signatures are refused");
                return null;
            }
            return KeyFactory.getInstance(keyAlgorithm).generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
        } catch (IOException | GeneralSecurityException e) {
            Logger.getInstance().out("SignatureVerifier: cannot load trusted key " + keyResource, e);
            return null;
        }
    }

    /**
     * Whether the signature of the value's UTF-8 bytes is valid for the trusted key.
     */
    public boolean verify(String value, byte[] signature) {
        if (publicKey == null || value == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(signatureAlgorithm);
            verifier.initVerify(publicKey);
            verifier.update(value.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * The same check as {@link #verify}; callers use it with the RSA verifier.
     */
    public boolean verifyRSA(String value, byte[] signature) {
        return verify(value, signature);
    }
}
