// Stand-in for the chart engine (com.fenvetro.toschart): the profit and loss study of thinkBack.
package com.fenvetro.toschart.elstudies;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.ScriptEssence;

import java.util.Collections;

public class ThinkBackPLStudyHelper {
    /**
     * The name of the study that plots the profit and loss of the thinkBack positions.
     */
    public static final String STUDY_NAME = "ThinkBackPL";

    private ThinkBackPLStudyHelper() {
    }

    /**
     * The profit and loss study on the chart, or null.
     */
    public static Study searchForExistedStudy(ChartContext context) {
        return context.getChart().findStudyByName(STUDY_NAME);
    }

    public static void removeThinkBackPLStudy(ChartContext context) {
        Study study = searchForExistedStudy(context);
        if (study != null) {
            context.getChart().removeIndicators(Collections.singletonList(study));
        }
    }

    /**
     * Puts on the chart a study plotting the price of the position symbol from the earliest trade
     * on, in a pane of its own below the bars (a profit and loss is not on the scale of prices),
     * replacing the one before; returns whether the study changed.
     *
     * @param positionSymbol the positions as one composite symbol
     * @param minTradeTime   the time of the earliest trade
     */
    public static boolean addNewOrUpdatePrevious(String positionSymbol, ChartContext context, long minTradeTime) {
        String body = "declare lower; plot PL = if GetTime() >= " + minTradeTime + " then close(\"" + positionSymbol
            + "\") else Double.NaN;";
        Study existing = searchForExistedStudy(context);
        if (existing != null && body.equals(existing.getEssence().getBody())) {
            return false;
        }
        removeThinkBackPLStudy(context);
        context.getChart().addIndicator(new Study(new ScriptCode(STUDY_NAME, new ScriptEssence(STUDY_NAME, body))));
        return true;
    }
}
