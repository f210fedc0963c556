/*
 * Adds the list of available symbols to the record-source contract. It also provides EMPTY, an
 * implementation with no symbols that returns DataStorage.EMPTY for any symbol, shares one
 * corporate-actions holder and reports nothing as optionable.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;

import java.util.Collections;
import java.util.List;

public interface SymbolSource extends MIRecordSource {
    /**
     * Shared no-data source; toString returns "EMPTY" so it is easy to recognise in logs and
     * debuggers.
     */
    SymbolSource EMPTY = new SymbolSource() {
        @Override
        public List<String> getSymbols() {
            return Collections.emptyList();
        }

        @Override
        public DataStorage getDataStorage(String symbol) {
            return DataStorage.EMPTY;
        }

        @Override
        public CorpActionsHolder getCorpActions(String symbol) {
            return EmptyCorpActionsHolder.INSTANCE;
        }

        @Override
        public boolean isOptionable(String symbol) {
            return false;
        }

        @Override
        public String toString() {
            return "EMPTY";
        }
    };

    List<String> getSymbols();

    /**
     * Shared singleton holder used by EMPTY for every symbol; the private constructor keeps
     * INSTANCE the only instance.
     */
    class EmptyCorpActionsHolder extends CorpActionsHolder {
        public static final CorpActionsHolder INSTANCE = new EmptyCorpActionsHolder();

        private EmptyCorpActionsHolder() {
        }

        /**
         * Supplies an empty list as the holder's backing list of corporate actions.
         */
        @Override
        protected List<CorporateActionAdapter> createArray() {
            return Collections.emptyList();
        }
    }
}
