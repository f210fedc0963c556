/*
 * Builds a forex report export by writing a fixed frame into an Exporter: print setup, an account
 * line and an optional user line, a one-row report period table, a report-specific body, then a
 * link line and closing disclaimers. getTosExporter maps a report type to a shared subclass
 * instance, and exportTo is a template method that calls the hooks useLandscapePrinting,
 * shouldAddAccountData and shouldAddUserData and the abstract exportSpecificData in a fixed order.
 * The static helpers wrap the Exporter's begin/end call pairs, so each paragraph, header and row
 * is closed in the order it was opened.
 */
package com.fenvetro.tos.ui.user.forex.reports.export;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.export.targets.print.PrintExporter;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.print.PageFormat;
import java.util.Date;

import static com.fenvetro.tos.ui.user.forex.reports.export.StaticMessages.ACCOUNT_CARRIED_BY_TDA_TEXT;
import static com.fenvetro.tos.ui.user.forex.reports.export.StaticMessages.ADDITIONAL_DATA_DISCLAIMER;
import static com.fenvetro.tos.ui.user.forex.reports.export.StaticMessages.DIFFERENCES_DISCLAIMER;
import static com.fenvetro.tos.ui.user.forex.reports.export.StaticMessages.DISCLAIMER_YEARLY_TEXT;
import static com.fenvetro.tos.ui.user.forex.reports.export.StaticMessages.REPORTING_PURPOSES_DISCLAIMER;
import static com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor.REPORT_DATE_FORMAT_WITH_TIMEZONE;

/**
 * Generic over the data type so each subclass receives its own report data class in
 * exportSpecificData.
 */
public abstract class ForexReportExporter<T extends ForexReportData> {

    /**
     * Localized format strings resolved once at class load; the account string uses three
     * positional arguments, and its tab-pipe-tab sequence keeps account and base currency on one
     * line.
     */
    public static final String
        ACCOUNT_S_S_BASE_CURRENCY_S = LocalizerHook.getString_u("usermonitor.forex.reports.export.ForexReportExporter.AccountSSBaseCurrencyS", "Account (%1$s): %2$s, \t|\tBase currency: (%3$s)"),
        USER_S = LocalizerHook.getString_u("usermonitor.forex.reports.export.ForexReportExporter.UserS", "User: %s"),
        REPORT_PERIOD = LocalizerHook.getString_u("usermonitor.forex.reports.export.ForexReportExporter.ReportPeriod", "Report Period");


    /**
     * Returns a shared singleton for the report type. The cast to ForexReportExporter<T> is
     * unchecked, so the caller must choose a T that matches the data class for that type, or a
     * ClassCastException appears later when exportSpecificData runs. A type missing from the
     * switch throws IllegalArgumentException.
     */
    public static <T extends ForexReportData> ForexReportExporter<T> getTosExporter(ReportDef.Type type) {
        switch (type) {
            case ACCOUNT_SUMMARY:
                return (ForexReportExporter<T>) AccountSummaryReportExporter.INSTANCE;
            case CUSTOMER_TRANSACTION_DETAILS:
                return (ForexReportExporter<T>) TransactionDetailsReportExporter.INSTANCE;
            case CONVERSION_ACTIVITY:
                return (ForexReportExporter<T>) ConversionActivityExporter.INSTANCE;
            case TRANSACTION_REPORT:
                return (ForexReportExporter<T>) TransactionsExporter.INSTANCE;
            case FINANCING:
                return (ForexReportExporter<T>) FinancingExporter.INSTANCE;
            case YEARLY_SUMMARY:
                return (ForexReportExporter<T>) YearlySummaryReportExporter.INSTANCE;
            default:
                throw new IllegalArgumentException("Unsupported type:" + type);
        }
    }

