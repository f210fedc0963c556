package com.fenvetro.tos.data.params;

import com.fenvetro.tos.data.GlobalParameters;

import java.io.Serializable;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This immutable object represents OAuth API parameters of the application.
 */
@Immutable
public final class OAuthParameters implements Serializable {
    /**
     * Java serialization checks this value, so changing it makes instances serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = -5072448830391351822L;
    /**
     * System property name for the client-side LMS mode. A "true" or "false" value enables or disables LMS,
     * an absent or empty value leaves the mode unspecified.
     */
    public static final String LMS_MODE_PROPERTY_NAME = "application.oauth.enabled";
    /**
     * Property name that enables Workforce Auth.
     */
    public static final String WORKFORCE_AUTH_MODE_PROPERTY_NAME = "application.workforceauth.enabled";
    /**
     * Default LMS uri
     */
    private static final String DEFAULT_LMS_URI = "https://lms-gateway.example/ui/host/?clientID=LMS_CLIENT_ID&redirectUri=tos://handleauth";
    /**
     * Default GuestPass LMS uri
     */
    public static final String DEFAULT_GUEST_PASS_LMS_URI = "https://lms-gateway.example/ui/host/?clientID=GUEST_PASS_CLIENT_ID&redirectUri=tos://handleauth";
    /**
     * Default LMS uri for expired GuestPass users
     */
    public static final String DEFAULT_INACTIVE_GUEST_PASS_LMS_URI = "https://lms-gateway-validate.example/ui/host/?clientID=GUEST_PASS_CLIENT_ID&redirectUri=tos://handleauth";
    /**
     * Default LMS Forgot Password uri
     */
    private static final String DEFAULT_FORGOT_PASSWORD_URI = "https://lms-mgmt.example/ar/home?clientID=FORGOT_PASSWORD_CLIENT_ID";
    /**
     * Default EAS uri
     */
    private static final String DEFAULT_EAS_URI = "https://api.example/v1/oauth2/token";
    /**
     * Default TOS client id
     */
    private static final String DEFAULT_TOS_CLIENT_ID = "TOS_CLIENT_ID";
    /**
     * Default TDW client id
     */
    private static final String DEFAULT_TDW_CLIENT_ID = "TDW_CLIENT_ID";
    /**
     * Default TOS Guest Pass client id
     */
    private static final String DEFAULT_GUEST_PASS_CLIENT_ID = "GUEST_PASS_CLIENT_ID";
    /**
     * Property name that enables the LMS inactive mode
     */
    private static final String SCHWAB_LMS_INACTIVE_PROPERTY_NAME = "application.schwab.lms.inactive";

    /**
     * Default UNSPECIFIED object that corresponds to unspecified {@link LmsMode mode} and empty arguments.
     */
    public static final OAuthParameters UNSPECIFIED =
            new OAuthParameters(LmsMode.UNSPECIFIED, null, null, null, null, null,
                    null, null, null, null, null, null, InvalidCredentialsFlow.LEGACY, null, null, null);

    @NotNull
    private final LmsMode lmsMode;
    @NotNull
    private final String lmsUri;
    @NotNull
    private final String guestPassLmsUri;
    @NotNull
    private final String inactiveGuestPassLmsUri;
    @NotNull
    private final String forgotPasswordUri;
    @NotNull
    private final String workforceAuthUri;
    @NotNull
    private final String easUri;
    @NotNull
    private final String schwabConversionUri;
    @Nullable
    private final String clientId;
    @Nullable
    private final String guestPassClientId;
    @NotNull
    private final String schwabConnectionString;
    @NotNull
    private final String schwabUpdaterServer;
    @NotNull
    private final InvalidCredentialsFlow invalidCredentialsFlow;
    @NotNull
    private final String credentialCreationSuccessUri;
    @NotNull
    private final String credentialCreationCancelUri;
    @NotNull
    private final String schwabLmsInactiveUri;

