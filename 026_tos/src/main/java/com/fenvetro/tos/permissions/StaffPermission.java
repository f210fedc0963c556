/*
 * Defines staff permissions that can imply other permissions. A constant declared with implied
 * permissions keeps them in an unmodifiable set, and implies answers true only for an ALLOW check
 * against one of those direct members. Constants declared without a description get one derived
 * from their identifier. The reported context depends on whether anything is implied: plain
 * constants use their own full name, while implying constants share tos.staff. implies does not
 * recurse, so CONTROL_PERMISSIONS matches its four listed members but not anything those members
 * might imply.
 */
package com.fenvetro.tos.permissions;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.ImplyingPermission;
import com.fenvetro.security.auth.permissions.Permission;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A set of staff permissions. Having a permission implies having all the implied permissions.
 */
public enum StaffPermission implements ImplyingPermission {
    BASIC_ADMIN_ACCESS("Basic administrative access"),
    ACCESS_TRADE_DESK("Access \"Trade Desk\" panel"),
    ACCESS_RISK_MONITOR("Access \"Risk Monitor\" panel"),
    ACCESS_GLOBAL_PARAMETERS("Access \"Global Parameters\" panel"),
    EDIT_ACCESS_TRADE_CONTROL("Edit access to Trade Control functionality"),
    VIEW_ACCESS_TRADE_CONTROL("View access to Trade Control functionality"),
    ACCESS_SYMBOL_EDITOR("Access \"Symbol Editor\" panel"),
    ACCESS_SCHEDULE_CONTROL("Access \"Schedule Control\" panel"),
    ACCESS_FEE_SCHEDULE("Access \"Fee Schedule\" panel"),
    ACCESS_USER_SECURITY("Access \"User Security\" panel"),
    ACCESS_SYSTEM_WATCH_LISTS("Access \"System Watchlists\" panel"),
    ACCESS_SCANNER_CRITERIA("Access \"System thinkScripts\" panel"),
    ACCESS_TRANSACTION_SELECTOR("Access \"Transaction Selector\" panel"),
    ACCESS_QUARANTINE("Access \"Quarantine\" panel"),
    ACCESS_POSITION_ADJUSTMENT("Access \"Position Adjustment\" panel"),
    ACCESS_MESSAGE_COMPOSER("Access \"Message Composer\" panel"),
    ACCESS_AUTH_ACTIVITIES("Access \"Authentication Activities\" panel"),
    ACCESS_ORDER_EXT_STATE("Access \"Order External State\" panel"),
    ACCESS_ACCOUNT_SYNC_PROFILE("Access \"Account Sync Profile\" panel"),
    ACCESS_HOME_SCREEN("Access \"Home Screen Config\" panel"),
    ACCESS_MARGINABLE_SYMBOL_CONTROL("Access \"Marginable Symbols Control\" panel"),
    ACCESS_BORROW_CONTROL("Access \"Borrow Control\" panel"),
    ACCESS_SEMINAR_CONVERTER("Access \"Seminar Converter\" panel"),
    ACCESS_AUDITS("Access \"Audits\" panel"),
    ACCESS_TOSSC_MANAGEMENT("Access \"Sharing Center Management\" panel"),
    ACCESS_TIME_AND_SALES_DATA("Access \"Time and Sales\" panel"),
    ACCESS_EXECUTION_SCANNER("Access \"Execution Scanner Setup\" panel"),
    EDIT_TWO_FACTOR_DEVICES("Edit \"2-Factor Authentication\" panel"),
    VIEW_FX_FINANCING_RATES("View \"Overnight Rates\" panel and FX Financing profiles"),
    /**
     * A constant can only pass constants declared above it as implied permissions. Naming a later
     * constant here would be an illegal forward reference and fail to compile.
     */
    EDIT_FX_FINANCING_RATES("Edit \"Overnight Rates\" panel and FX Financing profiles", VIEW_FX_FINANCING_RATES),
    CONTROL_GENERAL_PERMISSIONS("Control general user permissions"),
    CONTROL_QUOTE_PERMISSIONS("Control quote permissions"),
    CONTROL_CHAT_PERMISSIONS("Control chat user permissions"),
    CONTROL_CLIENTMUX("Control clientmux"),
    MANAGE_FORCE_TAGS("Manage force order tags"),
    CREATE_ADMIN_ALERT("Create admin time and event alerts"),
    CONTROL_SUPPORT_PERMISSIONS("Control support chat permissions"),
    CONTROL_ROLE_PERMISSIONS("Control role permissions"),
    /**
     * With four implied members, CONTROL_PERMISSIONS returns true from implies for any of those
     * four under ALLOW. Its context becomes tos.staff instead of tos.staff.CONTROL_PERMISSIONS.
     */
    CONTROL_PERMISSIONS("Control user permissions", CONTROL_GENERAL_PERMISSIONS, CONTROL_CHAT_PERMISSIONS, CONTROL_SUPPORT_PERMISSIONS, CONTROL_QUOTE_PERMISSIONS),
    CONTROL_CREDENTIALS("Control user credentials"),
    /**
     * Uses the no-argument constructor, so the description is derived as "Process executions". The
     * name tos.staff.PROCESS_EXECUTIONS is also its context.
     */
    PROCESS_EXECUTIONS,
    CREATE_ACCOUNT,
    VIEW_ACCOUNT_NOTES,
    VIEW_BILLINGS,
    /**
     * Goes through the StaffPermission-varargs constructor, which passes a null description along.
     * The result is the description "Edit billings" with VIEW_BILLINGS as the only implied member.
     */
    EDIT_BILLINGS(VIEW_BILLINGS),
    VIEW_MARGIN_PROFILES,
    EDIT_MARGIN_PROFILES(VIEW_MARGIN_PROFILES),
    MAKE_CASH_CONVERSION,
    USE_EXTERNAL_SERVICES,
    CHAT_STAFF_MANAGEMENT,
    REGISTER_USER,
    FIND_INSTRUMENTS_FOR_PRICING,
    FIND_ACCOUNTS_FOR_EXPIRATION,
    GET_NON_CASH_BALANCES_SNAPSHOT,
    GET_DAYTRADING_PARAMETERS,
    FIND_CONVERSION_RATES_FOR_PRICING,
    SECURITIES_GET_TRADED_MANUAL_INSTRUMENTS("Securities: Get traded manual instruments"),
    SECURITIES_CHECK_INSTRUMENTS("Securities: Check instruments"),
    SECURITIES_UPDATE_OPTIONS("Securities: Update options"),
    SECURITIES_LOOKUP_PRODUCTS("Securities: Lookup products"),
    SECURITIES_GET_OPRA_UNDERLYINGS("Securities: Get OPRA underlyings"),
    SECURITIES_UPDATE_RBM_PARAMETERS("Securities: Update RBM parameters"),
    SECURITIES_UPDATE_SPAN_OVERRIDES("Securities: Update SPAN overrides"),
    GET_INSTRUMENT_OVERRIDES,
    UPDATE_INSTRUMENT_OVERRIDES,
    UPDATE_INSTRUMENT_STATUSES,
    GET_ORDER_DETAILS,
    LOOKUP_ORDERS,
    LOOKUP_BUNCHING,
    LOOKUP_USERS,
    /**
     * An explicit description keeps the abbreviation in capitals; the derived one would be "View
     * users ssn".
     */
    VIEW_USERS_SSN("View users SSN"),
    CREATE_ORDER_STATUS_REQUESTS,
    UPDATE_ACCOUNT_SYNC_DATA,
    VIEW_ACCOUNT_AUDITS("View account audits"),
    CHANGE_OPTION_APPROVAL_LEVELS("Change option approval levels"),
    MAKE_BP_ADJUSTMENT("Make BP adjustment"),
    ADJUST_ACCOUNT_INITIAL_VALUES_AND_RUNNING_VALUES("Accounts: Adjust Initial Values and Running Values"),
    REMOVE_ROUTING_SCHEME("Remove routing scheme"),
    CONTROL_FEATURE_PERMISSIONS("Control feature permissions"),
    PERFORM_ACCOUNT_RISKS_REVIEW("Perform account risks review"),
    CONTROL_RISK_MONITOR_QUERIES("Control risk monitor queries"),
    EDIT_ICALENDAR("Edit \"iCalendar\""),
    FORCE_ORDER("Force Order"),
    CONTROL_TRADE_LIMITS_TDW("Control Trade Limits for TDW accounts"),
    CONTROL_TRADE_LIMITS_SG("Control Trade Limits for SG accounts"),
    CONTROL_TRADE_LIMITS_HK("Control Trade Limits for HK accounts"),
    MARGIN_SELLOUT_ORDER("Margin Sell-Out order"),
    TDAU_SETTINGS_PERMISSION("Contest demo accounts control"),
    MODERATE_WATCH_LISTS("Moderate other users watchlists"),
    SPECIFY_AUTH_METHOD_FOR_ADMINS("Specify authentication method for admins"),
    CAN_RELEASE_OWN_ORDERS("Can release own order from manual review"),
    /**
     * Both transfer constants imply ACCESS_TRANSACTION_SELECTOR, and each builds its own set
     * containing it.
     */
    PERFORM_TRANSFER("Perform Transfer", ACCESS_TRANSACTION_SELECTOR),
    PERFORM_FOREX_TRANSFER("Perform Forex Transfer", ACCESS_TRANSACTION_SELECTOR),
    CONTROL_ADMIN_CREDENTIALS("Control Admin Credentials"),
    WRITE_THINKSTUFF("Write to Trade Flash feed"),
    VIEW_DISCLOSURES("View Disclosures"),
    EDIT_DISCLOSURES("Edit Disclosures", VIEW_DISCLOSURES),
    VIEW_AUTO_LIQUIDATION("View \"FX Auto Liquidator\" panel"),
    EDIT_AUTO_LIQUIDATION("Edit \"FX Auto Liquidator\" panel", VIEW_AUTO_LIQUIDATION),
    EDIT_EQUITY_SETTLEMENT_TIME("Edit Equity Settlement Time"),
    VIEW_DRAWINGS_SYNC("View Drawings Sync"),
    ACCESS_CHART_DESCRIBER("Access \"Chart Describer\" panel"),
    MANAGE_SUPPORT_HOURS("Manage Support Hours"),
    VIEW_CHAT_STATISTICS("View \"Chat Statistics\" panel"),
    ACCESS_USER_PREFERENCE_MIGRATION("Access \"User Preference Migration\""),
    CONTROL_UMDR_OFFSETS("Control UMDR offsets"),
    ACCESS_SYSTEM_CHARTS("Access \"System TOS Charts\" panel"),
    SYMBOL_EDITOR_INSTRUMENT_EDIT_IDS("Edit symbol editor ids"),
    ACCOUNT_SELECTOR_CHECKBOX("Account Selector: orange checkbox visible"),
    ;
    /**
     * A prefix shared by all permission names in this enum.
     */
    private static final String PREFIX = "tos.staff.";

