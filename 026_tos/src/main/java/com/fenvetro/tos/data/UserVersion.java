/*
 * Pairs a user key with a version number and an optional delete version. The object is itself a
 * UserKey, built from the wrapped key's id and code, and it also keeps the wrapped key for
 * getUserkey.
 */
package com.fenvetro.tos.data;

/**
 * Lightweight DTO to represent user version using UserKey
 */
public class UserVersion extends UserKey {
    private static final long serialVersionUID = 6209529031430148026L;

    /**
     * Returns null or an exact UserVersion as it is. Any subclass is copied into a plain
     * UserVersion, so only the key and the two versions carry over.
     */
    public static UserVersion toUserVersion(UserVersion uv) {
        return uv == null || uv.getClass() == UserVersion.class ? uv : new UserVersion(uv);
    }

    private final UserKey userkey;
    protected final int version;
    protected final int deleteVersion;

    public UserVersion(UserVersion uv) {
        this(uv.getUserkey(), uv.getVersion(), uv.getDeleteVersion());
    }

    public UserVersion(UserKey uk, int version) {
        this(uk, version, -1);
    }

    public UserVersion(UserKey uk, int version, int deleteVersion) {
        super(uk.getUserId(), uk.getUserCode());
        this.userkey = uk;
        this.version = version;
        this.deleteVersion = deleteVersion;
    }

    public UserKey getUserkey() {
        return userkey;
    }

    public int getVersion() {
        return version;
    }

    public int getDeleteVersion() {
        return deleteVersion;
    }

    @Override
    public String toString() {
        // With user_id 5 and version 3, a deleteVersion of -1 gives "U#5<3> code" and a
        // deleteVersion of 7 gives "U#5<3, 7> code".
        return "U#" + user_id + "<" + version + (deleteVersion != -1 ? ", " + deleteVersion : "") + "> " + user_code;
    }

}
