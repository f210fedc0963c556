/*
 * Rewrites every symbol in a scanner formula string with a given converter and rebuilds the
 * formula. It parses with TosFormulaParser and maps the symbols of each watch section. It keeps
 * each section's watch list ids and the model's processors, histograms and excluded watch lists as
 * they were. The result is written back with the old formula's watch list type.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class FormulaMigration {
    private FormulaMigration() {
        // utility constructor
    }

    @SuppressWarnings("unused")
    public static String futuresToTwoDigitNotation(String oldFormula) {
        return convertSymbols(oldFormula, SymbolUtil::toTwoDigitNotation);
    }

    public static String futuresToOneDigitNotation(String oldFormula) {
        return convertSymbols(oldFormula, SymbolUtil::toOneDigitNotation);
    }

    private static String convertSymbols(String oldFormula, Function<String,String> converter) {
        FormulaModel oldModel = TosFormulaParser.parseFormula(oldFormula);
        List<WatchSectionContainer> newSections = new ArrayList<>();
        for (WatchSectionContainer section: oldModel.getWatchSections()) {
            List<String> newSymbols = new ArrayList<>();
            for (String symbol: section.getSymbols()) {
                String newSymbol;
                try {
                    // A symbol on which the converter throws an Exception stays unchanged, so one
                    // bad symbol does not abort the whole migration.
                    newSymbol = converter.apply(symbol);
                } catch (Exception e) {
                    newSymbol = symbol; // ignore
                }
                newSymbols.add(newSymbol);
            }
            // Watch list ids are reused as they are; only the symbol list is new.
            newSections.add(new WatchSectionContainer(newSymbols, section.getWatchListIds()));
        }
        FormulaModel newModel = new FormulaModel(newSections, oldModel.getProcessors(), oldModel.getHistograms(),
            oldModel.getExcludedWatchlists());

        return FormulaParser.buildFormula(FormulaParser.getWatchListType(oldFormula), newModel);
    }
}