    /**
     * Custom context for this permission.
     */
    public static final String CONTEXT = "tos.staff";

    /**
     * Either Collections.emptySet or an unmodifiable wrapper, so attempts to modify it throw
     * UnsupportedOperationException. implies reads it for membership.
     */
    private final Set<Permission> implied;
    private final String description;
    private final String permissionName;
    /**
     * Holds the permission's own full name when nothing is implied, and CONTEXT otherwise;
     * getContext returns it as is.
     */
    private final String context;

    /**
     * Passes a null description so that the main constructor derives one. A StaffPermission array
     * is also a Permission array, so the implied array is handed over unchanged.
     */
    private StaffPermission(StaffPermission... implied) {
        this(null, implied);
    }

    /**
     * The cast makes null bind to the description parameter of the String-first constructor, which
     * then receives an empty implied array. Without the cast, null would be taken as the entire
     * array of the StaffPermission-varargs constructor.
     */
    private StaffPermission() {
        this((String) null);
    }

    /**
     * Derivation example: CREATE_ACCOUNT becomes "CREATE ACCOUNT" and then "Create account". A
     * null implied array is treated the same as an empty one.
     */
    private StaffPermission(String description, Permission... implied) {
        permissionName = PREFIX + name();
        // Without an explicit description, one is derived from the constant name
        this.description = description != null ? description : capitalize(name().replace('_', ' '));
        // The empty case keeps a per-constant context, so a plain permission is checked in a
        // context that no other constant shares.
        if (implied == null || implied.length == 0) {
            this.implied = Collections.emptySet();
            context = permissionName;
        } else {
            // Copying into a HashSet drops duplicate entries, and later changes to the source
            // array do not reach the set. Membership uses equals, which for enum constants means
            // identity.
            this.implied = Collections.unmodifiableSet(new HashSet<Permission>(Arrays.asList(implied)));
            context = CONTEXT;
        }
    }

    /**
     * Keeps the first character unchanged and lowercases the rest. An empty string would throw,
     * but enum identifiers are never empty.
     */
    private static String capitalize(String description) {
        return description.substring(0, 1) + description.substring(1).toLowerCase();
    }

    @Override
    public String getName() {
        return permissionName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns false for any Access other than ALLOW even when the permission is listed, and false
     * for anything not directly in the set. Example: EDIT_DISCLOSURES.implies(VIEW_DISCLOSURES,
     * ALLOW) is true, while the same call with a different access value is false.
     */
    @Override
    public boolean implies(Permission permission, Access access) {
        return access == Access.ALLOW && implied.contains(permission);
    }

    /**
     * The value is fixed in the constructor, either the full name or tos.staff.
     */
    @Override
    public String getContext() {
        return context;
    }
}
