package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * Result of a user search: the found user key and flags describing that user.
 */
public class UserSearchResponse implements Serializable {
    /**
     * Keep this value fixed across compatible changes. Java serialization matches fields by name,
     * so a renamed field reads back as false or null.
     */
    private static final long serialVersionUID = 3412107714003649159L;

    private UserKey userKey;
    private boolean isVerbalPasswordAvailable;

    /** This flag indicates if user inside the default user segment in TDA.*/
    private boolean defaultSegmentAssigned;

    /**
     * Until the setters run, the key is null and both flags are false.
     */
    public UserSearchResponse() {
    }

    public UserKey getUserKey() {
        return userKey;
    }

    public boolean isVerbalPasswordAvailable() {
        return isVerbalPasswordAvailable;
    }

    public void setUserKey(UserKey userKey) {
        this.userKey = userKey;
    }

    public void setVerbalPasswordAvailable(boolean verbalPasswordAvailable) {
        isVerbalPasswordAvailable = verbalPasswordAvailable;
    }

    public boolean isDefaultSegmentAssigned() {
        return defaultSegmentAssigned;
    }

    public void setDefaultSegmentAssigned(boolean defaultSegmentAssigned) {
        this.defaultSegmentAssigned = defaultSegmentAssigned;
    }

}
