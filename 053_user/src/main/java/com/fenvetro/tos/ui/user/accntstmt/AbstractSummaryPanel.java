/*
 * Builds an account summary block from two tables that read from one AbstractSummaryModel, which
 * the subclass supplies through createSummaryModel. The title table goes into a DefaultTitlePanel,
 * and the main table goes into a bordered wrapper on the east side of the content. Both tables
 * share one renderer, which left-aligns column 0 and right-aligns column 1. Column widths stay at
 * zero until lookAndFeelUpdated converts font sizes to pixels and applies them to both tables. On
 * each table, a row whose label maps to an AccountDisplayingRule with an alert field offers a
 * portfolio alert action and is hoverable, provided portfolio alerts are allowed.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.util.TableColorSchemeUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.alert.dialog.portfolio.PortfolioAlertActionContext;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.oeditor.PortfolioAlertActionItem;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSummaryPanel extends ConfigurableDropDownPanel implements LAFAware {
    /**
     * Title rows are as tall as the look-and-feel header minus its border thickness, so with a
     * header height of 24 and a border of 1 the rows are 23 high; the tight flag is copied from
     * the normal table scheme.
     */
    private static final ResourceGetter<TableSizeScheme> TITLE_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(laf -> {
        HeaderSizeScheme headerSizeScheme = laf.getControlsSizeScheme().getHeaderSizeScheme();
        return new TableSizeSchemeImpl(headerSizeScheme.getHeight() - headerSizeScheme.getBorderThickness(),
                laf.getControlsSizeScheme().getTableSizeScheme().isTightSizeScheme());
    });

    /**
     * Label column: the table cell renderer scheme in the dark theme and the label scheme in the
     * bright theme, the reverse of REMINDER_COLUMN_COLOR_SCHEME_GETTER.
     */
    private static final ResourceGetter<ComponentColorScheme> FIRST_COLUMN_COLOR_SCHEME_GETTER =
            new ResourceGetter<ComponentColorScheme>() {
                @Override
                public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return laf.getColorScheme().getTableCellRendererColorScheme();
                }

                @Override
                public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return laf.getColorScheme().getLabelColorScheme();
                }
            };

    /**
     * Used for every column except 0, swapping the dark and bright choices of the first-column
     * getter so the value column contrasts with the label column.
     */
    private static final ResourceGetter<ComponentColorScheme> REMINDER_COLUMN_COLOR_SCHEME_GETTER =
            new ResourceGetter<ComponentColorScheme>() {
                @Override
                public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return laf.getColorScheme().getLabelColorScheme();
                }

                @Override
                public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return laf.getColorScheme().getTableCellRendererColorScheme();
                }
            };

    /**
     * One renderer instance is shared by every table of every summary panel; all per-cell choices
     * depend only on the column index.
     */
    protected static final TableCellRenderer RENDERER =
            UIName.set(new NodeTableCellRenderer() {
                @Override
                protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(
                        JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row,
                        int column) {
                    return column == 0 ?
                            FIRST_COLUMN_COLOR_SCHEME_GETTER :
                            REMINDER_COLUMN_COLOR_SCHEME_GETTER;
                }

                @Override
                protected int getAlignment(JTable table, int column) {
                    return column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT;
                }
            }, "AbstractSummaryPanel.1");

    /**
     * The inset size follows the table's column and row margins under the current look and feel;
     * the first and last arguments are zero.
     */
    private static final ResourceGetter<InsetsSizeScheme> BORDER_INSETS_GETTER =
            new SingleResourceGetter<>(laf -> {
                TableSizeScheme tableSizeScheme =
                        laf.getControlsSizeScheme().getTableSizeScheme();
                float vgap = tableSizeScheme.getColumnMargin();
                float hgap = tableSizeScheme.getRowMargin();
                return new InsetsSizeSchemeImpl(0, vgap, hgap, 0);
            });

    /**
     * One static border is shared by all instances; its size and grid color come from the getters,
     * so they follow look-and-feel changes.
     */
    private static final Border BORDER =
            new SeahorseMatteBorder(
                    BORDER_INSETS_GETTER,
                    new SingleResourceGetter<>(TableColorSchemeUtil::getDefaultGridColor)
            );

    protected final ContextDescriptor cd;
    /**
     * Created once in the constructor; both tables are built on its title and main sub-models, so
     * any change to the model shows in both.
     */
    protected final AbstractSummaryModel model;
    protected final SummaryTable titleTable;
    protected final SummaryTable mainTable;

    /**
     * Pixel widths set by lookAndFeelUpdated; both are 0 until then.
     */
    private int priceWidth;
    private int summaryWidth;

    /**
     * Construction order matters: the model must exist before either table, because each table is
     * built on one of its sub-models.
     */
    protected AbstractSummaryPanel(ContextDescriptor cd, String name, @NonNls String configurationName) {
        super(cd, name, configurationName);
        this.cd = cd;
        // createSummaryModel runs during this constructor, before any subclass field initializers,
        // so an override cannot rely on subclass instance fields.
        model = createSummaryModel();
        titleTable = createTitleTable(model.getTitleModel());
        configureTable(titleTable);
        DefaultTitlePanel title = UIName.set(
                new DefaultTitlePanel(null, new Component[]{titleTable}),
                "AbstractSummaryPanel.4");

        mainTable = createMainTable(model.getMainModel());
        configureTable(mainTable);
        // Each table gets its own provider so that rowAtPoint resolves against the table that was
        // clicked.
        ActionController.install(mainTable, new TableActionProvider(mainTable));
        ActionController.install(titleTable, new TableActionProvider(titleTable));

        JPanel mainTableWrapper = UIName.set(
                new JPanel(new BorderLayout()),
                "AbstractSummaryPanel.2");
        mainTableWrapper.setBorder(BORDER);
        mainTableWrapper.add(mainTable, BorderLayout.CENTER);
        JPanel content = UIName.set(
                new JPanel(new BorderLayout()),
                "AbstractSummaryPanel.3");
        // EAST keeps the main table at its preferred width against the right edge instead of
        // stretching it across the panel.
        content.add(mainTableWrapper, BorderLayout.EAST);
        setTitle(title);
        setContent(content);
    }

    /**
     * Both tables must have at least two columns. The title table also gets minimum widths, which
     * keep its columns from shrinking below the computed size; the main table only gets preferred
     * widths.
     */
    protected void updateColumnWidths() {
        TableColumnModel titleColumnModel = titleTable.getColumnModel();
        ColumnHelper.setMinWidth(titleColumnModel.getColumn(0), summaryWidth);
        ColumnHelper.setMinWidth(titleColumnModel.getColumn(1), priceWidth);
        titleColumnModel.getColumn(0).setPreferredWidth(summaryWidth);
        titleColumnModel.getColumn(1).setPreferredWidth(priceWidth);

        TableColumnModel mainColumnModel = mainTable.getColumnModel();
        mainColumnModel.getColumn(0).setPreferredWidth(summaryWidth);
        mainColumnModel.getColumn(1).setPreferredWidth(priceWidth);

    }

    /**
     * Turns off row selection and vertical grid lines, and installs the shared renderer on columns
     * 0 and 1; a table with fewer than two columns would throw here.
     */
    protected void configureTable(JTable table) {
        table.setRowSelectionAllowed(false);
        table.setShowVerticalLines(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(0).setCellRenderer(RENDERER);
        table.getColumnModel().getColumn(1).setCellRenderer(RENDERER);
    }

    /**
     * Recomputes the widths for the new font scale: with a resolver that maps 15 to 120 pixels and
     * 10 to 80, the summary column becomes 120 and the price column 80.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        FontSizeResolver sizeResolver = laf.getFontSizeResolver();
        priceWidth = sizeResolver.convertFontSizeToPixels(10);
        summaryWidth = sizeResolver.convertFontSizeToPixels(15);
        updateColumnWidths();
    }

    /**
     * Override point; the default gives the title table rows sized to the header by
     * TITLE_SIZE_SCHEME_GETTER.
     */
    protected SummaryTable createTitleTable(TableModel model) {
        final SummaryTable result = new SummaryTable(model);
        result.setSizeSchemeGetter(TITLE_SIZE_SCHEME_GETTER);
        return result;
    }

    /**
     * Override point; the default main table keeps the standard table size scheme.
     */
    protected SummaryTable createMainTable(TableModel model) {
        return new SummaryTable(model);
    }

    protected abstract AbstractSummaryModel createSummaryModel();

    /**
     * The model is updated first, so the visibility check sees the new account's data.
     */
    public void setAccount(Account acct) {
        model.setAccount(acct);
        setVisible(model.isVisible());
    }

    /**
     * False for a null rule, for a rule without an alert field, or when portfolio alerts are not
     * allowed in this context.
     */
    private boolean isAlertActionAllowed(@Nullable final AccountDisplayingRule rule) {
        return rule != null && rule.getAlertField() != null &&
                PortfolioAlertActionItem.portfolioAlertsAllowed(cd);
    }

    /**
     * Turns a mouse event on a summary row into an alert action context, or returns null when the
     * row has no alert to offer.
     */
    private class TableActionProvider implements ActionProvider {
        private final SummaryTable table;

        private TableActionProvider(SummaryTable table) {
            this.table = table;
        }

        @Override
        public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
            // rowAtPoint gives -1 outside any row; getAccountDisplayRule maps that to null, and
            // the check below then returns null.
            final AccountDisplayingRule rule =
                    table.getAccountDisplayRule(table.rowAtPoint(me.getPoint()));
            if (!isAlertActionAllowed(rule))
                return null;
            AlertActionContext alertActionContext = new PortfolioAlertActionContext();
            // The rule is non-null here, because isAlertActionAllowed rejects null.
            alertActionContext.setAlertField(rule.getAlertField());
            return new ActionContext(
                    cd,
                    ActionGroup.ALERT,
                    PortfolioAlertActionItem.PORTFOLIO_ALERT_KEY,
                    alertActionContext,
                    null,
                    me
            );
        }
    }

    /**
     * Table whose rows are looked up by their column-0 label to find the matching
     * AccountDisplayingRule.
     */
    protected class SummaryTable extends CustomTableImpl {
        public SummaryTable(TableModel dm) {
            super(dm);
        }

        /**
         * Column 0 must hold String labels, or the cast throws ClassCastException; row -1 (no row)
         * yields null without touching the model.
         */
        protected AccountDisplayingRule getAccountDisplayRule(int row) {
            if (row == -1)
                return null;
            String label = (String)getValueAt(row, 0);
            return AccountDisplayingRule.find(label);
        }

        /**
         * The column is ignored, so a whole row is hoverable exactly when the action provider
         * would offer an alert for it.
         */
        public boolean isCellHoverable(int row, int column) {
            AccountDisplayingRule rule = getAccountDisplayRule(row);
            return isAlertActionAllowed(rule);
        }
    }
}
