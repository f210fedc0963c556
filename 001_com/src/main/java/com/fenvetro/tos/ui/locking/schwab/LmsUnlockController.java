package com.fenvetro.tos.ui.locking.schwab;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.ui.user.oauth.cafe.CafeAuthResponse;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LmsUnlockController {
    private static final Logging log = Logging.getLogging(LmsUnlockController.class);

    protected static final String TOS_HANDLEAUTH_URL = "tos://handleauth";
    protected static final String HARDSTOP = "hardstop";

    protected static final String TOKEN_PARAM = "token";
    protected static final String REASON_CODE = "reasonCode";

    /**
     * User {dw2} is no longer authenticated as the session has ended.
     */
    protected static final String QUIT_CODE = "60006";
    /**
     * The originating source has provided and invalid EAT.
     */
    protected static final String INVALID_EAT_CODE = "60001";
    /**
     * Session not found (unauthenticated user  via EAT).
     */
    protected static final String SESSION_NOT_FOUND_CODE = "60003";
    /**
     * Service is temporarily unavailable. Please retry later.
     */
    protected static final String SERVICE_UNAVAILABLE_CODE = "60010";
    /**
     * The user {dw2} attempted to gather information from one device, and then attempted
     * to authenticate using another device.
     */
    protected static final String DEVICE_MISMATCH_CODE = "60007";
    /**
     * The user {dw2} has exceeded the maximum number of allowed retry attempts.
     */
    protected static final String MAX_FAILED_ATTEMPTS_CODE = "60005";

    @NotNull
    private final UnlockCallback callback;
    @NotNull
    private final AuthVerifyValidator authVerifyValidator;
    @NotNull
    private final String forgotPasswordLink;

    public LmsUnlockController(@NotNull UnlockCallback callback, @NotNull AuthVerifyValidator authVerifyValidator, @NotNull String forgotPasswordLink) {
        this.callback = callback;
        this.authVerifyValidator = authVerifyValidator;
        this.forgotPasswordLink = forgotPasswordLink;
    }

    /**
     * Returns true only for URLs it consumes, which tells the caller to replace the response. The
     * handleauth prefix is tested first, so a handleauth URL that also contains hardstop goes to
     * handleAuth. hardstop is matched anywhere in the URL, query included. A hardstop URL without
     * a known reason code makes no call on the callback.
     */
    protected boolean onUrlIntercepted(String url) {
        if (url.startsWith(TOS_HANDLEAUTH_URL)) {
            log.debug("Found " + TOS_HANDLEAUTH_URL);
            Map<String, String> urlGetParams = parseParams(url);
            log.debug("url: " + url.replaceAll("token=[^&#]*", "token=***"));
            urlGetParams.forEach((key, value) -> log.debug(key + " : " + (TOKEN_PARAM.equals(key) ? "***" : value)));
            handleAuth(urlGetParams);
            return true;
        }
        else if (url.contains(HARDSTOP)) {
            log.debug("Found hardstop");
            Map<String, String> urlGetParams = parseParams(url);
            handleExceptions(urlGetParams.get(REASON_CODE), callback);
            return true;
        }

        return false;
    }

    /**
     * Parses the raw, still percent-encoded query. A URL that java.net.URI rejects yields an empty
     * map, so a malformed handleauth URL ends in cancel and a malformed hardstop URL in no
     * callback at all.
     */
    @NotNull
    protected static Map<String, String> parseParams(String correctUrl) {
        try {
            return CafeAuthResponse.parseParams(
                    new URI(correctUrl).getRawQuery()
            );
        } catch (URISyntaxException e) {
            // Request URL is wrong, how can that be
            log.debug("Request URL is wrong, how can that be", e);
            return Collections.emptyMap();
        }
    }

    private void handleAuth(Map<String, String> params) {
        String token = params.get(TOKEN_PARAM);
        log.debug("token : " + (token != null ? "***" : null));

        String reasonCode = params.get(REASON_CODE);
        log.debug("reasonCode : " + reasonCode);

        // A token takes precedence over a reason code: when both are present, the reason code is
        // only logged. With neither present, the flow is cancelled.
        if (token != null) {
            authVerifyValidator.authVerifyJwt(token, this::onAuthVerifyReceive);
        }
        else {
            if (reasonCode != null) {
                handleExceptions(reasonCode, callback);
            }
            else {
                callback.cancel(); // reasonCode can be null
            }
        }
    }

    /**
     * Receives the validator's verdict. With the panel's validator, it arrives from a request
     * listener after authVerifyJwt has already returned.
     */
    protected void onAuthVerifyReceive(boolean valid) {
        log.debug("JWT token is" + (valid ? "" : " NOT") + " valid");

        if (valid) {
            callback.unlock();
        }
        else {
            callback.cancel();
        }
    }

    /**
     * @return if {@code reasonCode} was processed
     */
    protected boolean handleExceptions(@Nullable String reasonCode, UnlockCallback callback) {
        // Acts on the callback passed in, not on the field. Unknown codes return false without
        // calling anything, e.g. handleExceptions("12345", cb) leaves cb untouched.
        if (reasonCode == null) {
            return false;
        }
        switch (reasonCode) {
            case QUIT_CODE:
                callback.quit();
                return true;
            case INVALID_EAT_CODE:
            case SESSION_NOT_FOUND_CODE:
            case DEVICE_MISMATCH_CODE:
                callback.restart();
                return true;
            case MAX_FAILED_ATTEMPTS_CODE:
                // The forgot-password link is opened via Browser.openURL before the dialog is
                // cancelled.
                Browser.openURL(forgotPasswordLink);
                callback.cancel();
                return true;
            case SERVICE_UNAVAILABLE_CODE:
                callback.cancel();
                return true;
            default:
                return false;
        }
    }
}
