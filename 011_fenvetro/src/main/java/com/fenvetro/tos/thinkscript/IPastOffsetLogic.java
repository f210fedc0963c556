package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;

/**
 * Gives the wanted bar count and, per offset type, the deepest past offset allowed.
 */
public interface IPastOffsetLogic {
    /**
     * @return desirable bar count
     */
    int getDesirableBarCount();

    /**
     * Returns the maximal depth of past offset for certain offset type.
     *
     * @param offsetType -- offset type
     * @return max depth
     */
    int getMaxDepth(ScriptOffsetType offsetType);
}
