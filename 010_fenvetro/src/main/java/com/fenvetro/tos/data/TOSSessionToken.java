/*
 * Carries a login session's id, version info and server info plus an optional string-to-string
 * attribute map. It serializes through its own writeObject and readObject hooks instead of default
 * field serialization. The attribute map stays null until the first attribute is set, and both
 * getSessionAttributes and the stream format treat that null as having no attributes. The stream
 * layout is session id, a version-present flag, the server info object, the version info if
 * flagged, then an attribute-present flag with a count and key/value pairs. readObject must
 * consume these in exactly that order.
 */
package com.fenvetro.tos.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A session token that represents session parameters during logging in.
 **/
public class TOSSessionToken implements Serializable {
    private static final long serialVersionUID = -7954037984455081262L;
    private String sessionId;
    private VersionInfo versionInfo;
    private ServerInfo serverInfo;
    /**
     * Null means no attribute was ever set; setSessionAttribute creates the map on first use, so a
     * token without attributes writes only a false flag.
     */
    private Map<String, String> sessionAttributes;

    public TOSSessionToken(String sessionId, VersionInfo versionInfo, ServerInfo serverInfo) {
        this.sessionId = sessionId;
        this.versionInfo = versionInfo;
        this.serverInfo = serverInfo;
        this.sessionAttributes = null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public @NotNull Map<String, String> getSessionAttributes() {
        // Returns a read-only view of the live map, so later setSessionAttribute calls show
        // through it; callers never receive null.
        return sessionAttributes != null ? Collections.unmodifiableMap(sessionAttributes) : Collections.emptyMap();
    }

    public void setSessionAttribute(@NotNull String attributeName, @NotNull String value) {
        Objects.requireNonNull(attributeName, "Login session attribute name may not be null");
        Objects.requireNonNull(value, "Login session attribute value may not be null for " + attributeName);
        if (sessionAttributes == null) {
            sessionAttributes = new HashMap<>();
        }
        // An existing name is overwritten, so the last value set wins.
        sessionAttributes.put(attributeName, value);
    }

    /**
     * Merges into the existing attributes rather than replacing them; a null map does nothing, and
     * entries with a null key or value are skipped instead of reaching the null checks in
     * setSessionAttribute.
     */
    public void setSessionAttributes(Map<String, String> attributes) {
        if (attributes != null) {
            attributes.forEach((k, v) -> {
                if (k != null && v != null) {
                    setSessionAttribute(k, v);
                }
            });
        }
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // writeUTF throws on a null string, so sessionId must be set before the token is
        // serialized.
        s.writeUTF(sessionId);
        // The version flag is written before serverInfo but the version data after it; readObject
        // relies on this exact order.
        s.writeBoolean(versionInfo != null);
        s.writeObject(serverInfo);
        if (versionInfo != null) {
            versionInfo.writeObject(s);
        }
        s.writeBoolean(sessionAttributes != null);
        if (sessionAttributes != null) {
            // The count comes first so readObject knows how many key-then-value pairs to read.
            s.writeInt(sessionAttributes.size());
            for (Map.Entry<String, String> entry : sessionAttributes.entrySet()) {
                s.writeUTF(entry.getKey());
                s.writeUTF(entry.getValue());
            }
        }
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        sessionId = s.readUTF();
        boolean hasVersionInfo = s.readBoolean();
        serverInfo = (ServerInfo) s.readObject();
        if (hasVersionInfo) {
            versionInfo = new VersionInfo();
            versionInfo.readObject(s);
        } else {
            versionInfo = null;
        }

        boolean hasSessionInfo = s.readBoolean();
        if (hasSessionInfo) {
            sessionAttributes = new HashMap<>();
            int attributeCount = s.readInt();
            // A zero count leaves an empty but non-null map, which getSessionAttributes treats the
            // same as no attributes.
            while (attributeCount > 0) {
                sessionAttributes.put(s.readUTF(), s.readUTF());
                attributeCount--;
            }
        } else {
            sessionAttributes = null;
        }
    }
}
