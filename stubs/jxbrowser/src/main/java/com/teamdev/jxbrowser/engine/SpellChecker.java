// Stand-in for the spell checker of the outside embedded browser com.teamdev.jxbrowser, which no
// registry serves.
package com.teamdev.jxbrowser.engine;

/**
 * Checks the spelling of text typed into pages while it is enabled.
 */
public final class SpellChecker {

    private volatile boolean enabled = true;

    public void disable() {
        enabled = false;
    }
}