    /**
     * Generates the export for the given report data
     * @param exporter -  exporter
     * @param data - report data
     */
    public void exportTo(Exporter exporter, T data) {
        // Line wrapping is turned on for every print export, but landscape orientation and
        // disabled truncation apply only when the subclass opts in through useLandscapePrinting.
        if (exporter instanceof PrintExporter) {
            PrintExporter printExporter = (PrintExporter) exporter;
            printExporter.setLineWrap(true);
            if (useLandscapePrinting()) {
                // A new PageFormat replaces whatever format the PrintExporter held, and truncation
                // is switched off only together with the landscape setting.
                PageFormat pageFormat = new PageFormat();
                pageFormat.setOrientation(PageFormat.LANDSCAPE);
                printExporter.setPageFormat(pageFormat);
                printExporter.setTruncate(false);
            }
        }

        exporter.addEmptyLine();
        if (shouldAddAccountData()) {
            // %1$s and %3$s are both filled with the account currency code and %2$s with the forex
            // account number, so the line reads the currency twice.
            addPlainText(exporter, String.format(ACCOUNT_S_S_BASE_CURRENCY_S,
                    data.getAccountIdentity().getCurrency().getCurrencyCode(),
                    data.getAccountIdentity().getAccountKey().getForexAccount(),
                    data.getAccountIdentity().getCurrency().getCurrencyCode()));
            exporter.addEmptyLine();
        }

        if (shouldAddUserData()) {
            addPlainText(exporter, String.format(USER_S, data.getUser().getUserCode()));
            exporter.addEmptyLine();
        }


        // The period is rendered as a table whose three header columns hold the start date, a
        // separator and the end date. Each is the end-of-day timestamp of its day, formatted with
        // the timezone-aware format.
        exporter.beginTable(TableStyle.NORMAL, REPORT_PERIOD);
        addTableHeaders(exporter,
                REPORT_DATE_FORMAT_WITH_TIMEZONE.format(new Date(data.getReportStart().getTimeOfEod())),
                "\t-\t",
                REPORT_DATE_FORMAT_WITH_TIMEZONE.format(new Date(data.getReportEnd().getTimeOfEod())));
        // One row of three empty cells matches the three header columns and gives the period table
        // a body row.
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.endRow();
        exporter.endTable();
        exporter.addEmptyLine();

        // The subclass body goes between the period table and the closing texts; subclasses must
        // leave any table they open closed.
        exportSpecificData(exporter, data);

        exporter.addEmptyLine();
        addPlainText(exporter, "http://www.contoso.example");
        exporter.addEmptyLine();
        // The yearly disclaimer depends on the report type carried by the data, not on which
        // exporter subclass is running.
        if (data.getReportType() == ReportDef.Type.YEARLY_SUMMARY) {
            addPlainText(exporter, DISCLAIMER_YEARLY_TEXT);
        }
        // These three disclaimers are written for every report type, always in this order.
        addPlainText(exporter, DIFFERENCES_DISCLAIMER);
        addPlainText(exporter, REPORTING_PURPOSES_DISCLAIMER);
        addPlainText(exporter, ADDITIONAL_DATA_DISCLAIMER);

        exporter.addEmptyLine();
        addPlainText(exporter, ACCOUNT_CARRIED_BY_TDA_TEXT);
    }

    /**
     * @return true if print exports should use LANDSCAPE orientation
     */
    protected boolean useLandscapePrinting(){
        return false;
    }

    /**
     * Defaults to no user line; the account line below defaults to on.
     */
    protected boolean shouldAddUserData() {
        return false;
    }

    protected boolean shouldAddAccountData() {
        return true;
    }

    protected abstract void exportSpecificData(Exporter exporter, T data);


    /**
     * Uses centered columns by default.
     */
    protected static void addTableHeaders(Exporter exporter, String... headers) {
        addTableHeaders(exporter, ColumnStyle.CENTER, headers);
    }

    protected static void addTableHeaders(Exporter exporter, ColumnStyle style, String... headers) {
        // All headers go into a single header block, each as a text column with the default hint.
        exporter.beginHeader(HeaderStyle.NORMAL);
        for (String header : headers) {
            exporter.addTextColumn(style, header, ColumnHint.DEFAULT_HINT);
        }
        exporter.endHeader();
    }

    protected static void addPlainText(Exporter exporter, String text) {
        // Each call writes exactly one paragraph containing one text line.
        exporter.beginParagraph();
        exporter.beginText();
        exporter.addTextLine(text);
        exporter.endText();
        exporter.endParagraph();
    }

    /**
     * The number of vals sets how many cells the row gets, so callers pad with "" to reach the
     * table's column count. A blank or whitespace-only value becomes an empty cell, and a null
     * value throws NullPointerException at trim. Example: vals "A", " ", "" give one text cell
     * followed by two empty cells.
     */
    protected static void addRow(Exporter exporter, RowStyle rowStyle, CellStyle cellStyle, String... vals) {
        exporter.beginRow(rowStyle);
        for(String val: vals) {
            if(val.trim().isEmpty()){
                exporter.addEmptyCell(cellStyle);
            } else {
                exporter.beginCell(cellStyle);
                exporter.addText(val);
                exporter.endCell();
            }
        }
        exporter.endRow();
    }

    protected static void addRow(Exporter exporter, CellStyle cellStyle, String... vals) {
        addRow(exporter, RowStyle.NORMAL, cellStyle, vals);
    }

    /**
     * Writes a normal-style row whose cells all use CellStyle.DOWN_MARKED.
     */
    protected static void addGrayRow(Exporter exporter, String... vals) {
        addRow(exporter, CellStyle.DOWN_MARKED, vals);
    }

    /**
     * Writes a normal row with normal cells, the most common case.
     */
    protected static void addRow(Exporter exporter, String... vals) {
        addRow(exporter, CellStyle.NORMAL, vals);
    }

}