    /**
     * Constructor: creates an {@code OAuthParameters} object with specified mode, uris and client ids.
     * Empty or null uris are replaced by their defaults.
     *
     * @param lmsMode                 lms mode
     * @param lmsUri                  lms uri
     * @param guestPassLmsUri         lms uri for GuestPass users
     * @param inactiveGuestPassLmsUri lms uri for expired GuestPass users
     * @param forgotPasswordUri       lms forgot password uri
     * @param workforceAuthUri        workforce AUTH uri
     * @param easUri                  EAS uri
     * @param schwabConversionUri     uri for account conversion (might be null)
     * @param clientId                client id (might be null)
     * @param guestPassClientId       client id for GuestPass users
     * @param schwabConnectionString  connection string
     * @param schwabUpdaterServer     updater server address
     * @param schwabLmsInactiveUri    LMS uri used in LMS inactive mode
     */
    private OAuthParameters(
            @NotNull LmsMode lmsMode, @Nullable String lmsUri, @Nullable String guestPassLmsUri,
            @Nullable String inactiveGuestPassLmsUri, @Nullable String forgotPasswordUri,
            @Nullable String workforceAuthUri, @Nullable String easUri,
            @Nullable String schwabConversionUri, @Nullable String clientId,
            @Nullable String guestPassClientId, @Nullable String schwabConnectionString,
            @Nullable String schwabUpdaterServer, @NotNull InvalidCredentialsFlow invalidCredentialsFlow,
            String credentialCreationSuccessUri, String credentialCreationCancelUri,
            String schwabLmsInactiveUri) {
        this.lmsMode = lmsMode;
        // Null and empty inputs fall back alike, since getOrDefault treats both as missing.
        this.lmsUri = getOrDefault(lmsUri, DEFAULT_LMS_URI);
        // The LMS inactive uri falls back to the regular LMS default, not to a separate one, so
        // with nothing configured both getters return the same string.
        this.schwabLmsInactiveUri = getOrDefault(schwabLmsInactiveUri, DEFAULT_LMS_URI);
        this.guestPassLmsUri = getOrDefault(guestPassLmsUri, DEFAULT_GUEST_PASS_LMS_URI);
        this.inactiveGuestPassLmsUri = getOrDefault(inactiveGuestPassLmsUri, DEFAULT_INACTIVE_GUEST_PASS_LMS_URI);
        this.forgotPasswordUri = getOrDefault(forgotPasswordUri, DEFAULT_FORGOT_PASSWORD_URI);
        // This uri has no real default. It and the other fields below that default to "" come back
        // empty when unset, so callers must test for emptiness rather than null.
        this.workforceAuthUri = getOrDefault(workforceAuthUri, "");
        this.easUri = getOrDefault(easUri, DEFAULT_EAS_URI);
        this.schwabConversionUri = getOrDefault(schwabConversionUri, "");
        // Stored raw, possibly null or empty. getTosClientId and getTdwClientId both read this one
        // value and differ only in the default they apply.
        this.clientId = clientId;
        this.guestPassClientId = guestPassClientId;
        this.schwabConnectionString = getOrDefault(schwabConnectionString, "");
        this.schwabUpdaterServer = getOrDefault(schwabUpdaterServer, "");
        this.invalidCredentialsFlow = invalidCredentialsFlow;
        this.credentialCreationSuccessUri = getOrDefault(credentialCreationSuccessUri, "");
        this.credentialCreationCancelUri = getOrDefault(credentialCreationCancelUri, "");
    }

    /**
     * Returns LMS mode.
     *
     * @return LMS mode
     */
    @NotNull
    public LmsMode getLmsMode() {
        return lmsMode;
    }

    /**
     * Returns LMS mode combined with the client LMS mode.
     *
     * @return combined LMS mode
     */
    @NotNull
    public LmsMode getCombinedLmsMode() {
        // Reads the system property on every call, so a property set after this object was built
        // still changes the result. The client mode is passed first, the server mode second.
        return LmsMode.combine(getClientLmsMode(), lmsMode);
    }

