/*
 * Lets a thinkscript column work in position tables while still exposing its script settings:
 * formula with aggregation period, script name, public flag, study parameters, popup and
 * customization label all pass straight to the wrapped column. The formula setter therefore
 * changes the wrapped column itself. A concrete column built from the wrapped one is wrapped again
 * through create, so it also reads position rows.
 */
package com.fenvetro.tos.ui.user.pstate.columns.decorators;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.scanner.StudyParametersWizardPanelModel;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.thinkscript.ConfigurableThinkscript;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkscriptEntityColumn;
import com.fenvetro.tos.ui.user.fullquote.ColumnWithCustomInputs;
import com.fenvetro.tos.ui.user.pstate.PositionStatementEntity;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import org.jetbrains.annotations.NotNull;

/**
 * Position-related decorator for {@link ThinkscriptEntityColumn} columns
 *
 */
class PositionThinkscriptColumnDecorator extends PositionFullQuoteColumnDecorator implements ConfigurableThinkscript, ColumnWithCustomInputs {
    protected PositionThinkscriptColumnDecorator(ThinkscriptEntityColumn parent) {
        super((TosEntityColumn) parent);
    }

    @Override
    protected ThinkscriptEntityColumn getParent() {
        // The cast holds because the constructor only accepts a ThinkscriptEntityColumn.
        return (ThinkscriptEntityColumn) super.getParent();
    }

    public EntityColumn<PositionStatementEntity> getColumnForTable() {
        EntityColumn<FullQuoteEntity> column = getParent().getColumnForTable();
        // The built column is rewrapped by create according to its own runtime type; it must be a
        // TosEntityColumn or this cast fails.
        return create((TosEntityColumn<FullQuoteEntity>) column);
    }

    @Override
    public String getSerializationString() {
        // Unlike the fundamental decorators, this writes the parent's own serialized form
        // unchanged, with no decorated name passed in.
        return parent.getSerializationString();
    }

    @Override
    public @NotNull String getFormulaAndAggregationPeriod() {
        return getParent().getFormulaAndAggregationPeriod();
    }

    @Override
    public void setFormulaAndAggregationPeriod(@NotNull String formulaAndAggregationPeriod) {
        // The new formula is written into the wrapped column, so any table sharing that column
        // sees it too.
        getParent().setFormulaAndAggregationPeriod(formulaAndAggregationPeriod);
    }

    @Override
    public boolean isPublicScript() {
        return getParent().isPublicScript();
    }

    @Override
    public String getScriptName() {
        return getParent().getScriptName();
    }

    @Override
    public StudyParametersWizardPanelModel getStudyParametersModel(ThinkScriptRequest request) {
        // Study parameters are built by the wrapped column from the request; nothing is adjusted
        // for position rows.
        return getParent().getStudyParametersModel(request);
    }

    @Override
    public FormPopupMenu getPopup(ContextDescriptor cd) {
        return getParent().getPopup(cd);
    }

    @Override
    public String getCustomizationLabel() {
        return getParent().getCustomizationLabel();
    }
}
