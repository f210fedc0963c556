/*
 * Holds a scan filter mode that chooses whether stocks, options or both are shown, and writes it
 * as a "SHOW:" formula fragment. toString emits the mode's constant name, and parse reads that
 * same name back through FilterMode.valueOf, so the two round-trip. process does no filtering and
 * throws; callers read the mode through getMode and the FilterMode predicates instead.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.List;

import org.jetbrains.annotations.NonNls;

public class ShowProcessor implements ScanElementProcessor<ScanElement> {

    // ========== fields ==========

    private final FilterMode mode;

    // ========== Constructor ==========

    /**
     * @param mode filter mode
     */
    public ShowProcessor(FilterMode mode) {
        this.mode = mode;
    }

    // ========== Public methods ==========

    @Override
    public List<ScanElement> process(List<? extends ScanElement> toProcess) {
        throw new UnsupportedOperationException("please use a smarter instance");
    }

    // ========== Overridden methods ==========

    @Override
    public String toString() {
        // Uses name() rather than FilterMode.toString, so the text is the constant name such as
        // "STOCKS_AND_OPTIONS" and not the display text "Stocks & Options".
        return "SHOW:" + mode.name() + ";";
    }

    // ========== Public accessors ==========

    public FilterMode getMode() {
        return mode;
    }

    public static ScanElementProcessor parse(String mode) {
        // valueOf matches the exact constant name, so an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        return new ShowProcessor(FilterMode.valueOf(mode));
    }

    public enum FilterMode {
        STOCKS (LocalizerHook.getString_u(
            "toscommonscannerfeature.qdext.scanner.formula.ShowProcessor.FilterMode.Stocks", "Stocks"), "Stocks"),
        OPTIONS (LocalizerHook.getString_u(
            "toscommonscannerfeature.qdext.scanner.formula.ShowProcessor.FilterMode.Options", "Options"), "Options"),
        STOCKS_AND_OPTIONS (LocalizerHook.getString_u(
            "toscommonscannerfeature.qdext.scanner.formula.ShowProcessor.FilterMode.StocksAndOptions",
            "Stocks & Options"), "Stocks & Options");

        private final String guiName;
        private final String name;

        /**
         * guiName is the localized label, resolved once when the enum is initialized; name is the
         * fixed text that toString returns.
         */
        FilterMode(String guiName, @NonNls String name) {
            this.guiName = guiName;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        public String getGuiName() {
            return guiName;
        }

        /**
         * STOCKS_AND_OPTIONS passes both this check and isShowOptions, while STOCKS and OPTIONS
         * each pass only one.
         */
        public boolean isShowStocks() {
            return this != OPTIONS;
        }

        public boolean isShowOptions() {
            return this != STOCKS;
        }
    }
}
