// Stand-in for the profile preferences of the outside embedded browser com.teamdev.jxbrowser, which
// no registry serves.
package com.teamdev.jxbrowser.profile;

/**
 * The preferences of a profile.
 */
public final class Preferences {

    private volatile boolean autofill = true;

    /**
     * Stops pages of the profile from being filled in with data typed before.
     */
    public void disableAutofill() {
        autofill = false;
    }
}
