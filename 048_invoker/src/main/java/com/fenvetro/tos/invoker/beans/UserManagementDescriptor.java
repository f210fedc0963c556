/*
 * Describes the callable methods of UserManagementService as BeanMethod handles, one for each
 * service method and signature. A single private instance is created first. Each public static
 * field then calls addMethod on it with the service method's name and its parameter types in
 * order, so the whole table is built once, when the class is first initialised. Callers refer to a
 * constant such as GET_PROFILE instead of spelling out a method name and argument types
 * themselves. The constructor binds the descriptor to the service class under the numeric code
 * 0x11.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.security.auth.data.AuthenticationInfoFilter;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.config.ReceivedConfigItem;
import com.fenvetro.tos.config.UserConfigData;
import com.fenvetro.tos.config.UserConfigItem;
import com.fenvetro.tos.data.AdminUser;
import com.fenvetro.tos.data.ChangeAuthenticationMethodRequest;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.data.ErrorReportFilter;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserProfile;
import com.fenvetro.tos.data.VersionInfo;
import com.fenvetro.tos.data.tags.MobilePlatform;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.users.DeleteMobileSettingRequest;
import com.fenvetro.tos.users.UserManagementService;
import com.fenvetro.tos.users.session.SessionDeviceType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private, so INSTANCE is the only instance, and every entry it holds comes
 * from the static field initialisers below.
 */
public class UserManagementDescriptor extends BeanDescriptor {

    /** Instance of {@link UserManagementDescriptor}. */
    public static final UserManagementDescriptor INSTANCE = new UserManagementDescriptor();

    /**
     * Static fields initialise in textual order, so INSTANCE must stay declared above this first
     * addMethod call. If it were moved below, it would still be null here and class initialisation
     * would fail with a NullPointerException. Touching any constant in this class runs every
     * addMethod call, in declaration order.
     */
    public static final BeanMethod GET_PROFILE = INSTANCE.addMethod("getProfile", UserKey.class);
    public static final BeanMethod UPDATE_PROFILE = INSTANCE.addMethod("updateProfile", UserProfile.class);
    public static final BeanMethod ADMIN_USERS = INSTANCE.addMethod("adminUsers");
    /**
     * int.class and Integer.class are distinct Class objects, so this entry names an int
     * parameter, not an Integer. The same holds for the boolean.class and long.class literals
     * further down.
     */
    public static final BeanMethod GET_USER_ROLES = INSTANCE.addMethod("getUserRoles", int.class);
    public static final BeanMethod GET_ALL_USER_ROLES = INSTANCE.addMethod("getAllUserRoles");
    /**
     * The registered name is "register", not the field's name; only the string and the type list
     * identify the method. The seven types are a String, a MaskedString, two more Strings, a
     * Collection and two booleans, in that order.
     */
    public static final BeanMethod REGISTER_NEW_ADMIN = INSTANCE.addMethod(
        "register", String.class, MaskedString.class, String.class,
        String.class, Collection.class, boolean.class, boolean.class);
    public static final BeanMethod UPDATE_ADMIN_USER = INSTANCE.addMethod("update", AdminUser.class);
    /**
     * "changePassword" is registered twice. This form takes two MaskedStrings and a String, while
     * CHANGE_USER_PASSWORD takes an int and a MaskedString. Since the name is shared, only these
     * parameter lists keep the two handles apart, so editing either list can make them collide or
     * stop matching a real overload.
     */
    public static final BeanMethod CHANGE_ADMIN_PASSWORD = INSTANCE.addMethod(
        "changePassword", MaskedString.class, MaskedString.class, String.class);
    public static final BeanMethod CHANGE_USER_PASSWORD = INSTANCE.addMethod(
        "changePassword", int.class, MaskedString.class);
    public static final BeanMethod GET_USER_PROPERTIES = INSTANCE.addMethod("getUserProperties", UserKey.class);
    /**
     * Map.class and Collection.class are raw class literals, so the registered signature records
     * no key, value or element types; the contents of the map are not described here.
     */
    public static final BeanMethod UPDATE_USER_PROPERTIES = INSTANCE.addMethod(
        "updateUserProperties", UserKey.class, Map.class);
    public static final BeanMethod RESOLVE_USER_KEY = INSTANCE.addMethod("resolveUserKey", UserKey.class);
    public static final BeanMethod GET_USER_KEY = INSTANCE.addMethod("getUserKey", int.class);
    /**
     * This nine-parameter signature has Strings in second and eighth place. Because they share a
     * type, the list here fixes only their positions, not which String carries which value.
     */
    public static final BeanMethod UPDATE_USER = INSTANCE.addMethod(
        "updateUser",
        UserKey.class,
        String.class,
        UserStatus.class,
        int.class,
        SupportDepartment.class,
        UserSegment.class,
        OrderManagementSystem.class,
        String.class,
        boolean.class
    );

