/*
 * Shows a futures contract as a quote table stacked above a settlement footer, with a segment
 * divider between them, and exposes both for export. setSymbol is the one entry point for changing
 * the contract: it forwards the symbol to the table and to the footer, and each subscribes to its
 * own data. The export object reads the table's current symbol and model and the footer's current
 * lines when each method is called, so an export reflects what the view holds at that moment.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.user.util.Exportable;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * View for the {@code FUTURES} asset class in the Contract Profile fundamentals section.
 */
class FuturesContractProfileView extends JPanel {

    /**
     * Read only by the export title; the children receive the constructor argument directly.
     */
    private final ContextDescriptor cd;

    private final FuturesContractTablePanel contractTable;
    private final FuturesInformativeFooter informativeFooter;

    private Exportable exportable;

    public FuturesContractProfileView(ContextDescriptor cd) {
        this.cd = cd;

        contractTable = new FuturesContractTablePanel(cd);
        informativeFooter = new FuturesInformativeFooter(cd);

        createLayout();
    }

    private void createLayout() {
        setLayout(new SeahorseVerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.ALL));
        add(contractTable);
        add(new SegmentSeparator(0));
        add(informativeFooter);
    }

    public void setSymbol(String symbol) {
        contractTable.setSymbol(symbol);
        informativeFooter.setSymbol(symbol);
    }

    /**
     * Created on first request and then reused, so repeated calls return the same instance.
     */
    @NotNull
    Exportable getExportable() {
        if (exportable == null)
            exportable = new ExportableImpl();
        return exportable;
    }

    @NonNls
    private class ExportableImpl implements Exportable {
        @Override
        public String getTitle() {
            return ContractProfileExporter.getExportTitleFutures(contractTable.getSymbol(), getFileTimestamp(), FuturesContractProfileView.this.cd);
        }

        @Override
        public String getFileNameSuffix() {
            return ContractProfileExporter.getExportFileNameFutures(contractTable.getSymbol());
        }

        @Override
        public long getFileTimestamp() {
            // Reads the clock on every call, so getTitle embeds the time of its own call rather
            // than a fixed export time.
            return System.currentTimeMillis();
        }

        @Override
        public void exportTo(Exporter exporter) {
            ContractProfileExporter.exportFutures(exporter, contractTable.getTableModel(), informativeFooter.getFooterLines());
        }

        @Override
        public boolean canExport() {
            return true;
        }
    }

}
