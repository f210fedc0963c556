/*
 * Decides whether a script is too complex: its total action record count from ScriptProperties
 * must exceed the limit held by ScriptComplexityHolder, so a count equal to the limit passes.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;

public class ThinkScriptStudyHelper {
    private static final Logging log = Logging.getLogging(ThinkScriptStudyHelper.class);

    public static final int NULL_COLOR_RGB = -12323234;// 0xFF43F65E

    private ThinkScriptStudyHelper(){};


    public static boolean isTooComplex(ScriptPublicApi thinkScriptStudy) {
        int count = ScriptProperties.getTotalActionRecordCount(thinkScriptStudy);
        int limit = ScriptComplexityHolder.getInstance().getValue();
        boolean result = count > limit;
        // Guarded because the message reads the whole script body.
        if (log.debugEnabled())
            log.debug(thinkScriptStudy.takeGenerationResult().getScriptDefinition().getBody()
                + ": count=" + count + ", limit=" + limit);
        if (result)
            log.debug("too complex: " + count + "/" + limit);

        return result;
    }
}
