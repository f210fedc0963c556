package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.tos.qdext.scanner.WatchList;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TosFormulaParserTest {

    /**
     * A scan formula with a thinkScript filter, a stored pattern scan and a thinkScript sort is
     * read into its processors and written back unchanged.
     */
    @Test
    void scanWithThinkScriptAndPatternSectionsIsWrittenBackAsRead() {
        String formula = "WATCH:AAPL,MSFT;"
            + "THINKSCRIPT_NEW_FILTERclose > open_?D;"
            + "PATTERN{\"timeFrame\":{\"code\":\"5D:15m\"},\"patternTypes\":[]};"
            + "THINKSCRIPT_NEW_DESC_SORT2_volume_?D;";

        FormulaModel model = TosFormulaParser.parseFormula(formula);

        ThinkScriptFilterProcessor filter = (ThinkScriptFilterProcessor) model.getProcessors().get(0);
        assertEquals("close > open;D", filter.getFormulaAndAP());
        ThinkScriptSortProcessor sort = (ThinkScriptSortProcessor) model.getProcessors().get(2);
        assertEquals(2, sort.getIndex());
        assertEquals(formula, FormulaParser.buildFormula(FormulaParser.getWatchListType(formula), model));
    }

    /** A fancy-stat formula, as the statistics central subscribes it, is read and written back unchanged. */
    @Test
    void fancyStatFormulaIsWrittenBackAsRead() {
        String formula = "FANCYSTAT:AAPL,MSFT;";

        FormulaModel model = TosFormulaParser.parseFormula(formula);

        assertEquals(formula, FormulaParser.buildFormula(WatchList.Type.FANCY_STAT, model));
    }
}
