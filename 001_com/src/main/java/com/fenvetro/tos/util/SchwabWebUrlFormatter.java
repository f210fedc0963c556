package com.fenvetro.tos.util;

public class SchwabWebUrlFormatter {
    private static final String AUTH_CODE_PARAM = "Auth?code=";

    private SchwabWebUrlFormatter() {
    }

    /**
     * Removes trailing empty auth code parameter from the url.
     * To achive this we should remove {@link #AUTH_CODE_PARAM} and the character before it from the end of the url.
     *
     * @param message url to be processed
     * @return url without the empty auth code parameter attached to the tail
     */
    public static String removeAuthCodeParamIfEmpty(String message) {
        if (message.endsWith(AUTH_CODE_PARAM)) {
            // Also cuts the one character before the parameter: "a/b/Auth?code=" becomes "a/b".
            // The message must not be null and needs at least one character before the parameter,
            // or substring throws.
            return message.substring(0, message.length() - AUTH_CODE_PARAM.length() - 1);
        }
        return message;
    }
}
