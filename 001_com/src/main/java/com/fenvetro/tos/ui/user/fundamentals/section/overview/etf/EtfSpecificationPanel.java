/*
 * Shows an ETF's specification as a header with an as-of date above two side-by-side label/value
 * tables. It also writes the same fields to an exporter as a single two-column table. The panel
 * owns an EtfValueProvider and hands it valuesChanged as a callback; when the provider's fund
 * changes, both table models are told to refresh and the date label is rewritten. Table rows hold
 * method references to the provider's getters, so each repaint reads the current formatted strings
 * rather than stored copies. Callers drive the panel through setSymbol and reset.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.etf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;
import com.fenvetro.tos.ui.user.fundamentals.section.FuturesLabelValueTable;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.OverviewSectionPanel;
import com.fenvetro.tos.ui.user.util.LabelValueTableModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EtfSpecificationPanel extends JPanel {
    /**
     * Localized labels. AS_OF and SPECIFICATION_AS_OF are format patterns that take the already
     * formatted as-of date string.
     */
    private static final String SPECIFICATION = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.Specification", "Specification");
    private static final String AS_OF = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.AsOf", "as of %s");
    private static final String SPECIFICATION_AS_OF = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.SpecificationAsOf", "Specification as of %s");
    private static final String NUMBER_OF_HOLDINGS = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.NumberOfHoldings", "Number of Holdings");
    private static final String NAV = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.Nav", "NAV");
    private static final String ISSUER = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.Issuer", "Issuer");
    private static final String TOTAL_NET_ASSETS = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.TotalNetAssets", "Total Net Assets");
    private static final String GROSS_EXPENSE_RATIO = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.GrossExpenseRatio", "Gross Expense Ratio");
    private static final String SHARES_OUTSTANDING = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.SharesOutstanding", "Shares Outstanding");
    private static final String INCEPTION_DATE = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.InceptionDate", "Inception Date");
    private static final String DISTRIBUTION_FREQUENCY = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.DistributionFrequency", "Distribution Frequency");
    private static final String INDEX_DIVIDEND_YIELD = LocalizerHook.getString_u("userbase.fundamentals.section.overview.etf.EtfSpecificationPanel.IndexDividendYield", "Index Dividend Yield");

    /**
     * Shared by the header wrapper and the left table panel, so both use the same size scheme.
     */
    private static final SimpleLayoutSizeSchemeGetter TABLE_SIZE_SCHEME_GETTER = new SimpleLayoutSizeSchemeGetter(27, null);

    private static final float BOTTOM_INSET = 0.2f;

    /**
     * Holds the left and right models so that valuesChanged can refresh both; createPanel fills it
     * once.
     */
    private final List<LabelValueTableModel> tableModels = new ArrayList<LabelValueTableModel>(2);
    private final EtfValueProvider provider;
    private final JLabel asOfDate;

    /**
     * The date label must exist before the provider is built, because the provider's callback
     * writes to it. The provider must exist before createPanel, which binds table rows to its
     * getters.
     */
    public EtfSpecificationPanel(ContextDescriptor cd) {
        super(new SeahorseVerticalLineLayout(0));
        asOfDate = UIName.set(new JLabel(), "EtfSpecificationPanel.1");
        provider = new EtfValueProvider(cd, this::valuesChanged);
        createPanel();
    }

    /**
     * Only changes the provider's subscription. The displayed values update later, when the
     * provider receives an event and calls back.
     */
    public void setSymbol(String symbol) {
        provider.setSymbol(symbol);
    }

    /**
     * Clears the cached fund and triggers valuesChanged at once, so every field shows a dash.
     */
    public void reset() {
        provider.reset();
    }

    /**
     * Writes one table titled with the as-of date; its invisible header declares two left-aligned
     * columns, followed by one name/value row per field. The row order is fixed by these calls and
     * does not follow the on-screen split into two tables. Values are read from the provider at
     * call time, so with no fund cached every value exports as a dash.
     */
    public void export(Exporter exporter) {
        //specification header
        exporter.beginTable(TableStyle.NORMAL, String.format(SPECIFICATION_AS_OF, provider.getAsOfDate()));

        exporter.beginHeader(HeaderStyle.INVISIBLE);
        exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        exporter.endHeader();

        addRow(exporter, NUMBER_OF_HOLDINGS, provider.getNumberOfHoldings());
        addRow(exporter, NAV, provider.getNav());
        addRow(exporter, SHARES_OUTSTANDING, provider.getSharesOutstanding());
        addRow(exporter, TOTAL_NET_ASSETS, provider.getTotalNetAssets());
        addRow(exporter, GROSS_EXPENSE_RATIO, provider.getGrossExpenseRatio());
        addRow(exporter, DISTRIBUTION_FREQUENCY, provider.getDistributionFrequency());
        addRow(exporter, INDEX_DIVIDEND_YIELD, provider.getIndexDividendYield());
        addRow(exporter, ISSUER, provider.getIssuer());
        addRow(exporter, INCEPTION_DATE, provider.getInceptionDate());

        exporter.endTable();
    }

    /**
     * Emits one row of two text cells, label then value, matching the two columns declared in
     * export.
     */
    private static void addRow(Exporter exporter, String name, String value) {
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, name);
        exporter.addTextCell(CellStyle.NORMAL, value);
        exporter.endRow();
    }

    /**
     * Runs as the provider's listener. Firing on the models makes the tables re-read the provider
     * getters. With no fund cached, the label becomes "as of -" under the default pattern.
     */
    private void valuesChanged() {
        tableModels.forEach(LabelValueTableModel::fireValuesUpdated);
        if (provider != null) {
            asOfDate.setText(String.format(AS_OF, provider.getAsOfDate()));
        }
    }

    /**
     * Adds the header panel and then the table row to this panel, in that order.
     */
    private void createPanel() {
        JPanel headerPanel = UIName.set(new JPanel(new BorderLayout()), "EtfSpecificationPanel.2");

        // The wrapper sits in the WEST region of a BorderLayout, so the header keeps its preferred
        // width instead of stretching.
        CustomPanel asOfDatePanelWrapper = UIName.set(new CustomPanel(new BorderLayout()), "EtfSpecificationPanel.3");
        asOfDatePanelWrapper.setLayoutSizeSchemeGetter(TABLE_SIZE_SCHEME_GETTER);
        asOfDatePanelWrapper.setBorder(OverviewSectionPanel.createBoundBorder(4));

        JPanel asOfDatePanel = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(0, HorizontalAlign.LEFT)), "EtfSpecificationPanel.4");
        asOfDatePanel.add(FundamentalsTables.createSectionHeader(SPECIFICATION));
        asOfDatePanel.add(asOfDate);

        JPanel bordersPanel = UIName.set(new JPanel(new BorderLayout()), "EtfSpecificationPanel.5");
        bordersPanel.setBorder(new SeahorseEmptyBorder(0.7f, 0, BOTTOM_INSET, 0));
        bordersPanel.add(asOfDatePanel, BorderLayout.CENTER);

        asOfDatePanelWrapper.add(bordersPanel, BorderLayout.CENTER);
        headerPanel.add(asOfDatePanelWrapper, BorderLayout.WEST);
        add(headerPanel);

        //left model
        LabelValueTableModel leftModel = new LabelValueTableModel();
        tableModels.add(leftModel);
        // Five rows on the left, each bound to a provider getter rather than to a value.
        leftModel.addRow(NUMBER_OF_HOLDINGS, provider::getNumberOfHoldings);
        leftModel.addRow(NAV, provider::getNav);
        leftModel.addRow(SHARES_OUTSTANDING, provider::getSharesOutstanding);
        leftModel.addRow(TOTAL_NET_ASSETS, provider::getTotalNetAssets);
        leftModel.addRow(GROSS_EXPENSE_RATIO, provider::getGrossExpenseRatio);

        //right model
        LabelValueTableModel rightModel = new LabelValueTableModel();
        tableModels.add(rightModel);
        rightModel.addRow(ISSUER, provider::getIssuer);
        rightModel.addRow(INCEPTION_DATE, provider::getInceptionDate);
        rightModel.addRow(DISTRIBUTION_FREQUENCY, provider::getDistributionFrequency);
        rightModel.addRow(INDEX_DIVIDEND_YIELD, provider::getIndexDividendYield);
        // The right side has four real rows; the empty row pads it to five so both tables have the
        // same row count.
        rightModel.addEmptyRow();

        add(createRow(leftModel, rightModel));
    }

    /**
     * The left table goes in WEST, keeping its preferred width, and is bordered and sized like the
     * header. The right table takes the remaining CENTER space.
     */
    private JPanel createRow(LabelValueTableModel leftTableModel, LabelValueTableModel rightTableModel) {
        JPanel row = UIName.set(new JPanel(new BorderLayout()), "EtfSpecificationPanel.7");

        CustomPanel leftTablePanel = UIName.set(new CustomPanel(new BorderLayout()), "EtfSpecificationPanel.8");
        JPanel rightTablePanel = UIName.set(new JPanel(new BorderLayout()), "EtfSpecificationPanel.9");

        leftTablePanel.setBorder(OverviewSectionPanel.createBoundBorder(4));
        leftTablePanel.setLayoutSizeSchemeGetter(TABLE_SIZE_SCHEME_GETTER);

        leftTablePanel.add(UIName.set(new FuturesLabelValueTable(leftTableModel), "EtfSpecificationPanel.10"), BorderLayout.CENTER);
        rightTablePanel.add(UIName.set(new FuturesLabelValueTable(rightTableModel), "EtfSpecificationPanel.11"), BorderLayout.CENTER);

        row.add(leftTablePanel, BorderLayout.WEST);
        row.add(rightTablePanel, BorderLayout.CENTER);

        return row;
    }
}
