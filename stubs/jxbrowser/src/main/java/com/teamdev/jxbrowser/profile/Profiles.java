// Stand-in for com.teamdev.jxbrowser.profile.Profiles of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.profile;

/**
 * The profiles of an engine. The stand-in has only the default one.
 */
public final class Profiles {

    private final Profile defaultProfile = new Profile();

    public Profile defaultProfile() {
        return defaultProfile;
    }
}
