// Stand-in for com.teamdev.jxbrowser.engine.RenderingMode of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.engine;

/**
 * How an engine draws its pages.
 */
public enum RenderingMode {
    OFF_SCREEN,
    HARDWARE_ACCELERATED
}
