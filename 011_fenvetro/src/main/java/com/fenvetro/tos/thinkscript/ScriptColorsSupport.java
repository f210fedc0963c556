package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.CustomColor;

/**
 * Provides access to colours from script.
 */
public interface ScriptColorsSupport {

    /**
     * Custom colours are appended by extendColorArray after the supplied ones.
     */
    CustomColor getBackgroundColor();

    CustomColor takeTitleColor();

    /**
     * All custom colors are stored and then added to the end of the color list.
     */
    CustomColor[] extendColorArray(CustomColor[] result, CustomColor titleColor);
}