    /**
     * Returns LMS uri.
     *
     * @return LMS uri
     */
    @NotNull
    public String getLmsUri() {
        return lmsUri;
    }

    /**
     * Returns LMS uri for GuestPass users.
     *
     * @return LMS uri for GuestPass users
     */
    @NotNull
    public String getGuestPassLmsUri() {
        return guestPassLmsUri;
    }

    /**
     * Returns LMS uri for expired GuestPass users.
     *
     * @return LMS uri for expired GuestPass users
     */
    @NotNull
    public String getInactiveGuestPassLmsUri() {
        return inactiveGuestPassLmsUri;
    }

    /**
     * Returns LMS forgot password uri.
     *
     * @return LMS forgot password uri.
     */
    @NotNull
    public String getForgotPasswordUri() {
        return forgotPasswordUri;
    }

    /**
     * Returns workforce auth uri.
     *
     * @return workforce auth uri
     */
    @NotNull
    public String getWorkforceAuthUri() {
        return workforceAuthUri;
    }

    /**
     * Returns EAS uri.
     *
     * @return EAS uri
     */
    @NotNull
    public String getEasUri() {
        return easUri;
    }

    /**
     * Returns account conversion uri.
     *
     * @return account conversion uri
     */
    @NotNull
    public String getSchwabConversionUri() {
        return schwabConversionUri;
    }

    /**
     * Returns {@link InvalidCredentialsFlow} that should be performed on invalid credentials.
     *
     * @return invalid credentials flow
     */
    @NotNull
    public InvalidCredentialsFlow getInvalidCredentialsFlow() {
        return invalidCredentialsFlow;
    }

    /**
     * Returns TOS client id.
     *
     * @return TOS client id
     */
    @NotNull
    public String getTosClientId() {
        // An empty clientId also yields the default, because getOrDefault treats "" like null.
        return getOrDefault(clientId, DEFAULT_TOS_CLIENT_ID);
    }

    /**
     * Returns TDW client id.
     *
     * @return TDW client id
     */
    @NotNull
    public String getTdwClientId() {
        // Same configured id as getTosClientId; only the fallback differs.
        return getOrDefault(clientId, DEFAULT_TDW_CLIENT_ID);
    }

    /**
     * Returns client id for GuestPass users.
     *
     * @return client id for GuestPass users
     */
    @NotNull
    public String getGuestPassClientId() {
        return getOrDefault(guestPassClientId, DEFAULT_GUEST_PASS_CLIENT_ID);
    }

    /**
     * Returns connection string.
     *
     * @return connection string
     */
    @NotNull
    public String getSchwabConnectionString() {
        return schwabConnectionString;
    }

    /**
     * Returns updater server address.
     *
     * @return updater server address
     */
    @NotNull
    public String getSchwabUpdaterServer() {
        return schwabUpdaterServer;
    }

    /**
     * Returns credentialCreationSuccessUri.
     *
     * @return credentialCreationSuccessUri
     */
    @NotNull
    public String getCredentialCreationSuccessUri() {
        return credentialCreationSuccessUri;
    }

    /**
     * Returns credentialCreationCancelUri.
     *
     * @return credentialCreationCancelUri
     */
    @NotNull
    public String getCredentialCreationCancelUri() {
        return credentialCreationCancelUri;
    }

    /**
     * Returns LMS uri for {@link OAuthParameters#isSchwabLMSInactiveEnabled()}.
     *
     * @return LMS uri for the LMS inactive mode.
     */
    @NotNull
    public String getSchwabLmsInactiveUri() {
        return schwabLmsInactiveUri;
    }

    /**
     * Returns LMS mode stored in client properties.
     *
     * @return LMS mode stored in properties.
     */
    @NotNull
    public static LmsMode getClientLmsMode() {
        // Absent or "" gives UNSPECIFIED, "true" in any letter case gives ENABLED, and any other
        // text, such as "yes" or "1", gives DISABLED.
        String enabled = System.getProperty(LMS_MODE_PROPERTY_NAME);
        return enabled == null || enabled.isEmpty() ? LmsMode.UNSPECIFIED :
                Boolean.parseBoolean(enabled) ? LmsMode.ENABLED : LmsMode.DISABLED;
    }

