/*
 * Study kind of AbstractThinkScript: FACTORY builds instances from a calculator, GUI parent and
 * generation result, and each new study gets the default custom background color right after the
 * base constructor runs.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

public class ThinkScriptStudy extends AbstractThinkScript {

    /**
     * Shared factory with no fields; each create call returns a new study bound to its arguments.
     */
    public static final ThinkScriptInstanceFactory FACTORY = new ThinkScriptInstanceFactory() {
        @Override
        public ScriptPublicApi create(ThinkScriptCalculator calculator, ThinkScriptGui parent, GenerationResult generationResult) {

            return new ThinkScriptStudy(calculator, parent, generationResult);
        }
    };

    public ThinkScriptStudy(ThinkScriptCalculator calculator, ThinkScriptGui parent, GenerationResult generationResult) {
        super(calculator, parent, generationResult);
        getColorSupport().assignBackgroundColor(CustomColor.DEFAULT_BACKGROUND);
    }


}
