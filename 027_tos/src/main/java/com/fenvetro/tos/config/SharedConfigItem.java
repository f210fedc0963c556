/*
 * Immutable, serializable metadata for one shared configuration as listed to users: id, timestamp,
 * name, notes, owner identity, type, link and lineage. equals and hashCode use the id alone, so
 * two instances with the same id but different notes compare equal. getUrl and getLineageId both
 * derive their values from link.
 */
package com.fenvetro.tos.config;

import com.fenvetro.security.auth.AuthUtils;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class SharedConfigItem implements Serializable {
    private static final long serialVersionUID = 201304021928L;
    public static final String SCHWAB_PREFIX = "!";
    /**
     * Matches, as a whole string, an optional leading exclamation mark followed by one or more
     * ASCII letters or digits. For example, "!ab12" and "ab12" match but "ab-12" does not.
     */
    public static final String LINK_REGEX = "\\!?[a-zA-Z0-9]+"; // leading symbol is optional
    public static final String URL_HOST = "tos.mx";
    public static final String URL_PREFIX = "http://" + URL_HOST + "/";
    public static final String HTTPS_URL_PREFIX = "https://" + URL_HOST + "/";

    private final long id;
    private final long timestamp;
    private final String shareName;
    private final String notes;
    private final String userName; // user friendly user name
    private final int userId;
    private final String tosLoginName;
    private final String domainCode;
    private final String link;
    private final SharedConfigType type;
    private final boolean isHidden;
    private final SharedOrderType orderType;
    private final String lineageId;

    public SharedConfigItem(long id, long timestamp, String shareName, String notes, String userName,
                            int userId, String tosLoginName, String domainCode, SharedConfigType type,
                            String link, boolean isHidden, SharedOrderType orderType, String lineageId) {
        this.id = id;
        this.timestamp = timestamp;
        this.userName = userName;
        this.notes = notes;
        this.shareName = shareName;
        this.userId = userId;
        this.tosLoginName = tosLoginName;
        this.domainCode = domainCode;
        this.type = type;
        this.isHidden = isHidden;
        this.link = link;
        this.orderType = orderType;
        this.lineageId = lineageId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getShareName() {
        return shareName;
    }

    public String getNotes() {
        return notes;
    }

    public SharedOrderType getOrderType() {
        return orderType;
    }

    /**
     * Despite the name, this copies every field into a new item with only notes replaced. This
     * instance is unchanged, so callers must use the returned object.
     */
    public SharedConfigItem setNotes(String notes) {
        return new SharedConfigItem(id, timestamp, shareName, notes, userName, userId, tosLoginName, domainCode,
                type, link, isHidden, orderType, lineageId);
    }

    /**
     * Not the raw stored login: combines domainCode and tosLoginName through
     * AuthUtils.makeQualifiedLogin.
     */
    public String getTOSLoginName() {
        return AuthUtils.makeQualifiedLogin(domainCode, tosLoginName);
    }

    /**
     * Checks only the raw tosLoginName for null. An empty string counts as present, and domainCode
     * is not considered.
     */
    public boolean isLoginEmpty() {
        return tosLoginName == null;
    }

    public SharedConfigType getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return URL_PREFIX + link;
    }

    public String getLink() {
        return link;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public String getLineageId() {
        // An item with no stored lineage id reports its own link instead, so callers get a
        // non-null key whenever link is set.
        return lineageId == null ? link : lineageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SharedConfigItem)) {
            return false;
        }
        SharedConfigItem that = (SharedConfigItem) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, consistent with
        // equals comparing id only. For example, id 4294967297 (high 1, low 1) hashes to 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return new ReflectionToStringBuilder(this).toString();
    }
}
