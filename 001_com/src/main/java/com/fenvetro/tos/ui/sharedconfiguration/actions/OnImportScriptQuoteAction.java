/*
 * Imports a shared custom quote formula into one custom quote slot, given by the caller's key, and
 * saves it through CustomQuoteFormulaDialog. Every save and rename writes to that same key. The
 * version passed along is 0 for the first save and the stored quote's version for later writes. A
 * rename re-saves the formula already stored in the slot under the new name.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesAgent;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.fullquote.CustomQuoteFormulaDialog;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class OnImportScriptQuoteAction extends OnImportSharedItemAction {

    /**
     * The key names the slot that every save and rename writes to.
     */
    public OnImportScriptQuoteAction(@NotNull ContextDescriptor cd, SharedConfigData data, CustomQuoteKey key) {
        super(Objects.requireNonNull(cd, "cd"), data, NAME_LENGTH_LIMIT);
        nextAvailableKey = key;
        customQuotesAgent = new CustomQuotesAgent(cd);
    }

    @Override
    public void save() throws Exception {
        String formulaAndAPResult = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        CustomQuoteFormulaDialog.save(cd, nextAvailableKey, formulaAndAPResult, getDefaultName(), 0);
    }

    public void saveWithName(String name) throws Exception {
        String formulaAndAPResult = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        CustomQuote customQuote = customQuotesAgent.get(nextAvailableKey.getIndex());
        // An empty slot is saved with version 0, otherwise with the stored quote's current
        // version.
        CustomQuoteFormulaDialog.save(cd, nextAvailableKey, formulaAndAPResult, name, customQuote == null ? 0 :
            customQuote.getVersion());
    }

    @Override
    protected void rename(String oldName, String newName) throws Exception {
        // Reads back what the slot holds now rather than the shared data, and keeps its version.
        String formulaAndAP = customQuotesAgent.getFormulaAndAP(nextAvailableKey.getIndex());
        CustomQuote customQuote = customQuotesAgent.get(nextAvailableKey.getIndex());
        CustomQuoteFormulaDialog.save(cd, nextAvailableKey, formulaAndAP, newName, customQuote.getVersion());
    }

    @Override
    public boolean checkOverwriteConflict(String name) {
        // Names are never treated as taken, so the default-name builder accepts every candidate.
        return false;
    }

    public static final int NAME_LENGTH_LIMIT = 16;

    private final CustomQuoteKey nextAvailableKey;
    private final CustomQuotesAgent customQuotesAgent;
}
