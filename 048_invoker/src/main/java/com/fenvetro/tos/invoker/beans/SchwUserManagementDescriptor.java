/*
 * Creates one descriptor for the Schwab user management service and registers fourteen of its
 * methods as BeanMethod constants during class initialization. The descriptor is built with the
 * constructor that takes only a number and the service class, without a separate name string.
 * Several constants use long parameter lists, and two share the method name
 * createSessionFromSchwabAuthCodeWithVersion but differ in parameter count.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.VersionInfo;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.users.schwab.SchwUserManagementService;

import java.util.List;
import java.util.Map;

public class SchwUserManagementDescriptor extends BeanDescriptor {
    /**
     * This is declared before the constants so that INSTANCE is non-null when their initializers
     * call addMethod.
     */
    public static final SchwUserManagementDescriptor INSTANCE = new SchwUserManagementDescriptor();

    private SchwUserManagementDescriptor() {
        super(62, SchwUserManagementService.class);
    }

    public static final BeanMethod SCHW_GET_NEWT_TOKEN_DETAILS = INSTANCE.addMethod("getTokenDetailsFromNewt");
    /**
     * Six parameter classes in this order: String, VersionInfo, String, List, Map, String. The
     * List and Map are raw class literals with no element types.
     */
    public static final BeanMethod AUTHENTICATE_WORKFORCE_WITH_VERSION =
        INSTANCE.addMethod("authenticateWorkforceWithVersion", String.class, VersionInfo.class, String.class, List.class,
            Map.class, String.class);
    /**
     * The parameter order differs from the entry above: String, List, String, VersionInfo, String,
     * Map.
     */
    public static final BeanMethod CREATE_SESSION_FROM_SCHW_AUTH_CODE_WITH_VERSION =
        INSTANCE.addMethod("createSessionFromSchwabAuthCodeWithVersion", String.class, List.class, String.class,
            VersionInfo.class, String.class, Map.class);
    /**
     * This uses the same method name as the previous constant plus a trailing String, seven
     * classes against six, so it describes a separate overload.
     */
    public static final BeanMethod CREATE_SESSION_FROM_SCHW_AUTH_CODE_WITH_VERSION_AND_CLIENT_ID =
        INSTANCE.addMethod("createSessionFromSchwabAuthCodeWithVersion", String.class, List.class, String.class,
            VersionInfo.class, String.class, Map.class, String.class);
    /**
     * The third parameter is a primitive boolean, between String parameters.
     */
    public static final BeanMethod SYNC_SCHWAB_USER = INSTANCE.addMethod("synchronizeSchwUser", String.class, String.class,
        boolean.class, String.class);
    public static final BeanMethod REVOKE_SCHWAB_REFRESH_TOKEN = INSTANCE.addMethod("revokeSchwabRefreshToken", String.class);

    public static final BeanMethod SCHW_GET_EXTERNAL_ACCESS_TOKEN_FROM_REFRESH_TOKEN =
        INSTANCE.addMethod("schwGetExternalAccessTokenFromRefreshToken", String.class, String.class);

    public static final BeanMethod SCHW_GET_EAT_FROM_REFRESH_TOKEN =
        INSTANCE.addMethod("schwGetExternalAccessTokenFromRefreshToken", String.class, String.class);

    public static final BeanMethod SCHW_AUTHVERIFY_JWT = INSTANCE.addMethod("authVerifyJwt", String.class);

    /**
     * The constant name mentions a session check, but the registered method is
     * schwSessionBasedAuthCodeFromRefreshToken, with two String parameters.
     */
    public static final BeanMethod SCHW_SESSION_CHECK_AFTER_HOUR_FOR_SCHWAB_WEB = INSTANCE
        .addMethod("schwSessionBasedAuthCodeFromRefreshToken", String.class, String.class);

    public static final BeanMethod SCHW_GET_AUTH_CODE_FROM_REFRESH_TOKEN =
        INSTANCE.addMethod("schwGetAuthCodeFromRefreshToken", String.class, String.class);

    public static final BeanMethod SCHW_CLOSE_GUEST_PASS_USERS =
        INSTANCE.addMethod("closeGuestPassUsers", List.class, String.class);
    /**
     * Registered with no parameter classes, so it refers to a zero-argument method.
     */
    public static final BeanMethod SCHW_GET_GUEST_PASS_USERS =
        INSTANCE.addMethod("getGuestPassUsers");
    public static final BeanMethod REGISTER_GUEST_PASS_USER =
        INSTANCE.addMethod("registerGuestPassUser", String.class, String.class);
}
