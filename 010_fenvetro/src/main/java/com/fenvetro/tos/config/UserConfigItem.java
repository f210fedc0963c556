/*
 * Immutable value that describes a user configuration by type, name and an optional shared link.
 * Two items are equal when all three match, and hashCode is built from the same three fields.
 */
package com.fenvetro.tos.config;

import com.fenvetro.tos.enums.UserConfigurationType;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class UserConfigItem implements Serializable {

    private static final long serialVersionUID = 6334128317306610095L;

    private final UserConfigurationType type;
    private final String name;
    @Nullable private final String sharedLink;

    public UserConfigItem(UserConfigurationType type, String name, String sharedLink) {
        this.type = type;
        this.name = name;
        this.sharedLink = sharedLink;
    }

    public String getName() {
        return name;
    }

    public UserConfigurationType getType() {
        return type;
    }

    @Nullable
    public String getSharedLink() {
        return sharedLink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserConfigItem)) return false;
        UserConfigItem that = (UserConfigItem) o;
        // type is compared with ==, as for an enum. name is dereferenced, so equals requires a
        // non-null name, while sharedLink may be null on either side.
        return type == that.type &&
            name.equals(that.name) &&
            Objects.equals(sharedLink, that.sharedLink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, sharedLink);
    }

    @Override
    public String toString() {
        // A null sharedLink prints as 'null' inside the quotes.
        return "UserConfigItem{" +
            "type=" + type +
            ", name='" + name + '\'' +
            ", sharedLink='" + sharedLink + '\'' +
            '}';
    }
}
