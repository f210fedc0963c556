/*
 * Supplies a thinkscript column under FAKE_THINKSCRIPT_COLUMN_KEY that shows a loading text and an
 * empty header. The static map entry builds a new instance through the factory, with or without a
 * stored configuration string. Each instance starts a public script agent for custom-column
 * scripts on a context built from cd. The first scripts-changed event sets inited and detaches
 * that context. From then on, every cell request makes the table store its column list and load it
 * again against the full quote column registry.
 */
package com.fenvetro.tos.ui.user.columns.thinkscript;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.centrals.PublicScriptListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.ConstructibleEntityColumn;
import com.fenvetro.tos.ui.user.columns.EntityColumnFactory;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Placeholder column holding a thinkscript formula and/or aggregation period; once public scripts
 * are loaded it makes the table reload its column list.
 */
public class FakeThinkscriptEntityColumn extends ThinkscriptEntityColumn {

    @NonNls public static final String FAKE_THINKSCRIPT_COLUMN_KEY = "FAKE_THINKSCRIPT_COLUMN";

    /**
     * Returns a single-entry map whose column is built through FakeThinkscriptColumnFactory on
     * demand, not one shared instance.
     */
    public static Map<String, TosEntityColumn<FullQuoteEntity>> getFakeThinkscriptColumn(ContextDescriptor cd) {
        return Collections.singletonMap(FAKE_THINKSCRIPT_COLUMN_KEY,
                new ConstructibleEntityColumn<>(new FakeThinkscriptColumnFactory(cd)));
    }

    protected FakeThinkscriptEntityColumn(ContextDescriptor cd, @NotNull String formulaAndAggregationPeriod) {
        super(cd, FAKE_THINKSCRIPT_COLUMN_KEY, formulaAndAggregationPeriod, false);
        setComparators(null, null);

        // The agent works on a context built from cd, so detaching it after the first load affects
        // only this column's context and leaves cd attached.
        fakeCd = new ContextDescriptor(cd);
        PublicScriptAgent publicScriptAgent = new PublicScriptAgent(fakeCd, PublicScript.ScriptType.CUSTOM_COLUMN);
        publicScriptAgent.setListener(new PublicScriptListener() {
            @Override
            public void publicScriptsChanged(Map<String, PublicScript> publicScripts) {
                // Marks scripts as loaded for getValueAt. Updates of single scripts are ignored by
                // the empty method below.
                inited = true;
                fakeCd.detachFromParent();
            }

            @Override
            public void publicScriptUpdated(PublicScript script) {}
        });
    }

    @Override
    public Object getHeaderValue() {
        return "";
    }

    private static final String LOADING =
            LocalizerHook.getString_u("userbase.columns.FakeThinkscriptEntityColumn.Loading", "loading");
    private final ContextDescriptor fakeCd;
    /**
     * Starts false and is only ever set to true by the listener; nothing resets it.
     */
    private boolean inited;

    @Override
    public Object getValueAt(ContextDescriptor cd, FullQuoteEntity entity, int entityIndex, TosNodeTableModel<FullQuoteEntity> tableModel) {
        // Once scripts are known, each call saves the current column layout and reads it back
        // against FullQuoteColumn.getColumns(), so the stored configuration is matched against the
        // current registry. The loading text is still returned for this call.
        if (inited) {
            TosColumnList columnList = (TosColumnList) tableModel.getColumnList();
            columnList.loadColumnList(FullQuoteColumn.getColumns(), ((TosColumnList) tableModel.getColumnList()).storeColumnList());
        }
        return LOADING;
    }

    private static class FakeThinkscriptColumnFactory implements EntityColumnFactory<FullQuoteEntity> {
        ContextDescriptor cd;

        FakeThinkscriptColumnFactory(ContextDescriptor cd) {
            this.cd = cd;
        }

        @Override
        public String getName() {
            return FAKE_THINKSCRIPT_COLUMN_KEY;
        }

        @Override
        public String getGuiName() {
            return FAKE_THINKSCRIPT_COLUMN_KEY;
        }

        @Override
        public ColumnCategory getCategory() {
            return ColumnCategory.THINKSCRIPT_PREDEFINED;
        }

        @Override
        public EntityColumn<FullQuoteEntity> getColumn() {
            // The no-argument variant gives the column an empty formula and aggregation period
            // string.
            return new FakeThinkscriptEntityColumn(cd, "");
        }

        @Override
        public EntityColumn<FullQuoteEntity> getColumn(final String configuration) {
            return new FakeThinkscriptEntityColumn(cd, configuration);
        }
    }
}
