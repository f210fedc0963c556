/*
 * Serializable pair of last-session summaries for one user, one for desktop and one for mobile,
 * each with attributes, found and active flags, a session id and an active duration. The
 * constructor validates both halves before storing anything, so an instance exists only if every
 * consistency rule holds. The getters then return the stored values unchanged.
 */
package com.fenvetro.tos.users.session;

import com.fenvetro.tos.data.UserKey;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LastSessionsInfoResponse implements Serializable{
    private static final long serialVersionUID = 6438123359244387772L;
    private final UserKey user;
    private final Map<SessionAttribute, String> desktopSessionAttrbiutes;
    private final boolean isAnyDesktopSessionFound;
    private final boolean isDesktopSessionActive;
    private final String desktopSessionId;
    private final Long desktopSessionActiveDuration;

    private final Map<SessionAttribute, String> mobileSessionAttrbiutes;
    private final boolean isAnyMobileSessionFound;
    private final boolean isMobileSessionActive;
    private final String mobileSessionId;
    private final Long mobileSessionActiveDurationTime;

    /**
     * Parameter order puts the active flag before the found flag for each device, which is the
     * reverse of the field declarations; swapping them silently changes validation.
     */
    public LastSessionsInfoResponse(UserKey user, Map<SessionAttribute, String> desktopSessionAttrbiutes,
            boolean isDesktopSessionActive, boolean isDesktopSessionFound, String desktopSessionId, Long desktopSessionActiveDuration,
            Map<SessionAttribute, String> mobileSessionAttrbiutes, boolean isMobileSessionActive,
            boolean isMobileSessionFound, String mobileSessionId, Long mobileSessionActiveDurationTime)
    {
        // A desktop session that was not found cannot be active or carry an id; e.g. found=false,
        // active=false, id="s1" throws.
        if (!isDesktopSessionFound) {
            if (isDesktopSessionActive) {
                throw new IllegalArgumentException("If desktop session is active, it should be found");
            }
            if (desktopSessionId != null) {
                throw new IllegalArgumentException("If desktop sessionId is present, it should be found");
            }
        }
        // The XOR makes the duration present exactly when the session is active: active=true with
        // a null duration throws, and so does active=false with a duration of 5000.
        if (isDesktopSessionActive ^ (desktopSessionActiveDuration != null)) {
            throw new IllegalArgumentException("For active desktop session duration must be present");
        }

        // Mirrors the desktop rules. The extra duration check is already implied by the active
        // check plus the XOR below; it only gives a more specific message.
        if (!isMobileSessionFound) {
            if (isMobileSessionActive) {
                throw new IllegalArgumentException("If mobile session is active, it should be found");
            }
            if (mobileSessionId != null) {
                throw new IllegalArgumentException("If mobile sessionId is present, it should be found");
            }
            if (mobileSessionActiveDurationTime != null) {
                throw new IllegalArgumentException("If mobile session active duration is present, it should be found");
            }
        }
        if (isMobileSessionActive ^ (mobileSessionActiveDurationTime != null)) {
            throw new IllegalArgumentException("For active mobile session duration must be present");
        }

        // Fields are assigned only after all checks pass; isDesktopSessionFound and
        // isMobileSessionFound are stored as isAnyDesktopSessionFound and isAnyMobileSessionFound.
        this.user = user;
        this.desktopSessionAttrbiutes = desktopSessionAttrbiutes;
        this.isDesktopSessionActive = isDesktopSessionActive;
        this.isAnyDesktopSessionFound = isDesktopSessionFound;
        this.desktopSessionId = desktopSessionId;
        this.desktopSessionActiveDuration = desktopSessionActiveDuration;
        this.mobileSessionAttrbiutes = mobileSessionAttrbiutes;
        this.isMobileSessionActive = isMobileSessionActive;
        this.isAnyMobileSessionFound = isMobileSessionFound;
        this.mobileSessionId = mobileSessionId;
        this.mobileSessionActiveDurationTime = mobileSessionActiveDurationTime;
    }

    public UserKey getUserKey() {
        return user;
    }

    public String getDesktopSessionId() {
        return desktopSessionId;
    }

    public boolean isAnyDesktopSessionFound() {
        return isAnyDesktopSessionFound;
    }

    public boolean isDesktopSessionActive() {
        return isDesktopSessionActive;
    }

    /**
     * Null whenever the desktop session is not active, as enforced by the constructor XOR.
     */
    @Nullable
    public Long getDesktopSessionActiveDuration() {
        return desktopSessionActiveDuration;
    }

    /**
     * The attribute maps are not validated and are kept as the same references passed in.
     */
    public Map<SessionAttribute, String> getDesktopSessionAttrbiutes() {
        return desktopSessionAttrbiutes;
    }

    public String getMobileSessionId() {
        return mobileSessionId;
    }

    public boolean isAnyMobileSessionFound() {
        return isAnyMobileSessionFound;
    }

    public boolean isMobileSessionActive() {
        return isMobileSessionActive;
    }

    /**
     * Null whenever the mobile session is not active.
     */
    @Nullable
    public Long getMobileSessionActiveDurationTime() {
        return mobileSessionActiveDurationTime;
    }

    public Map<SessionAttribute, String> getMobileSessionAttrbiutes() {
        return mobileSessionAttrbiutes;
    }
}
