package com.fenvetro.tos.thinkscript.data;

/**
 * Supplies the right expansion settings read each time the expansion is checked.
 */
public interface ScriptExpansionConfigurationAPI {
    /**
     * @return The size of the expansion (how much time bars are available beyond last real time bar)
     */
    int getRightExpansion();

    /**
     * @return flag indicating that last real value of the data series will be used for expansion data.
     */
    boolean isRightExpansionFlat();
}
