package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.AccountPermissionProperties;

/**
 * Holder for messages with {@link AccountPermissionProperties}
 */
public interface AccountPermissionPropertiesHolder {

    /**
     * @return permissions properties of related account
     */
    AccountPermissionProperties getPermissionProperties();
}
