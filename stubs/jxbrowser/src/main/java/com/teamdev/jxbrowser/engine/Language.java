// Stand-in for com.teamdev.jxbrowser.engine.Language of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.engine;

/**
 * The language an engine asks pages for.
 */
public enum Language {
    ENGLISH_US
}