    public static final BeanMethod GET_USER_PERMISSIONS = INSTANCE.addMethod("getUserPermissions", UserKey.class);
    public static final BeanMethod UPDATE_USER_PERMISSIONS = INSTANCE.addMethod(
        "updateUserPermissions", UserKey.class, Map.class);
    public static final BeanMethod SEND_TRANSMIT_IS_UP = INSTANCE.addMethod("sendTransmitIsUp");
    public static final BeanMethod GET_USER_REGISTRATION_DATE = INSTANCE.addMethod("getUserRegistrationDate");
    public static final BeanMethod SAVE_ERROR_REPORT = INSTANCE.addMethod("saveErrorReport", ErrorReport.class);
    public static final BeanMethod CHANGE_AUTHENTICATION_METHOD = INSTANCE.addMethod(
        "changeAuthenticationMethod", ChangeAuthenticationMethodRequest.class);
    /**
     * This is the first of two "getUserConfigurationKeys" entries. It takes a single
     * UserConfigurationType, while GET_USER_CONFIG_KEYS near the end takes a Collection in that
     * slot, so the second parameter type is the only difference between them.
     */
    public static final BeanMethod GET_USER_CONFIG_KEYS_SINGLE_TYPE = INSTANCE.addMethod(
        "getUserConfigurationKeys", UserKey.class, UserConfigurationType.class);
    public static final BeanMethod GET_USER_CONFIGS = INSTANCE.addMethod(
        "getUserConfigurations", UserKey.class, UserConfigurationType.class, Collection.class);
    public static final BeanMethod UPDATE_USER_CONFIGS = INSTANCE.addMethod(
        "updateUserConfigurations", UserKey.class, UserConfigurationType.class, Map.class);
    public static final BeanMethod DELETE_USER_CONFIGS = INSTANCE.addMethod(
        "deleteUserConfigurations", UserKey.class, UserConfigurationType.class, Collection.class);
    public static final BeanMethod UPDATE_USER_ROLES = INSTANCE.addMethod(
        "updateUserRoles", UserKey.class, Collection.class);
    public static final BeanMethod CREATE_ROLE = INSTANCE.addMethod(
        "createRole", String.class);
    public static final BeanMethod DELETE_ROLE = INSTANCE.addMethod(
        "deleteRole", int.class);
    public static final BeanMethod GET_ALL_DOMAINS = INSTANCE.addMethod("getAllDomains");

    /**
     * Two Strings, in order; their meaning is not visible from the types.
     */
    public static final BeanMethod CLOSE_SESSION = INSTANCE.addMethod("closeSession", String.class, String.class);
    public static final BeanMethod SEARCH_AUTHENTICATION_INFOS = INSTANCE.addMethod(
        "searchAuthenticationInfos", AuthenticationInfoFilter.class);
    public static final BeanMethod GET_AUTHENTICATION_INFOS_BY_IDS = INSTANCE.addMethod(
        "getAuthenticationInfosByIds", Collection.class);
    public static final BeanMethod GET_SESSION_IDS_SINCE = INSTANCE.addMethod(
        "getSessionIdsSince", long.class);

