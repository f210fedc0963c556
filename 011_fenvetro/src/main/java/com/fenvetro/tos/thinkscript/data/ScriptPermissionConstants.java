package com.fenvetro.tos.thinkscript.data;

import org.jetbrains.annotations.NonNls;

/**
 * ThinkScript user permissions constants.
 */
@NonNls
public final class ScriptPermissionConstants {

    /**
     * The name of permission that is used to determine pl calculation mode.
     */
    public static final String COST_BASIS_PL_CALCULATION_MODE = "COST_BASIS_PL_CALCULATION_MODE";

    /**
     * Holds only constants, so the class is never instantiated.
     */
    private ScriptPermissionConstants() {
    }

}
