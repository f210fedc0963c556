/*
 * Describes a change to one user's configuration: the user id and version, the kind of change, and
 * the sets of modified and deleted keys. The public constructor unpacks a UserVersion into id and
 * version and delegates to the private one, which hands the id to UserMessageBase and copies both
 * key sets. Getters return read-only views, so neither the caller nor a receiver can alter the
 * stored sets.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class UserConfigurationMessage extends UserMessageBase {
    private static final long serialVersionUID = -1531894306786655107L;

    private final int userVersion;
    private final UserConfigurationType type;
    private final Set<String> modifiedKeys;
    private final Set<String> deletedKey;

    public UserConfigurationMessage(UserVersion userVersion, UserConfigurationType type,
                                     @NotNull Set<String> modifiedKeys, @NotNull Set<String> deletedKey) {
        this(userVersion.getUserId(), userVersion.getVersion(), type, modifiedKeys, deletedKey);
    }

    private UserConfigurationMessage(int userId, int userVersion, UserConfigurationType type,
                                     @NotNull Set<String> modifiedKeys, @NotNull Set<String> deletedKey) {
        super(userId);
        this.userVersion = userVersion;
        this.type = type;
        // Copying into fresh HashSets keeps later changes to the caller's sets out of this
        // message; a null set throws NullPointerException here despite the @NotNull marking.
        this.modifiedKeys = new HashSet<>(modifiedKeys);
        this.deletedKey = new HashSet<>(deletedKey);
    }

    public Set<String> getDeletedKeys() {
        return Collections.unmodifiableSet(deletedKey);
    }

    public int getUserVersion() {
        return userVersion;
    }

    public UserConfigurationType getType() {
        return type;
    }

    public Set<String> getModifiedKeys() {
        return Collections.unmodifiableSet(modifiedKeys);
    }

    @Override
    public String toString() {
        // The same limit is passed for both sets, and the full sizes are printed beside the
        // limited value strings, so a large set still shows its true count.
        int limit = 10;
        String modifiedKeysValuesString = CollectionUtils.getLimitedCollectionValuesString(modifiedKeys, limit);
        String deletedKeyValuesString = CollectionUtils.getLimitedCollectionValuesString(deletedKey, limit);

        return "UserConfigurationMessage{" +
                "userVersion=" + userVersion +
                ", type=" + type +
                ", modifiedKeys=" + modifiedKeys.size() + ", modifiedKeys values:" + modifiedKeysValuesString +
                ", deletedKey=" + deletedKey.size() + ", deletedKey values:" + deletedKeyValuesString +
                '}';
    }
}