    /**
     * An absent property, or any value other than "true" in any letter case, yields false.
     */
    public static boolean isWorkforceAuthEnabled() {
        String property = System.getProperty(WORKFORCE_AUTH_MODE_PROPERTY_NAME);
        return Boolean.parseBoolean(property);
    }

    /**
     * Parses the property the same way as isWorkforceAuthEnabled: only "true" in any letter case
     * enables it.
     */
    public static boolean isSchwabLMSInactiveEnabled() {
        String property = System.getProperty(SCHWAB_LMS_INACTIVE_PROPERTY_NAME);
        return Boolean.parseBoolean(property);
    }

    /**
     * Creates a OAuth parameter object from global parameters.
     *
     * @param globalParameters global parameters
     * @return OAuth parameter object
     */
    @NotNull
    public static OAuthParameters create(@NotNull GlobalParameters globalParameters) {
        // Arguments are positional and mostly Strings, so a swapped pair still compiles. Keep this
        // order matched to the constructor's parameter list. Global values that are null or empty
        // are replaced by defaults in the constructor.
        return new OAuthParameters(LmsMode.parse(globalParameters.getDesktopLmsMode()),
                globalParameters.getDesktopLmsUri(), globalParameters.getDesktopGuestPassLmsUri(),
                globalParameters.getDesktopInactiveGuestPassLmsUri(), globalParameters.getForgotPasswordUri(),
                globalParameters.getWorkforceAuthUri(), globalParameters.getDesktopEasUri(),
                globalParameters.getDesktopSchwabConversionUri(), globalParameters.getDesktopLmsClientId(),
                globalParameters.getDesktopGuestPassClientId(), globalParameters.getDesktopSchwabConnectionString(),
                globalParameters.getDesktopSchwabUpdaterServer(),
                InvalidCredentialsFlow.parse(globalParameters.getInvalidCredentialsFlow()),
                globalParameters.getCredentialsCreationSuccessUri(),
                globalParameters.getCredentialsCreationCancelUri(),
                globalParameters.getSchwabLmsInactiveUri());
    }

    /**
     * Treats null and "" as missing. A whitespace-only string such as " " is kept as given.
     */
    @NotNull
    private static String getOrDefault(@Nullable String value, @NotNull String defaultValue) {
        return value != null && !value.isEmpty() ? value : defaultValue;
    }

    /**
     * clientId and guestPassClientId are printed as stored, so an unset id shows as 'null' rather
     * than as its default.
     */
    @Override
    public String toString() {
        return "OAuthParameters{" +
                "lmsMode=" + lmsMode +
                ", lmsUri='" + lmsUri + '\'' +
                ", guestPassLmsUri='" + guestPassLmsUri + '\'' +
                ", inactiveGuestPassLmsUri='" + inactiveGuestPassLmsUri + '\'' +
                ", workforceAuthUri='" + workforceAuthUri + '\'' +
                ", easUri='" + easUri + '\'' +
                ", schwabConversionUri='" + schwabConversionUri + '\'' +
                ", clientId='" + clientId + '\'' +
                ", guestPassClientId='" + guestPassClientId + '\'' +
                ", schwabConnectionString='" + schwabConnectionString + '\'' +
                ", schwabUpdaterServer='" + schwabUpdaterServer + '\'' +
                ", invalidCredentialsFlow=" + invalidCredentialsFlow +
                ", credentialCreationSuccessUri='" + credentialCreationSuccessUri + '\'' +
                ", credentialCreationCancelUri='" + credentialCreationCancelUri + '\'' +
                ", schwabLmsInactiveUri='" + schwabLmsInactiveUri + '\'' +
                '}';
    }
}
