package com.fenvetro.tos.ui.user.prefs;

/**
 * Preference item whose value can be saved. If changes were made, it can perform saving;
 * if nothing has changed, there is no need to save anything.
 */
public interface PreferenceManager
        extends PreferenceItem {

    /**
     * Checks whether the value of the preference has changed, so it needs to be saved.
     *
     * @return whether any change was made.
     */
    boolean hasChanged();

    /**
     * Saves the current value of the preference. It does not make sense to
     * call this function if no changes were made.
     */
    void savePreference();
}
