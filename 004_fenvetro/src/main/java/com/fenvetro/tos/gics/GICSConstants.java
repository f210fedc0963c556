package com.fenvetro.tos.gics;

/**
 * This interface contains GICS related constants.
 */
public interface GICSConstants {
    /**
     * The two values are distinct, so an id of -1 never compares equal to ID_UNDEFINED (0).
     */
    int ID_UNDEFINED = 0;
    int ID_CLEAR = -1;
}
