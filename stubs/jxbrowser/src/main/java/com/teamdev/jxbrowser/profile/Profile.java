// Stand-in for com.teamdev.jxbrowser.profile.Profile of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.profile;

/**
 * A profile of an engine, with its own preferences.
 */
public final class Profile {

    private final Preferences preferences = new Preferences();

    public Preferences preferences() {
        return preferences;
    }
}