    public static final BeanMethod UNLOCK_USER_GUI = INSTANCE.addMethod("unlockUserGui", MaskedString.class);
    public static final BeanMethod UPDATE_USER_ROLES_AND_PERMISSIONS = INSTANCE.addMethod(
        "updateUserRolesAndPermissions", UserKey.class, Collection.class, Map.class);

    /**
     * The zipped variants repeat the argument lists of GET_USER_CONFIGS and UPDATE_USER_CONFIGS
     * exactly; they are separated only by method name.
     */
    public static final BeanMethod GET_USER_ZIPPED_CONFIGS = INSTANCE.addMethod(
        "getUserZippedConfigurations", UserKey.class, UserConfigurationType.class, Collection.class);
    public static final BeanMethod UPDATE_USER_ZIPPED_CONFIGS = INSTANCE.addMethod(
        "updateUserZippedConfigurations", UserKey.class, UserConfigurationType.class, Map.class);
    public static final BeanMethod UPDATE_USER_ZIPPED_CONFIG = INSTANCE.addMethod(
        "updateUserZippedConfiguration", UserKey.class, UserConfigData.class);

    public static final BeanMethod GET_RECEIVED_USER_CONFIGS = INSTANCE.addMethod(
        "getReceivedUserConfiguration", UserKey.class);
    /**
     * The field is called BLANK_RECEIVED_USER_CONFIG, but the method it names is
     * "clearReceivedUserConfiguration".
     */
    public static final BeanMethod BLANK_RECEIVED_USER_CONFIG = INSTANCE.addMethod(
        "clearReceivedUserConfiguration", UserKey.class, UserConfigItem.class);

    /**
     * The three version-aware session entries all carry a VersionInfo, a List and a Map, but
     * VersionInfo sits third here, second in AUTHENTICATE_TWO_FACTOR_WITH_VERSION and fourth in
     * CREATE_SESSION_FROM_ACCESS_TOKEN_WITH_VERSION, so the lists cannot be copied between them.
     */
    public static final BeanMethod AUTHENTICATE_WITH_VERSION = INSTANCE.addMethod(
        "authenticateWithVersion", String.class, MaskedString.class,
        VersionInfo.class, String.class, List.class, Map.class);
    public static final BeanMethod AUTHENTICATE_TWO_FACTOR_WITH_VERSION = INSTANCE.addMethod(
        "authenticateTwoFactorWithVersion", String.class, VersionInfo.class, List.class, Map.class);
    public static final BeanMethod CREATE_SESSION_FROM_ACCESS_TOKEN_WITH_VERSION = INSTANCE.addMethod(
        "createSessionFromAccessTokenWithVersion",
        String.class, List.class, String.class,
        VersionInfo.class, String.class, Map.class
    );
    public static final BeanMethod REPORT_TWO_FACTOR_REQUEST_CANCELED = INSTANCE.addMethod(
        "reportTwoFactorRequestCanceled", String.class);


    /**
     * The password and token validators share a String, String prefix and end in a List; the
     * password form adds a MaskedString before the List.
     */
    public static final BeanMethod VALIDATE_PASSWORD_CREDENTIALS = INSTANCE.addMethod(
        "validatePasswordCredentials", String.class, String.class, MaskedString.class, List.class);
    public static final BeanMethod VALIDATE_TOKEN_CREDENTIALS = INSTANCE.addMethod(
        "validateTokenCredentials", String.class, String.class, List.class);
    public static final BeanMethod RENEW_REFRESH_TOKEN = INSTANCE.addMethod(
        "renewRefreshToken", String.class, String.class, List.class);

    public static final BeanMethod UPDATE_PERMISSIONS = INSTANCE.addMethod("updatePermissions", Map.class);

