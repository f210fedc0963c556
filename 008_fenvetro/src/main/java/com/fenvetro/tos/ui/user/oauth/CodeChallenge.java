package com.fenvetro.tos.ui.user.oauth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Represents CAFE code challenge
 */
@NonNls
public class CodeChallenge {
    /**
     * 83 bytes encode to 111 unpadded base64url characters (27 full groups of 3 bytes give 108,
     * the last 2 bytes give 3). That is within the 43 to 128 characters PKCE allows for a
     * verifier.
     */
    private static final int RANDOM_BYTES_LENGTH = 83;
    private static final String RANDOM_ALGORITHM_NAME = "SHA1PRNG";
    static final String HASH_ALGORITHM_NAME = "SHA-256";
    /**
     * Must equal the value of QueryParameters.CODE_CHALLENGE_METHOD, since the request sends that
     * constant and not this one.
     */
    static final String METHOD = "S256";

    private final byte[] verifier;
    private final byte[] challenge;
    private final byte[] state;

    private CodeChallenge(@NotNull byte[] verifier, @NotNull byte[] challenge, @NotNull byte[] state) {
        // The fields keep their own copies, so later changes to the caller's arrays have no
        // effect.
        this.verifier = Arrays.copyOf(verifier, verifier.length);
        this.challenge = Arrays.copyOf(challenge, challenge.length);
        this.state = Arrays.copyOf(state, state.length);
    }

    /**
     * Creates a new code challenge
     *
     * @return A new code challenge
     * @throws NoSuchAlgorithmException if hash or random algorithm cannot be found
     */
    public static @NotNull CodeChallenge create() throws NoSuchAlgorithmException {
        return create(RandomGenerator.DEFAULT);
    }

    /**
     * Creates a new code challenge
     *
     * @param random source of random
     * @return A new code challenge
     * @throws NoSuchAlgorithmException if hash algorithm cannot be found
     */
    public static @NotNull CodeChallenge create(@NotNull RandomGenerator random) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM_NAME);
        // Url-safe and unpadded, so every value holds only letters, digits, '-' and '_'.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();

        byte[] verifier = encoder.encode(random.generate());
        // S256 hashes the encoded verifier text, not the raw random bytes. Hashing the raw bytes
        // would make the server's check of code_verifier fail.
        byte[] challenge = encoder.encode(digest.digest(verifier));
        // A separate random draw, so the state sent in the request carries nothing derived from
        // the verifier.
        byte[] state = encoder.encode(random.generate());

        return new CodeChallenge(verifier, challenge, state);
    }

    /**
     * Returns url-encoded code verifier
     *
     * @return Url-encoded code verifier
     */
    public @NotNull String getVerifier() {
        // The bytes are all ASCII, so decoding as UTF-8 loses nothing.
        return new String(verifier, UTF_8);
    }

    /**
     * Returns url-encoded code challenge
     *
     * @return Url-encoded code challenge
     */
    public @NotNull String getChallenge() {
        return new String(challenge, UTF_8);
    }

    /**
     * Returns url-encoded state
     *
     * @return Url-encoded state
     */
    public @NotNull String getState() {
        return new String(state, UTF_8);
    }

    @FunctionalInterface
    public interface RandomGenerator {
        RandomGenerator DEFAULT = () -> {
            // Looked up on every call. Throws NoSuchAlgorithmException if no provider has
            // SHA1PRNG, which is why generate declares it.
            final SecureRandom random = SecureRandom.getInstance(RANDOM_ALGORITHM_NAME);
            final byte[] result = new byte[RANDOM_BYTES_LENGTH];
            random.nextBytes(result);
            return result;
        };

        /**
         * Generates random bytes
         *
         * @return Random bytes array
         */
        @NotNull byte[] generate() throws NoSuchAlgorithmException;
    }
}
