/*
 * Table column that shows margin requirement and BP effect totals per underlying in the simulation
 * view. COLUMN_MAP holds two instances, one per Code. getValueAt takes the analysis model's
 * default PriceSliceEntity and passes its getMargin or getBPEffect to getValue. getValue returns
 * an icon-with-text value when an account id other than -1 is set and the model is not in stress
 * mode, and "-" otherwise. getActionKey offers the explain-margin action key under the same two
 * conditions.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValueRenderer;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

public class SimulatedPositionTotalsEntityColumn extends
    TosAbstractEntityColumn<String> {

    /**
     * Localized header text, with a fallback used when no translation is found.
     */
    private static final String MARGIN_REQ = LocalizerHook.getString_u(
        "userbase.simeditor.SimulatedPositionTotalsEntityColumn.MarginReq",
        "Margin req");

    private static final String BP_EFFECT = LocalizerHook.getString_u(
        "userbase.simeditor.SimulatedPositionTotalsEntityColumn.BpEffect",
        "BP Effect");

    enum Code {
        MARGIN_REQ, BP_EFFECT
    }

    /**
     * Both columns are resizable, right-aligned and not comparable.
     */
    public static final Map<String, TosEntityColumn<String>> COLUMN_MAP =
        EntityColumnUtils.toMap(
            new SimulatedPositionTotalsEntityColumn(MARGIN_REQ,
                Code.MARGIN_REQ, true, SwingConstants.RIGHT, false),
            new SimulatedPositionTotalsEntityColumn(BP_EFFECT,
                Code.BP_EFFECT, true, SwingConstants.RIGHT, false)
        );

    protected Code code;
    /**
     * The function is applied to the underlying only in the first branch, so no margin or BP
     * effect is computed when the result is "-".
     */
    private static Object getValue(ContextDescriptor cd, String underlying,  PriceSliceEntity defaultEntity, Function<String, Double> function) {
        AnalysisModel analysisModel = AnalysisModel.KEY.getValue(cd);
        if (CurrentAccountProperty.KEY.getAccountId(cd)
            != -1
            && !analysisModel.isStressMode()) {
            return PriceSliceEntityColumn.intradayIconWithTextValue(cd, defaultEntity,
                defaultEntity.isIntradayFuturesMarginingApplied(underlying),
                function.apply(underlying));
        } else {
            return "-";
        }
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, String underlying, int offset) {
        AnalysisModel analysisModel = AnalysisModel.KEY.getValue(cd);
        PriceSliceEntity defaultEntity = analysisModel.getDefaultEntity();
        switch (code) {
            case MARGIN_REQ:
               return getValue(cd, underlying, defaultEntity, defaultEntity::getMargin);
            case BP_EFFECT:
                return getValue(cd, underlying, defaultEntity, defaultEntity::getBPEffect);
            default:
                break;
        }
        // Reached only if code is neither of the two constants.
        return null;
    }

    @Override
    public void setupTableColumn(TableColumn column,
        NodeTable<String> table) {
        super.setupTableColumn(column, table);
        switch (code) {
            case MARGIN_REQ:
            case BP_EFFECT:
                // Both codes render through IconWithTextValueRenderer; falling through into the
                // empty default has no further effect.
                column.setCellRenderer(IconWithTextValueRenderer.INSTANCE);
            default:
                ;
        }
    }

    @Override
    public void configureCellRenderer(ConfigurableRenderer component,
        NodeTable<String> table, Object entity, int offset,
        boolean isSelected, boolean hasFocus, boolean isEditable,
        Object value) {
        super.configureCellRenderer(component, table, entity, offset,
            isSelected, hasFocus, isEditable, value);
        // Set after the super call, so this summary colour replaces whatever foreground the
        // superclass configured.
        component.setForeground(
            UIManager.getColor("PanelSummary.ForegroundColor"));
    }

    protected SimulatedPositionTotalsEntityColumn(Object columnHeaderText,
        Code code, boolean isResizable, int alignment, boolean isComparable) {
        // The enum constant name is passed as the column's identifier string, for example
        // "MARGIN_REQ".
        super(columnHeaderText, code.name(), ColumnCategory.BASIC, isResizable,
            alignment, isComparable,
            null);
        this.code = code;
    }

    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex,
        int offset, @Nullable List<String> selected) {
        switch (code) {
            case MARGIN_REQ:
            case BP_EFFECT:
                // When the account id is -1, control falls through to default and returns null, so
                // no action key is offered.
                if (CurrentAccountProperty.KEY.getAccountId(cd)
                    !=  -1) {
                    AnalysisModel analysisModel = AnalysisModel.KEY.getValue(cd);
                    return analysisModel.isStressMode() ? null :
                        SimulatedPositionExplainMarginActionItem.EXPLAIN_MARGIN;
                }
            default:
                return null;
        }
    }

    @Override
    public boolean isHoverable() {
        // Only the margin column is hoverable, even though both columns return the same action
        // key.
        return code == Code.MARGIN_REQ;
    }
}