    public static final BeanMethod GET_USER_RECEIVED_ITEMS = INSTANCE.addMethod(
        "getUserReceivedItems");
    /**
     * The field names ADD_ and DELETE_USER_RECEIVED_ITEMS are plural, but the registered methods
     * "addUserReceivedItem" and "deleteUserReceivedItem" each take a single ReceivedConfigItem.
     */
    public static final BeanMethod ADD_USER_RECEIVED_ITEMS = INSTANCE.addMethod(
        "addUserReceivedItem",
        ReceivedConfigItem.class
    );
    public static final BeanMethod DELETE_USER_RECEIVED_ITEMS = INSTANCE.addMethod(
        "deleteUserReceivedItem",
        ReceivedConfigItem.class
    );

    public static final BeanMethod SET_USER_RECEIVED_LINEAGE_SUBSCRIPTION = INSTANCE.addMethod(
        "setLineageSubscription",
        String.class, boolean.class
    );

    public static final BeanMethod DELETE_USER_RECEIVED_LINEAGE = INSTANCE.addMethod(
        "deleteUserLineage",
        String.class
    );

    public static final BeanMethod REQUEST_ERROR_REPORT = INSTANCE.addMethod("requestErrorReport", int.class);
    public static final BeanMethod FIND_ERROR_REPORTS = INSTANCE.addMethod("findErrorReports", ErrorReportFilter.class);
    public static final BeanMethod GET_ATTACHMENT = INSTANCE.addMethod("getAttachment", int.class);
    public static final BeanMethod REJECT_ERROR_REPORT_REQUEST = INSTANCE.addMethod("rejectErrorReportRequest", int.class);
    public static final BeanMethod ACCEPT_ERROR_REPORT_REQUEST = INSTANCE.addMethod("acceptErrorReportRequest", int.class);

    public static final BeanMethod REQUEST_LAST_USER_SESSION = INSTANCE.addMethod(
        "requestLastUserSession", UserKey.class, SessionDeviceType.class);
    /**
     * The live-session entry takes the same UserKey and SessionDeviceType as
     * REQUEST_LAST_USER_SESSION, plus a trailing primitive long.
     */
    public static final BeanMethod REQUEST_LIVE_USER_SESSION = INSTANCE.addMethod(
        "requestLiveUserSession", UserKey.class, SessionDeviceType.class, long.class);

    public static final BeanMethod GET_NGOMS_USER_PERMISSIONS = INSTANCE.addMethod(
        "getNgOmsUserPermissions", UserKey.class, String.class);

    public static final BeanMethod LOAD_MOBILE_USER_SETTINGS = INSTANCE.addMethod("loadMobileSettings",
        UserKey.class, MobilePlatform.class);
    /**
     * Saving takes the same UserKey and MobilePlatform as loading, followed by a raw Map and a
     * String.
     */
    public static final BeanMethod SAVE_MOBILE_USER_SETTINGS = INSTANCE.addMethod("saveMobileSettings",
        UserKey.class, MobilePlatform.class, Map.class, String.class);
    public static final BeanMethod DELETE_MOBILE_USER_SETTINGS = INSTANCE.addMethod("deleteMobileSettings",
        DeleteMobileSettingRequest.class, String.class);

    /**
     * This is the second "getUserConfigurationKeys" entry (see GET_USER_CONFIG_KEYS_SINGLE_TYPE).
     * A Collection takes the place of the single UserConfigurationType.
     */
    public static final BeanMethod GET_USER_CONFIG_KEYS = INSTANCE.addMethod("getUserConfigurationKeys",
        UserKey.class, Collection.class);

    public static final BeanMethod REGISTER_AND_GET_TWO_FACTOR_PASSCODE = INSTANCE.addMethod(
        "registerAndGetTwoFactorPasscode", String.class, String.class);
    public static final BeanMethod GET_SESSION_AUTH_INFO = INSTANCE.addMethod(
        "getSessionAuthInfo", String.class);

    /**
     * The superclass receives the code 0x11 and UserManagementService.class.
     * UserPermissionManagementDescriptor passes the same service class under 0x3A, so the service
     * class alone does not single out one descriptor.
     */
    private UserManagementDescriptor() {
        super(0x11, UserManagementService.class);
    }
}
