/*
 * Describes which mobile settings of one user to delete, and can only be made through the nested
 * Builder. A delete method picks the case and fills platform and keys, build() validates that
 * combination, and the private constructor freezes it. A null platform or key list means the
 * request is not narrowed by that field, and toString shows such a field as "all".
 */
package com.fenvetro.tos.users;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.tags.MobilePlatform;
import com.fenvetro.tos.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeleteMobileSettingRequest implements Serializable {
    private static final long serialVersionUID = -8253900385806475463L;

    private final UserKey userKey;
    private final MobilePlatform mobilePlatform;
    private final List<String> keys;

    private DeleteMobileSettingRequest(@NotNull UserKey userKey, MobilePlatform mobilePlatform, List<String> keys) {
        this.userKey = userKey;
        this.mobilePlatform = mobilePlatform;
        // Wrapping stops callers of getKeys from changing the list, while null stays null so it
        // still means every key.
        this.keys = keys == null ? null : Collections.unmodifiableList(keys);
    }

    public UserKey getUserKey() {
        return userKey;
    }

    public List<String> getKeys() {
        return keys;
    }

    public MobilePlatform getMobilePlatform() {
        return mobilePlatform;
    }

    @Override
    public String toString() {
        return "DeleteMobileSettingRequest(" + "U#" + getUserKey() +
                ", keys: " + allIfNull(getKeys()) +
                ", platform: " + allIfNull(getMobilePlatform());
    }

    /**
     * Prints "all" for a null field, matching its meaning of no filter on that field.
     */
    private static String allIfNull(Object object) {
        return object != null ? object.toString() : "all";
    }

    public static class Builder {
        private final UserKey userKey;
        private MobilePlatform platform;
        private List<String> keys;
        /**
         * Null until a delete method is called, and validate() switches on it, so one must be
         * called before build().
         */
        private DeleteType type;

        private enum DeleteType {
            DELETE_BY_PLATFORM_KEYS,
            DELETE_BY_PLATFORM,
            DELETE_BY_KEYS,
            DELETE_ALL
        }

        public Builder(@NotNull UserKey userKey) {
            this.userKey = userKey;
        }

        /**
         * The keys are copied, so later changes to the caller's list do not reach the request.
         */
        public Builder deleteByPlatformAndKeys(@NotNull MobilePlatform platform, @NotNull List<String> keys) {
            this.type = DeleteType.DELETE_BY_PLATFORM_KEYS;
            this.platform = platform;
            this.keys = new ArrayList<>(keys);
            return this;
        }

        /**
         * Delete methods replace type but never clear the other field: deleteByKeys(k) followed by
         * deleteByPlatform(p) leaves keys set, so DELETE_BY_PLATFORM fails validation and build()
         * throws.
         */
        public Builder deleteByPlatform(@NotNull MobilePlatform platform) {
            this.type = DeleteType.DELETE_BY_PLATFORM;
            this.platform = platform;
            return this;
        }

        public Builder deleteByKeys(@NotNull List<String> keys) {
            this.type = DeleteType.DELETE_BY_KEYS;
            this.keys = new ArrayList<>(keys);
            return this;
        }

        public Builder deleteAll() {
            this.type = DeleteType.DELETE_ALL;
            return this;
        }

        public DeleteMobileSettingRequest build() {
            if (validate()) {
                return new DeleteMobileSettingRequest(userKey, platform, keys);
            } else {
                throw new IllegalArgumentException("Not a valid DeleteMobileSettingRequest");
            }
        }

        /**
         * Each case demands that the fields it filters on are set and the others are null. Key
         * lists must also pass the CollectionUtils.isEmpty check.
         */
        private boolean validate() {
            if (userKey == null) return false;

            switch (type) {
                case DELETE_BY_PLATFORM_KEYS:
                    return platform != null && !CollectionUtils.isEmpty(keys);

                case DELETE_BY_PLATFORM:
                    return platform != null && keys == null;

                case DELETE_BY_KEYS:
                    return platform == null && !CollectionUtils.isEmpty(keys);

                case DELETE_ALL:
                    return platform == null && keys == null;

                default:
                    throw new RuntimeException("Case missing from switch statement");
            }
        }
    }
}
