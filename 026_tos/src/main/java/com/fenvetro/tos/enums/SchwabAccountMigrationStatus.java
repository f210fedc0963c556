/*
 * Lists the account migration states, each with display text in friendlyName. getStatusFromName
 * turns a constant name back into a state and maps null, empty or unrecognised names to
 * MIGRATION_STATUS_UNKNOWN instead of throwing.
 */
package com.fenvetro.tos.enums;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

@NonNls
public enum SchwabAccountMigrationStatus {

    REMAIN_ON_TDA ("Schwab Credential Creation Not Eligible"),
    CREDENTIAL_MIGRATION ("Schwab Credential Creation Eligible"),
    FORCE_CREDENTIAL_MIGRATION ("Schwab Credential Creation Required, Account Migrated"),
    POINT_TO_SCHW_TOS ("Schwab Credentials Created, Account Migrated"),
    SCHW_CREDENTIALS_CREATED_STAY_ON_TDA ("Schwab Credentials Created"),
    MIGRATION_STATUS_UNKNOWN("");

    public final String friendlyName;

    SchwabAccountMigrationStatus(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public static SchwabAccountMigrationStatus getStatusFromName(String name) {
        if (StringUtils.isEmpty(name))
            return MIGRATION_STATUS_UNKNOWN;
        try {
            // valueOf matches the exact constant name, not friendlyName. "REMAIN_ON_TDA" resolves,
            // but its friendlyName text falls to MIGRATION_STATUS_UNKNOWN.
            return SchwabAccountMigrationStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return MIGRATION_STATUS_UNKNOWN;
        }
    }

}
